/*
 * Base for the kinds of transform that take whole-dataset details and give a density estimate,
 * plus the type name constants. A dotted name such as "smooth.kernel" is a variant of the family
 * before the dot. Transform.setOverallData passes details only when getWindowWidth is not
 * positive.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Northwind\r\n" + 
		"\r\n" + 
		"Northwind Insights: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Northwind Ltd. 2012\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n" + 
		"\r\n")
public abstract class TransformType {
	public static final String SMOOTH = "smooth";
	public static final String SMOOTH_REGRESSION = "smooth.regression";
	public static final String SMOOTH_KERNEL = "smooth.kernel";
	public static final String DENSITY = "density";
	public static final String DENSITY_KERNEL = "density.kernel";
	public static final String SUMMARY = "summary";
	public static final String PERCENT = "percent";
	public static final String DISTRIBUTION = "distribution";
	public static final String DISTRIBUTION_NORMAL = "distribution.normal";
	public static final String INTEGRATE = "integrate";
	public static final String ORDER = "order";

	/**
	 * Receives the row indices that are valid for the column at index, sorted by that column's
	 * value.
	 */
	public abstract void setOverallDataDetails(Row[] rows, int index, int[] validRows);

	public abstract double getWindowWidth();

	public abstract double getDensity(double value, double weight);

	/**
	 * Only the second argument is cut at the dot, so isType("smooth", "smooth.kernel") is true,
	 * isType("smooth.kernel", "smooth") is false, and a null type is false.
	 */
	public static boolean isType(String type, String kernelType) {
		if (type != null && type.equals(getType(kernelType))) {
			return true;
		}
		return false;
	}

	/**
	 * "density.kernel" gives "density", and a name without a dot comes back whole.
	 */
	private static String getType(String transformType) {
		if (transformType != null) {
			final int dotIndex = transformType.indexOf('.');
			if (dotIndex == -1) {
				return transformType;
			}
			return transformType.substring(0, dotIndex);
		}
		return "";
	}
}
