package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Names the part of the document that is modified and the kind of modification.
 */
public class ModifiesSpec extends MappedJSONObject {
	//part of the document to which the mark references to the same coordinate system as the corresponding mark. - String
	public String part ;
	//type of the modification. - String
	public String type ;

}
