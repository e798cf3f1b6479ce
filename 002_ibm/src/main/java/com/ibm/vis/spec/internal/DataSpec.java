/*
 * Describes a data set: its type, a source reference or provider, field definitions, derived
 * input, output and group fields, inline numeric rows and an id. It returns null for dynamic
 * types, since every property has a fixed type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DataSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DataSpec", DataSpec.class);
	}

	public String getClassName() {
		return "DataSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String type;
	public DataRefSpec source;
	public DataProviderSpec provider;
	public FieldSpec[] fields;
	public DerivedInputFieldSpec[] input;
	public DerivedOutputFieldSpec[] output;
	public DerivedGroupSpec[] group;
	public double[][] rows;
	public String id;
}
