package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Pairs a position scale with its axes.
 */
public class DimensionSpec extends MappedJSONObject {
	//Axis used to render the dimension - Axis Spec
	public AxisSpec[] axis ;
	//Position scale spec - Scale
	public ScaleSpec scale ;

}
