/*
 * Applies extra handling only to content that DefenderUtil recognizes. modify lets DefenderUtil
 * add transparent rectangles to a matching JSON object and otherwise returns the object unchanged.
 * affine passes the four coefficients and the Dim through for a shape whose element part
 * DefenderUtil recognizes and leaves every other shape untouched.
 */
package com.ibm.vis.actions.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.DefenderUtil;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Product\r\n\r\n(C) Copyright Example Corp. 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ScrollUnitControllerAction {

	private final DefenderUtil defenderUtil = new DefenderUtil();

	public JSONObject modify(JSONObject json, Dim ab) {
		if (defenderUtil.isDefenderJson(json)) {
			return defenderUtil.addTransparentRectangles(json, ab);
		} else {
			return json;
		}
	}

	public void affine(Shape shape, double t00, double t01, double t10, double t11, Dim ab) {
		String part = shape.getElementPart();

		if (part != null && defenderUtil.isDefenderPart(part)) {
			defenderUtil.affineDefenderPart(shape, t00, t01, t10, t11, ab);
		}

	}
}
