package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Settings for contextual shaping of digits.
 */
public class ContextualShapingSpec extends MappedJSONObject {
	//Array of class node names relevant for lineFeed, wordBreak and InterCharBreak contextual shaping. 
	public String[] digits ;
	//Sets the default mode for resolving digit shape
	public String defaultContext ;

}
