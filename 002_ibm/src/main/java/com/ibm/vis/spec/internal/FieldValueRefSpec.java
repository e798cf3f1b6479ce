/*
 * References a field's value by $ref, with a method name plus optional format and style. It is one
 * allowed type for label content, element content and the variable property.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FieldValueRefSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FieldValueRefSpec", FieldValueRefSpec.class);
	}

	public String getClassName() {
		return "FieldValueRefSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String $ref;
	public String method;
	public FormatSpec format;
	public StyleSpec style;
}
