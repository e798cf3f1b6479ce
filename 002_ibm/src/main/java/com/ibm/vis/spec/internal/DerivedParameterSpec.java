/*
 * Option set for a derived output field: flags, a summary function name, a window, a
 * total-category label, sort settings and a bin start.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DerivedParameterSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DerivedParameterSpec", DerivedParameterSpec.class);
	}

	public String getClassName() {
		return "DerivedParameterSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public Boolean replicate;
	public Object window;
	public String summaryFunction;
	public String addTotalCategory;
	/**
	 * Preset to false, the only property here with a starting value; the others start null.
	 */
	public Boolean ascending = false;
	public Boolean sortCategories;
	public Number binStart;
}
