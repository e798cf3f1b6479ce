package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Edges and sizes are left as Object so each may hold a number or another encoding.
 */
public class BoundsSpec extends MappedJSONObject {
	//Outer container gravity. - Object
	public Object right ;
	//Outer container gravity. - Object
	public Object bottom ;
	//Preferred size. - Object
	public Object width ;
	//Outer container gravity. - Object
	public Object left ;
	//Outer container gravity. - Object
	public Object top ;
	//Preferred size. - Object
	public Object height ;

}
