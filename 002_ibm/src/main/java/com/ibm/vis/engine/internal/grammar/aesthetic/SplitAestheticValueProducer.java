/*
 * Changes nothing on shapes: the mapping spec, make and interpolate all give null, and modify
 * returns the shape unchanged. Its only outputs are the row index as the category default and
 * palette items picked by row.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.internal.MappingSpec;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2011\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
public class SplitAestheticValueProducer extends AestheticValueProducer {
	@Override
	public Object getMappingValueSpec(MappingSpec mapping) {
		return null;
	}

	@Override
	public Object make(Object o) {
		return null;
	}

	@Override
	public Object getDefaultForCategory(int row, int maxUnique, double p) {
		// The row index is boxed and returned as the category value, so row 3 gives 3.
		return row;
	}

	@Override
	protected Object interpolate(Object o1, Object o2, double frac) {
		return null;
	}

	@Override
	public Object getAestheticFromPalette(int row, int maxUnique, AestheticPalette palette) {
		return palette.getPaletteItem(row);
	}

	@Override
	public Shape modify(Shape shape, Object value, String field) {
		return shape;
	}
}
