/*
 * Rewrites a circle shape spec that places the circle by its radius r and centre x, y into a
 * bounds object with width, height, left and top, for version 3.0. migrate chooses a path by the
 * form of the three values. When all three are strings sharing one unit suffix, createBoundsValues
 * strips the suffix, parses each number through tryParse and appends the unit again. Otherwise
 * UnitConverter turns each value into a number and createBoundsValuesForNumeric builds unitless
 * bounds. Any case that yields no bounds ends in an EngineException; on success r, x and y are
 * removed.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * Migrates r, x and y defined in a shape spec to the bounds property of version 3.0.
 */

@Copyright("\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Licensed Materials - Property of Examplesoft\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "(C) Copyright Examplesoft Inc. 2013\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" //$NON-NLS-1$
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
)
class CircleShapeMigrator3_0 implements MigrationStrategy {
	
	private static final Version VERSION = new Version(3, 0, 0);

	@Override
	public final Version getTargetVersion() {
		return VERSION;
	}

	@Override
	public boolean migrate(JSONArtifact jNode) {
		// Stays false only for a null node; every other path either sets it true or throws, so a
		// non-null node never returns false.
		boolean result = false;
		if (jNode != null) {
			Object cx = null;
			Object cy = null;
			Object cr = null;
			Object bounds = null ;
			bounds = BasicFactory.createJSONObject();
			// The type is written before any check, so it remains "circle" even when a later step
			// throws.
			BasicFactory.put(jNode, "type", "circle");
			Object rNode, xNode, yNode ;
			rNode = BasicFactory.getItem(jNode, "r");
			xNode = BasicFactory.getItem(jNode, "x");
			yNode = BasicFactory.getItem(jNode, "y");
			// Taken when at least one of r, x or y is not a string; all three are then converted
			// as lengths, and a null from any of them leaves result false so the exception below
			// is thrown.
			if (!BasicFactory.isString(rNode) || !BasicFactory.isString(xNode) || !BasicFactory.isString(yNode)) {
				Double rValue = UnitConverter.convertLength(rNode, null, null);
				Double xValue = UnitConverter.convertLength(xNode, null, null);
				Double yValue = UnitConverter.convertLength(yNode, null, null);
				if (rValue != null & xValue != null && yValue != null) {
					bounds = createBoundsValuesForNumeric(rValue, xValue, yValue);
					result = true;
				}
			} else {
				cr = rNode;
				cx = xNode;
				cy = yNode;
				// Tested before the single % suffix because a value such as "50%%" also ends with
				// "%" and would otherwise be read as a percentage.
				if (((String) cr).endsWith("%%")
						|| ((String) cx).endsWith("%%")
						|| ((String) cy).endsWith("%%")) {
					throw new EngineException(
							"Unable to migrate the spec because it has %% used for Shape bounds. Please consider using % or absolute values.", //$NON-NLS-1$
							ErrorCode.MIGRATION_COULD_NOT_BE_DONE, null);
				} else if (((String) cr).endsWith(PERCENT)
						&& ((String) cx).endsWith(PERCENT)
						&& ((String) cy).endsWith(PERCENT)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, PERCENT);
				} else if (((String) cr).endsWith(VALUE)
						&& ((String) cx).endsWith(VALUE)
						&& ((String) cy).endsWith(VALUE)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, VALUE);
				} else if (((String) cr).endsWith(POINTS)
						&& ((String) cx).endsWith(POINTS)
						&& ((String) cy).endsWith(POINTS)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, POINTS);
				} else if (((String) cr).endsWith(PICAS)
						&& ((String) cx).endsWith(PICAS)
						&& ((String) cy).endsWith(PICAS)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, PICAS);
				} else if (((String) cr).endsWith(CENTIMETERS)
						&& ((String) cx).endsWith(CENTIMETERS)
						&& ((String) cy).endsWith(CENTIMETERS)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, CENTIMETERS);
				} else if (((String) cr).endsWith(MILLIMETERS)
						&& ((String) cx).endsWith(MILLIMETERS)
						&& ((String) cy).endsWith(MILLIMETERS)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, MILLIMETERS);
				} else if (((String) cr).endsWith(INCHES)
						&& ((String) cx).endsWith(INCHES)
						&& ((String) cy).endsWith(INCHES)) {
					result = true;
					bounds = createBoundsValues((String) cr, (String) cx,
							(String) cy, INCHES);
				} else {
					// Mixed or unrecognised suffixes reach here; if the converter yields null for
					// any of them, result stays false.
					Double rValue = UnitConverter.convertLength(rNode, null,
							null);
					Double xValue = UnitConverter.convertLength(xNode, null,
							null);
					Double yValue = UnitConverter.convertLength(yNode, null,
							null);
					if (rValue != null & xValue != null && yValue != null) {
						bounds = createBoundsValuesForNumeric(rValue, xValue,
								yValue);
						result = true;
					}
				}
			}
			// When this throws, bounds has not been written and r, x and y are still on the node.
			if (!result) {
				throw new EngineException(
						"Unable to migrate the Symbol Spec for circle Shape."
								+ "This could be due to [i] Use of Preferred Size Spec [ii] Use of %% [iii] Using different Units for x,y and r",
						ErrorCode.MIGRATION_COULD_NOT_BE_DONE, null);
			}
			BasicFactory.put(jNode, "bounds", bounds);
			BasicFactory.remove(jNode, "r");
			BasicFactory.remove(jNode, "x");
			BasicFactory.remove(jNode, "y");
		}
		return result;
	}

	/**
	 * Expects each string to end with dimensionString; the suffix is cut off, the rest parsed, and
	 * the unit appended to each Double. For example cr "10%", cx "50%", cy "40%" give width and
	 * height "20.0%", left "40.0%" and top "30.0%", since concatenating a Double prints a trailing
	 * ".0".
	 */
	private static Object createBoundsValues(String cr, String cx, String cy,
			String dimensionString) {
		Object bounds;
		int crLength = cr.length();
		int cxLength = cx.length();
		int cyLength = cy.length();
		int dimensionStringLength = dimensionString.length();
		double cr_number = tryParse(cr.substring(0, crLength
				- dimensionStringLength));
		double cx_number = tryParse(cx.substring(0, cxLength
				- dimensionStringLength));
		double cy_number = tryParse(cy.substring(0, cyLength
				- dimensionStringLength));
		bounds = BasicFactory.createJSONObject();
		Double new_width = 2.0 * cr_number;
		Double new_height = 2.0 * cr_number;
		Double new_left = cx_number - cr_number;
		Double new_top = cy_number - cr_number;
		BasicFactory.put(bounds, WIDTH, new_width + dimensionString);
		BasicFactory.put(bounds, HEIGHT, new_height + dimensionString);
		BasicFactory.put(bounds, LEFT, new_left + dimensionString);
		BasicFactory.put(bounds, TOP, new_top + dimensionString);
		return bounds;
	}

	/**
	 * Turns centre and radius into the bounding box: r 5, x 20, y 10 give width 10.0, height 10.0,
	 * left 15.0 and top 5.0, stored as numbers without a unit.
	 */
	private static Object createBoundsValuesForNumeric(double r, double x,
			double y) {
		Object bounds = BasicFactory.createJSONObject();
		Double new_width = 2.0 * r;
		Double new_height = 2.0 * r;
		Double new_left = x - r;
		Double new_top = y - r;
		BasicFactory.put(bounds, WIDTH, new_width);
		BasicFactory.put(bounds, HEIGHT, new_height);
		BasicFactory.put(bounds, LEFT, new_left);
		BasicFactory.put(bounds, TOP, new_top);
		return bounds;
	}

	/**
	 * Any parse failure, including NaN, leaves this method as an EngineException with the
	 * migration error code rather than a NumberFormatException.
	 */
	private static double tryParse(String string) {
		double value = 0;
		try {
			value = Double.parseDouble(string);
			// NaN fails the unboxing here and is reported like any other parse failure
			if(Double.isNaN(value)){
				value = (Double)null ;
			}
		} catch (Exception e) {
			throw new EngineException(
					"Could not parse the string value to convert it to a numeric value", //$NON-NLS-1$
					ErrorCode.MIGRATION_COULD_NOT_BE_DONE, null);
		}
		return value;
	}

	/**
	 * Unit suffixes tried in this order by migrate after the %% check; VALUE holds the pixel
	 * suffix.
	 */
	private static final String PERCENT = "%";
	private static final String VALUE = "px";
	private static final String POINTS = "pt";
	private static final String PICAS = "pc";
	private static final String CENTIMETERS = "cm";
	private static final String MILLIMETERS = "mm";
	private static final String INCHES = "in";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String LEFT = "left";
	private static final String TOP = "top";
}
