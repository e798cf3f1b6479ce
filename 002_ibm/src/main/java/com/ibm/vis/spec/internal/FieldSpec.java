/*
 * Defines a data field: id, label, unit, time zone, key flag, numeric min and max, order,
 * categories, granularity, and a FormatSpec for display.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FieldSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FieldSpec", FieldSpec.class);
	}

	public String getClassName() {
		return "FieldSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String id;
	public String label;
	public String unit;
	public String timeZone;
	/**
	 * Boxed Boolean, so it can stay null when unset.
	 */
	public Boolean key;
	public Number min;
	public Number max;
	public Number[] order;
	public String[] categories;
	public Number granularity;
	public FormatSpec format;
}
