/*
 * Spec object holding one $ref string that names data. The static block registers the class under
 * the same name getClassName returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DataRefSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DataRefSpec", DataRefSpec.class);
	}

	public String getClassName() {
		return "DataRefSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String $ref;
}
