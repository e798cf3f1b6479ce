/*
 * Writes a mapped value onto each shape as a string meta entry under one key, without touching
 * geometry or style. The constructor fixes the category labels once from the value provider.
 * getDefaultForCategory reads those labels with clamping, getDefaultForNumeric passes the domain
 * value through, and palette values are picked by row. make and getMappingValueSpec return null.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.MappingSpec;

/**
 * Stores mapped values as meta data of a shape under a fixed key. Category
 * defaults come from the categories of the base field, or from the provider's
 * number when there is no base field.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2011,2014\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
class MetaAestheticValueProducer extends AestheticValueProducer {
	private final String key;
	/**
	 * Never empty: the constructor always stores at least one label, which the clamping in
	 * getDefaultForCategory relies on.
	 */
	private final String[] categories;

	MetaAestheticValueProducer(String key, ValueProvider source) {
		this.key = key;
		String[] c = null;
		if (source.getBaseField() != null) {
			c = source.getBaseField().categories;
			// A base field with missing or empty categories gets a single empty label, so index 0
			// always exists.
			if (c == null || c.length == 0) {
				c = new String[] { "" };
			}
		} else {
			// With no base field, the provider's number is read once from an empty row; a null
			// number becomes the string "null" through concatenation.
			Number number = source.getNumber(Row.createEmptyRow(0, 0));
			c = new String[] { number + "" };
		}
		categories = c;
	}

	@Override
	public Object getMappingValueSpec(MappingSpec mapping) {
		return null;
	}

	@Override
	public Object make(Object o) {
		return null;
	}

	/**
	 * Throws an engine error instead of returning a value, so any numeric blend routed here fails
	 * loudly.
	 */
	@Override
	protected Object interpolate(Object o1, Object o2, double frac) {
		// Shouldn't reach here.
		throw new EngineException("MetaAestheticValueProducer#interpolate was called", ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
	}

	@Override
	public Shape modify(Shape shape, Object value, String field) {

		if (value != null) {
			// Stored through toString, so a Double 3.0 is kept as "3.0"; a null value leaves the
			// meta entry unset.
			shape.setMeta(key, value.toString());
		}

		return shape;
	}

	@Override
	public Object getAestheticFromPalette(int row, int maxUnique, AestheticPalette palette) {
		return palette.getPaletteItem(row);
	}

	@Override
	public Object getDefaultForNumeric(double p, Number domainvalue) {
		// Returns the domain value unchanged, so numeric meta values are the data values
		// themselves.
		return domainvalue;
	}

	@Override
	public Object getDefaultForCategory(int ix, int cat, double p) {
		// Clamps the category index into range: with three labels, cat 5 reads index 2 and cat -1
		// reads index 0.
		int category = cat;
		if (category < 0)
			category = 0;
		else if (category >= categories.length)
			category = categories.length - 1;
		return categories[category];
	}

}
