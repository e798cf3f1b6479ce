package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * 
 * T_beam, inherits defaults from Path
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class T_Beam extends Path {

	/**
	 * Shares bit 0x01 with Square, so any mask selecting squares also selects t-beams.
	 */
	public static final int TBEAM_FLAGS = 0x01; 
	
	public static final String TBEAM_NAME = "t-beam";

	/**
	 * 
	 * @param xData path data for x
	 * @param yData path data for y
	 * @param transposeApplied whether the transpose is already applied to point data
	 * @param moveIndices array of index where new contours occur 
	 */
	public T_Beam(double[] xData, double[] yData, boolean transposeApplied, char[] moveIndices)  {
		super(xData, yData, transposeApplied, moveIndices);
	}
	
	public String getType(){
		return TBEAM_NAME;
	}


	@Override
	public boolean CheckFlag(int mask) {
		int visMask = TBEAM_FLAGS & mask;
		if (visMask != 0x00)
			return true;
		else {
			return false;
		}
	}

	@Override
	public boolean isTypeOf(String type) {
		// A t-beam also matches the "path" type, so lookups by path type include it.
		return "path".equals(type) || TBEAM_NAME.equals(type);
	}
}
