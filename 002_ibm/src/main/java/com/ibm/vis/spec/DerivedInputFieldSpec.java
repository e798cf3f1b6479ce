package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A measure input paired with an optional semantic role hint.
 */
public class DerivedInputFieldSpec extends MappedJSONObject {
	//measure field reference. In the case of raw reference, the object should contain a range object for missing fields (to obtain the measure range) or a selector object when the calculation requires task selection, territory selection, higher-level dimension selections - Reference Spec
	public ReferenceSpec field ;
	//measure semantic hint. - String
	public String role ;

}
