package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Tuning parameters passed to a derivation method.
 */
public class DerivedParameterSpec extends MappedJSONObject {
	//Preconfigured summary functions that can be used for each - String
	public String summaryFunction ;
	//number of significant digits in the result - Number
	public Number binStart ;
	//if binning (default is false) is used replace value on each with that value. (default window is determined by binStart and paretoFraction.  If defaultWindow is not explicitly defined then winwith is optional.) - Object
	public Object window ;
	//if true add category label. - String
	public String addTotalCategory ;

}
