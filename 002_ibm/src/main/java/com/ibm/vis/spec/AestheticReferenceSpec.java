package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Names another aesthetic by reference rather than repeating its definition.
 */
public class AestheticReferenceSpec extends MappedJSONObject {
	//reference to specified aesthetic - reference
	public ReferenceSpec aesthetic ;

}
