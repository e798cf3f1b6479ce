/*
 * Fits a local weighted line around each requested x, using the Epanechnikov kernel with
 * half-width h. setOverallDataDetails derives h from the spread of x. setGroupMoments stores the
 * group means that centre the data, and setGroupData copies the group's x, y and weight values.
 * getPrediction and getDensity then scan every stored point, so h and the group arrays must be set
 * before either is called.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class KernelSmoothType extends SmoothType {

	private double h = -1;

	private double[] xData;
	private double[] yData;
	private double[] wData;

	private double xMean;
	private double yMean;

	public KernelSmoothType() {
	}

	@Override
	public int getRowsCreated() {
		// Number of evenly spaced x positions at which Smooth evaluates this type when x is not
		// categorical.
		return 21;
	}

	@Override
	public void setGroupMoments(double n, double xMean, double yMean, double sumXX, double sumXY,
			double sumYY) {
		this.xMean = xMean;
		this.yMean = yMean;
	}

	@Override
	public void setGroupData(Row[] rows, int xIndex, int yIndex, int iWeight, int[] indexes) {
		xData = new double[indexes.length];
		yData = new double[indexes.length];
		wData = new double[indexes.length];
		int m = 0;
		for (int index : indexes) {
			double xVal = rows[index].data[xIndex];
			xData[m] = xVal;
			// A negative column index means the column is absent: y slots stay 0, and every weight
			// becomes 1.
			if (yIndex >= 0) {
				double yVal = rows[index].data[yIndex];
				yData[m] = yVal;
			}
			if (iWeight >= 0) {
				double wVal = rows[index].data[iWeight];
				wData[m] = wVal;
			} else
				wData[m] = 1;
			m++;
		}
	}

	@Override
	public void setOverallDataDetails(Row[] rows, int i, int[] indexes) {
		xData = new double[indexes.length];
		int m = 0;
		for (int index : indexes) {
			double xval = rows[index].data[i];
			xData[m++] = xval;
		}

		double iqr = 0;
		// Needs at least one index. With fewer than four values, half the span from first to last
		// stands in for the interquartile range; e.g. x = 1, 3, 6 gives (6 - 1) / 2 = 2.5.
		if (xData.length < 4) {
			iqr = (xData[m - 1] - xData[0]) / 2.0;
		} else
		{
			// Quartile positions are rounded from the value positions; for m = 9 they are q1 = 2
			// and q3 = 6.
			int q1 = (int) Math.round((m - 1) / 4.0);
			int q3 = (int) Math.round(3 * (m - 1) / 4.0);
			iqr = xData[q3] - xData[q1];
		}

		double sum = 0;
		for (int k = 0; k < m; k++) {
			sum += xData[k];
		}
		double xbar = sum / xData.length;
		sum = 0;
		for (int k = 0; k < m; k++) {
			double x = xData[k];
			sum += (x - xbar) * (x - xbar);
		}
		double sd = Math.sqrt(sum / xData.length);
		// Scale is the smaller of sd and iqr/1.34, or sd alone when iqr is not positive. Then h =
		// 2.34 * scale * N^-0.2, with N the full table's row count; e.g. sd 2, iqr 2.68 and N 32
		// give h = 2.34 * 2 * 0.5 = 2.34.
		double scale = iqr > 0 ? Math.min(iqr / 1.34, sd) : sd;
		double K = 2.34;
		h = K * scale * Math.pow(rows.length, -.2);
		double w = xData[m - 1] - xData[0];
		// h is kept at no less than 1/40 of the x span, then falls back to xbar/10 and finally to
		// 1, so the divisions by h never see zero.
		if (h < w / 40)
			h = w / 40;
		if (h == 0)
			h = xbar / 10;
		if (h == 0)
			h = 1;
	}

	@Override
	public double getPrediction(double x) {
		double n = 0;
		double sumdx = 0;
		double sumdx2 = 0;
		double sumdxdy = 0;
		double sumdy = 0;
		for (int i = 0; i < xData.length; i++) {
			double w = wData[i] * K((x - xData[i]) / h);
			if (w > 0) {
				double dx = xData[i] - xMean;
				double dy = yData[i] - yMean;
				n += w;
				sumdx += w * dx;
				sumdy += w * dy;
				sumdx2 += w * dx * dx;
				sumdxdy += w * dx * dy;
			}
		}
		// Returns NaN when the kernel weights inside the window total 2 or less.
		if (n <= 2)
			return Double.NaN;
		double denom = n * sumdx2 - sumdx * sumdx;
		// Near-zero weighted x spread leaves the slope undefined, so the weighted mean of y is
		// returned.
		if (denom <= 1e-8)
			return sumdy / n + yMean;
		// Weighted least squares on centred data: b1 is the slope and b0 the intercept at xMean,
		// and yMean is added back to the result.
		double b1 = (n * sumdxdy - sumdx * sumdy) / denom;
		double b0 = (sumdy - b1 * sumdx) / n;
		double dx = x - xMean;
		return b0 + b1 * dx + yMean;
	}

	@Override
	public double getDensity(double x, double n) {
		double d = 0;
		double denom = 0;
		for (int i = 0; i < xData.length; i++) {
			d += wData[i] * K((x - xData[i]) / h);
			denom += wData[i];
		}
		if (Double.isNaN(n))
			n = denom;
		// The curve's area equals n, or the total weight when n is NaN, because each kernel term
		// integrates to h.
		return n * d / (h * denom);
	}

	@Override
	public double getWindowWidth() {
		return h;
	}

	/**
	 * Epanechnikov kernel: 0.75(1 - u^2) inside [-1, 1] and zero outside; e.g. u = 0.5 gives
	 * 0.5625.
	 */
	private double K(double u) {
		if (u < -1 || u > 1)
			return 0;
		return .75 * (1 - u * u);
	}

}
