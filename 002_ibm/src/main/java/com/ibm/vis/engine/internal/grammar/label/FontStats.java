/*
 * Keeps a running mean text width, stored at a 12-point reference size, together with a bold
 * factor.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Company\r\n\r\nExample Company Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Company 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Company.\r\n\r\n")
public class FontStats {
	private static final double DEFAULT_FONT_SIZE = 12.0;
	private double boldFactor;
	private double avg;
	private long avgCnt;

	public FontStats(double avgFS, double boldFactor) {
		avg = avgFS;
		avgCnt = 1L;
		this.boldFactor = boldFactor;
	}

	public double getBoldFactor() {
		return boldFactor;
	}

	public void setBoldFactor(double boldFactor) {
		this.boldFactor = boldFactor;
	}

	/**
	 * Scales linearly with font size: avg 6 at 18 points gives 9.
	 */
	public double getAvg(double fontSize) {
		return avg * fontSize / DEFAULT_FONT_SIZE;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public long getAvgCnt() {
		return avgCnt;
	}

	public void setAvgCnt(long avgCnt) {
		this.avgCnt = avgCnt;
	}

	/**
	 * The constructor seeds the count with 1, so avg 6 updated with 8 gives 7 and a count of 2.
	 */
	public void updAvg(double avgTW) {
		avg = (avg * avgCnt + avgTW) / (avgCnt + 1);
		avgCnt = avgCnt + 1;
	}
}
