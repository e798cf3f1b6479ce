package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Names a part of the document.
 */
public class PartSpec extends MappedJSONObject {
	//part of the document to which the mark references to the same coordinate system as the corresponding mark. - String
	public String part ;

}
