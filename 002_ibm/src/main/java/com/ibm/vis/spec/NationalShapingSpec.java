package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Replacement digits used for national digit shaping.
 */
public class NationalShapingSpec extends MappedJSONObject {
	//File local replacements for digit 0 primary substitution digit. - String
	public String digits ;

}
