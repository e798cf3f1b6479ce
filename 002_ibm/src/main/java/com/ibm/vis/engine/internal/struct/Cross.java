package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This class represents a cross geometry shape.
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
public class Cross extends Poly {
	/**
	 * The flag constant.
	 */
	public static final int CROSS_FLAGS          = 0;

    /**
     * The name constant.
     */
    public static final String CROSS_NAME = "cross";

   /**
    * Constructor.
    * 
    * @param x
    * 		the array of x coordinates.
    * @param y
    * 		the array of y coordinates.
    * @param closed
    * 		whether it is closed or not.
    * @param polyPathMaker
    * 		the path maker to use.
    */ 
    public Cross(double[] x, double[] y, boolean closed, PolyPathMaker polyPathMaker )
	{
		// The coordinate arrays and path maker are handed to Poly unchanged.
		super(x, y, closed, polyPathMaker);
	}
	
	@Override
	public String getType() 
	{
		return CROSS_NAME;
	}

	// CROSS_FLAGS is 0, so the mask test below returns false for every flag.
	@Override
	public boolean CheckFlag(int flag) 
	{
		if ( (CROSS_FLAGS & flag) != 0 )  {
			return true;
		}
		return false;		
	}


	// A cross also answers true for "poly", so callers that ask for the generic polygon type still
	// match it.
	@Override
	public boolean isTypeOf(String type) 
	{
		if (CROSS_NAME.equals(type) || "poly".equals(type) ) {
			return true;
		}
		
		else {
			return false;
		}
	} 
}
