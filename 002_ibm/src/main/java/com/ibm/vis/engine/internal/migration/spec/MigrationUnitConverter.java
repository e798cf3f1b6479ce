package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.vis.engine.internal.migration.Converter;
import com.ibm.vis.engine.internal.migration.EvaluationContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Converts a number into a value by multiplying the number by a constant and
 * setting a unit.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
class MigrationUnitConverter implements Converter {
	public static final String MULTIPLIER = "multiplier"; //$NON-NLS-1$
	public static final String UNIT = "unit"; //$NON-NLS-1$

	private String unit = null;
	private double multiplier = 1.0;

	/**
	 * Creates a new MigrationUnitConverter. Parses the parameter
	 * 
	 * @param options
	 *            The extension parameter.
	 */
	public MigrationUnitConverter(Object options) {
		// Options that are not a JSON object leave the defaults in place: multiplier 1.0 and no
		// unit.
		if (BasicFactory.isObject(options)) {
			Object multiplierNode = BasicFactory.getItem(options, MULTIPLIER);
			if (BasicFactory.isNumber(multiplierNode)) {
				multiplier = ((Number) multiplierNode).doubleValue();
			}

			// A unit key whose value is not a string is ignored, and the unit stays null.
			if (BasicFactory.containsKey(options, UNIT)) {
				Object unitNode = BasicFactory.getItem(options, UNIT);
				if (BasicFactory.isString(unitNode)) {
					unit = (String) unitNode;
				}
			}
		}
	}

	/**
	 * Non-numeric values pass through unchanged. Numbers are scaled, rounded to three decimals,
	 * then returned as a Long or Double, or as a string with the unit appended when one was
	 * configured. For example, 2.5 with multiplier 2 and unit "px" gives "5px".
	 */
	public Object convert(EvaluationContext context, Object value) {
		if (BasicFactory.isNumber(value)) {
			double newValue = r3(((Number) value).doubleValue() * multiplier).doubleValue();
			// A whole result drops its fractional part, so 5.0 becomes 5 rather than "5.0" when
			// the unit is appended.
			if (newValue % 1 == 0) {

				long l = (long) newValue;
				return unit == null ? Long.valueOf(l) : (l + unit);
			} else {
				return unit == null ? Double.valueOf(newValue) : (newValue + unit);
			}
		} else {
			return value;
		}
	}

	/**
	 * The number will be rounded to 3 digits max.
	 */
	public static Number r3(double d) {
		// round to 3 digits after the point
		double newValue = Math.round(d * 1000) / (1000.0);
		// integer or float ?
		int i = (int) newValue;
		// Whole values come back as Integer. For example, 1.23449 rounds to 1.234 and returns a
		// Double, while 2.0004 rounds to 2.0 and returns Integer 2.
		if (i == newValue) {
			return Integer.valueOf(i);
		} else {
			return Double.valueOf(newValue);
		}
	}

}
