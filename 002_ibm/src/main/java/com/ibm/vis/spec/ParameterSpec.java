package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Declares one input parameter; type selects how defaultValue is read.
 */
public class ParameterSpec extends MappedJSONObject {
	//display string or content array (includes reference) - String
	public String label ;
	//time - Time, text - String, number - Number, int - Integer,  bool - Boolean, special - Special 
	public String type ;
	//parameter identifier - String
	public String id ;
	//list of object specifying further limits and data alternatives. - Resolution
	public ResolutionSpec[] resolution ;
	//initial input value. May be a reference. - Object
	public Object defaultValue ;
	//short description - String
	public String description ;
	//if true prevent defaultValue. - Boolean
	public Boolean required ;

}
