package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Focus coordinates are fractions of the shape extent in the range -1 to 1.
 */
public class FocusSpec extends MappedJSONObject {
	//Percentage of the shape extent along the horizontal axis to place the focus. (-1 to 1) - Object
	public Object x ;
	//Percentage of the shape extent along the vertical axis to place the focus. (-1 to 1) - Object
	public Object y ;

}
