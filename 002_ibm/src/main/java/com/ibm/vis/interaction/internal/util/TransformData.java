/*
 * Builds immutable TransformData values from a JSON object. make starts from dx 0, dy 0, sx 1 and
 * sy 1, overwrites each field whose entry is a number or a numeric string, then passes all four to
 * the private constructor. sx and sy come from keys "xx" and "yy".
 */
package com.ibm.vis.interaction.internal.util;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TransformData {

	public final double dx;
	public final double dy;
	public final double sx;
	public final double sy;

	
	/**
	 * Private, so make is the only way to create instances, and the final fields never change
	 * afterwards.
	 */
	private TransformData(double dx, double dy, double sx, double sy) {
		this.dx = dx;
		this.dy = dy;
		this.sx = sx;
		this.sy = sy;
	}
	
	
	public static TransformData make(JSONObject source){
		// A null source, or one lacking every key, yields (0, 0, 1, 1).
		double dx = 0.0;
		double dy = 0.0;
		double sx = 1.0;
		double sy = 1.0;
		
		if (source != null) {
			Object tmp;
			tmp = BasicFactory.getItem(source, "dx");
			if (BasicFactory.isNumber(tmp)) {
				dx = ((Number) tmp).doubleValue();
			}
			// String values go through Double.parseDouble, so "2.5" becomes 2.5 and non-numeric
			// text throws NumberFormatException. Values of any other type keep the default.
			if (BasicFactory.isString(tmp)) {
				dx = Double.parseDouble(((String) tmp));
			}
			
			tmp = BasicFactory.getItem(source, "dy");
			if (BasicFactory.isNumber(tmp)) {
				dy = ((Number) tmp).doubleValue();
			}
			if (BasicFactory.isString(tmp)) {
				dy = Double.parseDouble(((String) tmp));
			}
			
			tmp = BasicFactory.getItem(source, "xx");
			if (BasicFactory.isNumber(tmp)) {
				sx = ((Number) tmp).doubleValue();
			}
			if (BasicFactory.isString(tmp)) {
				sx = Double.parseDouble(((String) tmp));
			}
			
			tmp = BasicFactory.getItem(source, "yy");
			if (BasicFactory.isNumber(tmp)) {
				sy = ((Number) tmp).doubleValue();
			}
			if (BasicFactory.isString(tmp)) {
				sy = Double.parseDouble(((String) tmp));
			}
		}


		return new TransformData(dx, dy, sx, sy);

	}
	
	
}
