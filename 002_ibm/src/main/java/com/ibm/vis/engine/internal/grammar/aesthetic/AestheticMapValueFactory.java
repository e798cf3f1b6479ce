package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.MappingSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class AestheticMapValueFactory {

	/**
	 * Returns true only if the whole string parses as a double; the exception never escapes
	 * despite the throws clause.
	 */
	public static boolean canBeParsedToDouble(String num) throws NumberFormatException {
		try {
			Double.parseDouble(num);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Factory method for creating the appropriate AestheticMapValue from a MappingSpec
	 * 
	 * @param spec
	 *            A mapping spec
	 * @param aesthValueProducer
	 *            An object for constructing the aesthetic
	 * @param valueProvider
	 *            The value provider is the parent object, typically an axis or overlay color
	 */
	public static List<AestheticMapValue> createMapValue(MappingSpec spec, AestheticValueProducer aesthValueProducer, Scale scale,
			ValueProvider valueProvider) {
		Object mappedValueSpec = aesthValueProducer.getMappingValueSpec(spec);// color, size,..
		Object mapValue = aesthValueProducer.make(mappedValueSpec);// create colorValue, sizeValue etc
		List<AestheticMapValue> mapValues = new ArrayList<AestheticMapValue>();

		if (spec.at != null) {
			// Create a position based stop
			if (BasicFactory.isString(spec.at)) {
				String atString = (String) spec.at;
				// The prefix is computed before the "%" check, so an empty string would fail here
				// with an index error before endsWith is reached.
				String atNumberStr = atString.substring(0, atString.length() - 1); // drop the trailing %
				// A string stop such as "25%" becomes stop 25.0; strings without the trailing % or
				// with a non-numeric prefix produce no map value.
				if (atString.endsWith("%") && canBeParsedToDouble(atNumberStr)) {
					double stop = Double.parseDouble(atNumberStr);
					mapValues.add(new PercentageAestheticMapValue(mapValue, stop, scale, valueProvider));
				}
			} else if (BasicFactory.isNumber(spec.at)) {
				Number stop = (Number) spec.at;
				// Numeric stops on a categorical scale are treated as category indexes rather than
				// positions.
				if (scale.isCategorical()) {
					mapValues.add(new CategoricalAestheticMapValue(mapValue, stop, scale, valueProvider));
				} else {
					mapValues.add(new AestheticMapValue(mapValue, stop, scale, valueProvider));
				}

			}
		} else if (spec.atLabel != null) {
			// One map value is added for every category equal to the label, so a repeated label
			// yields several stops at different indexes.
			String[] categories = valueProvider.getCategories();
			for (int i = 0; i < categories.length; i++) {
				if (categories[i] != null && categories[i].equals(spec.atLabel)) { // it's possible that a null value
																					// may appear in the category field
					mapValues.add(new CategoricalAestheticMapValue(mapValue, i, scale, valueProvider));
				}
			}
		}

		// May be empty, for example when "at" is neither a string nor a number.
		return mapValues;
	}

}
