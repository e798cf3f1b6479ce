/*
 * Records one saved lookahead attempt, chained through next so rescanTokens can replay it.
 */
package com.ibm.vis.template.provisional.parser;

class JJCalls {
   int gen;
   Token first;
   int arg;
   JJCalls next;
}
