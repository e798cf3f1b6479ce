package com.ibm.vis.template.provisional.parser;

/**
 * Thrown by a lookahead scan that has matched all the tokens it was asked to check; the parser
 * catches it to end the scan.
 */
final class LookaheadSuccess extends Error {
	/**
	 * As an Error it needs no throws clause on the scanning methods it leaves.
	 */
	private static final long serialVersionUID = 1L;
}
