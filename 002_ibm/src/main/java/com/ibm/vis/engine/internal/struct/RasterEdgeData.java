/*
 * Plain mutable holder with no behaviour; the raster comparators order instances by its fields.
 */
package com.ibm.vis.engine.internal.struct;

class RasterEdgeData {
	
	int i0;
	int i1;
	double x;
	double dx;
	
	RasterEdgeData() {
	}
	
}
