/*
 * Contract shared by the smoothing strategies that Smooth drives. It covers how many result rows a
 * fit fills, the group's weighted moments, the group's raw rows, and a y prediction at any x.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
abstract class SmoothType extends TransformType {

	public abstract int getRowsCreated();

	/**
	 * xa and ya are weighted means, and the three sums are centred on those means.
	 */
	public abstract void setGroupMoments(double n, double xa, double ya, double sumXX, double sumXY, double sumYY);

	/**
	 * indices are positions in rows. KernelSmoothType treats a negative y or w column as absent.
	 */
	public abstract void setGroupData(Row[] rows, int x, int y, int w, int[] indices);

	public abstract double getPrediction(final double x);

}
