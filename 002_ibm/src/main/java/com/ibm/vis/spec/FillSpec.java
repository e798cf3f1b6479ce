package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A gradient needs at least two stops, one at offset 0 and one at 1.
 */
public class FillSpec extends MappedJSONObject {
	//Gradient type. - String
	public String type ;
	//if true, apply the gradient to all shapes globally in the same manner, otherwise, apply independently to each shape. - Boolean
	public Boolean global ;
	//zero angle points to the right, increasing counterclockwise. - Number
	public Number angle ;
	// - FocusSpec
	public FocusSpec focus ;
	//order of colors on gradients, at least 2 entries, one at offset 0 and another at 1. - colors
	public ColorOffsetSpec[] colors ;

}
