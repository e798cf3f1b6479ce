package com.ibm.vis.engine.internal.spechelper;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * The abstract base class for all spec helper classes. 
 * 
 * It determines whether a spec has been defined.
 * @see PreferredSizeSpecHelper
 */
@Copyright()
public abstract class SpecHelper {
	
	protected final boolean specDefined;
	
	public SpecHelper(MappedJSONObject input){
		// This is recorded before subclasses replace a null spec with an empty default, so it
		// keeps whether the caller supplied a spec at all.
		this.specDefined=(input!=null);
	}
	
	public boolean isSpecDefined(){
		return specDefined;
	}
}
