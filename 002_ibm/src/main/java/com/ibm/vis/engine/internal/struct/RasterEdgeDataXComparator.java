/*
 * Orders RasterEdgeData ascending by the x field, using the sign of the difference. Because the
 * Comparator is raw, each argument is cast.
 */
package com.ibm.vis.engine.internal.struct;

import java.util.Comparator;

class RasterEdgeDataXComparator implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		double x1 = ((RasterEdgeData)arg0).x;
		double x2 = ((RasterEdgeData)arg1).x;
		
		if(x2-x1<0)
			return 1; // arg1.x < arg0.x
		if(x2-x1>0)
			return -1;  // arg0.x < arg1.x
		return 0;
	}
}
