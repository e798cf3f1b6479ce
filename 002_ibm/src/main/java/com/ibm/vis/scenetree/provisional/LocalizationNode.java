/*
 * Empty class with no fields or methods.
 */
package com.ibm.vis.scenetree.provisional;

public class LocalizationNode {
}
