/*
 * Orders RasterEdgeData ascending by i0. The values are widened to double before subtracting, so
 * the difference cannot overflow int.
 */
package com.ibm.vis.engine.internal.struct;

import java.util.Comparator;

class RasterEdgeDataYComparator implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		double x1 = ((RasterEdgeData)arg0).i0;
		double x2 = ((RasterEdgeData)arg1).i0;
		
		if(x2-x1<0)
			return 1; // arg1.i0 < arg0.i0
		if(x2-x1>0)
			return -1;  // arg0.i0 < arg1.i0
		return 0;
	}
}
