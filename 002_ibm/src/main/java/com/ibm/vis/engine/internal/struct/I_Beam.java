package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This class represents an I-Beam geometry shape.
 *
 */
@Copyright(value={"\r\n\r\n" +
		"Licensed Materials - Property of Sample Vendor\r\n" +
		"\r\n" +
		"Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright Sample Vendor Ltd. 2011\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" +
		"\r\n"})
public class I_Beam extends Path {

	/**
	 * The flag constant.
	 */
	public static final int IBEAM_FLAGS = 1;
	
	/**
	 * The name constant.
	 */
	public static final String IBEAM_NAME = "i-beam";
	
	/**
	 * Constructor.
	 * 
	 * @param x
	 * 		the array of x coordinates.
	 * @param y
	 * 		the array of y coordinates.
	 * @param closed
	 * 		whether it is closed or not.
	 * @param inCommands
	 * 		the path command.
	 */ 
	public I_Beam(double[] x, double[] y, boolean closed, char[] inCommands) {
        super( x, y, closed, inCommands );
	}
	
	/**
	 * Gets the type constant.
	 * 
	 * @return
	 * 		the type constant.
	 */
	@Override
	public String getType() {
		return IBEAM_NAME;
	}


	// IBEAM_FLAGS is 1, so this is true only when the lowest bit of flag is set.
	@Override
	public boolean CheckFlag(int flag) {
		if ( (IBEAM_FLAGS & flag) != 0 )  {
			return true;
		}
		return false;		
	}


	/**
	 * Checks whether this shape is of the given type, either a path or an i-beam.
	 * 
	 * @param type  the type name to check
	 * @return whether this shape is of the given type
	 */
	@Override
	public boolean isTypeOf(String type) {
		// An i-beam also matches "path", the type of its superclass.
		if ("path".equals(type) || IBEAM_NAME.equals(type)) {
			return true;
		}
		
		else {
			return false;
		}
	}
	
	
}
