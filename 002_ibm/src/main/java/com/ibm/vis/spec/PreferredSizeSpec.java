package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Size bounds: min is the threshold for wrapping, max for truncation.
 */
public class PreferredSizeSpec extends MappedJSONObject {
	//Minimum size below which wrapping and repositioning geometry is needed. - Object
	public Object min ;
	//Maximum size above which it should be truncated. - Object
	public Object max ;
	//Size for laying out non-aspect ratio-lock coordinates. - Object
	public Object preferred ;

}
