package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Supplies a value for the parameter whose id matches.
 */
public class ParameterValueSpec extends MappedJSONObject {
	//input value. May be a reference or spec object for external values passed on to the application to set. - Object
	public Object value ;
	//Parameter id - String
	public String id ;

}
