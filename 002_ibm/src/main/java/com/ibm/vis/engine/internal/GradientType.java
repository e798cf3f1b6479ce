/*
 * Maps a gradient type name to an int code. Null gives linear, and a name that is not exactly one
 * of the four known names gives -1.
 */
package com.ibm.vis.engine.internal;

public class GradientType {
	public static final int linear = 1000;
	public static final int linearByYDimension = 1001;
	public static final int linearByXDimension = 1002;
	public static final int radial = 1003;
	
	public static final int getByName(String name) {
		if (name == null) { 
			return linear;
		} else if ("linear".equals(name)) {
			return linear;
		} else if ("linearByYDimension".equals(name)) {
			return linearByYDimension;
		} else if ("linearByXDimension".equals(name)) {
			return linearByXDimension;
		} else if ("radial".equals(name)) {
			return radial;
		} else {
			// Callers must check for -1, since it is returned rather than thrown.
			return -1;
		}
	}
}
