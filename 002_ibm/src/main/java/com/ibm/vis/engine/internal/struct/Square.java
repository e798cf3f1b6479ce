/*
 * Narrows a Rect to a square with equal sides, names its type "square", reports visibility when
 * the caller's mask has bit 0x01, and answers type queries for both "square" and "rect".
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * implementation of Square.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Square extends Rect {
	public static final int SQUARE_FLAGS = 0x01;
    public static final String SQUARE_NAME = "square";

    //width and height are used for both side of square. take smaller one.
	public Square(double x, double y, double w, double h) {
		super(x, y, w, h);
		// Both sides take the smaller of w and h, and a negative result becomes 0: (5, 3) gives 3
		// by 3, and (-2, 4) gives 0 by 0.
		width = w < h ? w : h;
		if(width < 0)
			width = 0;
		height = width;
	}
		
	public String getType(){
		return SQUARE_NAME;
	}

	@Override
	public boolean CheckFlag(int visMask) {
		// For example, mask 0x03 gives true and 0x02 gives false.
		int mask = SQUARE_FLAGS & visMask;
		if (mask != 0x00)
			return true;
		else {
			return false;
		}
	}
	
	@Override
	public boolean isTypeOf(String type) {
		// Also matching "rect" lets a lookup for rects include squares.
		return SQUARE_NAME.equals(type) || "rect".equals(type);
	}

}
