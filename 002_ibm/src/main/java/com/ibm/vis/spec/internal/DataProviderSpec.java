/*
 * Holds a data provider's id and untyped arguments. The static block registers the class under the
 * same name that getClassName returns.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class DataProviderSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("DataProviderSpec", DataProviderSpec.class);
	}

	public String getClassName() {
		return "DataProviderSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String providerId;
	public Object args;
	

}
