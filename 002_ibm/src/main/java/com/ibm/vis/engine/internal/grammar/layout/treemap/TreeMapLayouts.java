package com.ibm.vis.engine.internal.grammar.layout.treemap;

/**
 * 
 * Enum for all supported Tree Map layouts
 * 
 * 
 */
public enum TreeMapLayouts {
	/**
	 * These names are the only accepted values of the layout setting.
	 */
	squarify, pivotBySize, sliceAndDice, sliceAndDiceVertical, stack, stackFillSpace;
}
