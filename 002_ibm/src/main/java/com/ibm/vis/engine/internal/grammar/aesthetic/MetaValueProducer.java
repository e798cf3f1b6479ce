/*
 * Writes each produced value into a shape's meta data under the key given at construction instead
 * of changing its geometry or style. Category defaults come from the provider's base field
 * categories, or from one category built from the provider's number for an empty row.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.MappingSpec;

/**
 * Stores the produced value as meta data of the shape under a fixed key.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\r\n\r\n")
class MetaValueProducer extends AestheticValueProducer {

	private final String key;
	/**
	 * Holds at least one entry when built from the empty-row fallback, so index 0 exists there.
	 */
	private final String[] categories;
	
	MetaValueProducer(String key, ValueProvider valueProvider) {
		this.key = key;
		
		// Without a base field, the single category is the number of an empty row
		if (valueProvider.getBaseField() != null) {
			this.categories = valueProvider.getBaseField().categories;
		}
		else {
			this.categories = new String[1];
			this.categories[0] = valueProvider.getNumber(Row.createEmptyRow(0, 0)).toString();
		}
	}

	public Object make(MappingSpec spec) { return null; };
	public Object forPalette(Object value) { return null; };
	
	public Shape modify(Shape shape, Object value,String userDefinedFillTarget) {
		shape.setMeta(this.key, value);
		return shape;
	}
	
	public Object getDefaultForCategory(int index, double solution) {
		// An index past the end falls back to the first category, so with one category index 3
		// returns categories[0].
		return this.categories.length > index ? this.categories[index] : this.categories[0];
	}
	
	protected Object interpolate(Object startValue, Object endValue, double factor) {
		// Start and end values are ignored, so a factor of 0.25 yields 0.25.
		return factor;
	}

}
