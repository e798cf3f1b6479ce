/*
 * Ordinary least-squares line for Smooth. setGroupMoments turns the weighted means and centred
 * sums into a slope and intercept, and getPrediction evaluates that line; no data points are kept.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class RegressionSmoothType extends SmoothType {

	private double b1;
	private double b0;

	@Override
	public int getRowsCreated() {
		// A straight line is fully drawn by its two end points.
		return 2;
	}

	@Override
	public void setGroupMoments(double n, double xa, double ya, double sumXX, double sumXY, double sumYY) {
		// Slope is the centred xy sum over the centred xx sum; e.g. sumXY 6, sumXX 3 and means (2,
		// 5) give b1 = 2 and b0 = 5 - 4 = 1.
		b1 = sumXY / sumXX;
		b0 = ya - b1*xa;
	}

	@Override
	public void setGroupData(Row[] rows, int i1, int i2, int iw, int[] indexes) {
		// does not need any data points
	}
	
	@Override
	public void setOverallDataDetails(Row[] rows, int i1, int[] indexes) {
		// does not need these data points
	}

	@Override
	public double getPrediction(double x) {
		return b0 + b1 * x;
	}

	@Override
	public double getDensity(double x, double n) {
		// A plain line has no kernel, so its density is a constant 1 and its window width is 0.
		return 1;
	}

	@Override
	public double getWindowWidth() {
		return 0;
	}

}
