package com.ibm.vis.engine.internal.scene;

/**
 * The typographic metric type to use for text items. The requested metric type is only a preference and
 * does not define exactly which metric the platform specific font representation uses.
 */
public enum FontMetricType {
	
	/**
	 * Suggests to use fonts with precomputed metrics.
	 */
	PRECOMPUTED,

	/**
	 * Suggests to use fonts with platform specific metrics.
	 */
	NATIVE
}
