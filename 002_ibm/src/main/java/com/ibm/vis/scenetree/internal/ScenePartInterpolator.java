package com.ibm.vis.scenetree.internal;

/**
 * 
 * ScenePartInterpolator is a value interpolator 
 *
 */
public interface ScenePartInterpolator {

	Object interpolate();

	
}
