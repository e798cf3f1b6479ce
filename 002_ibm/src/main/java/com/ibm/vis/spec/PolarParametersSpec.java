package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Start angle 0 is at 12 o'clock; CCW reverses the direction in which angles progress.
 */
public class PolarParametersSpec extends MappedJSONObject {
	//if true reverse the orientation so degrees progress clockwise. - Boolean
	public Boolean CCW ;
	//preferred diameter. - PreferredSizeSpec
	public PreferredSizeSpec diameter ;
	//start angle (0 at 12 o'clock) - Number
	public Number startAngle ;

}
