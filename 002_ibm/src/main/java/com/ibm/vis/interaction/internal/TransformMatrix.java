/*
 * Holds a 2D affine transform as six doubles, where a point (x, y) maps to (xx*x + xy*y + dx, yx*x
 * + yy*y + dy). setJson loads it from JSON and toJSON writes it back, with identity entries as the
 * defaults in both directions. combine composes two such transforms into a new instance without
 * changing either input.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2012,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
public class TransformMatrix {
	private double dx;
	private double dy;
	private double xx;
	private double yy;
	private double xy;
	private double yx;

	/**
	 * Returns corresponding values of the transform matrix in the form
	 * [xx, xy, dx, yx, yy, dy]
	 */
	public final double[] asDoubleArray() {
		// Row-major order of the top two rows of the 3x3 matrix.
		return new double[] { xx, xy, dx, yx, yy, dy };
	}

	@SuppressWarnings("rawtypes")
	public void setJson(JSONObject json) {
		// Any key that is absent falls back to the identity: 1 on the diagonal, 0 elsewhere.
		dx = getValue(json, "dx", 0);
		dy = getValue(json, "dy", 0);
		xx = getValue(json, "xx", 1);
		yy = getValue(json, "yy", 1);
		xy = getValue(json, "xy", 0);
		yx = getValue(json, "yx", 0);
	}

	/**
	 * Combine the two given transform matrix of this and t into a resulting
	 * transform matrix
	 * 
	 * @param t
	 *            transform matrix to combine with
	 * @return new transform matrix
	 */
	TransformMatrix combine(TransformMatrix t) {
		TransformMatrix res = new TransformMatrix();

		// The result applies t first, then this. For example, this translating by dx=5 combined
		// with t scaling by xx=2 gives res.xx=2 and res.dx=5, so x maps to 2x+5.
		res.dx = dx + t.dx * xx + xy * t.dy;
		res.dy = dy + t.dy * yy + yx * t.dx;

		res.xx = xx * t.xx + xy * t.yx;
		res.yy = yx * t.xy + yy * t.yy;

		res.xy = xx * t.xy + xy * t.yy;
		res.yx = yx * t.xx + yy * t.yx;
		return res;
	}

    JSONObject toJSON() {
		@SuppressWarnings("rawtypes")
		JSONObject json = BasicFactory.createJSONObject();
		// Entries equal to their identity default are left out, so an identity matrix yields an
		// empty object that setJson reads back unchanged.
		addToJson(json, xx, "xx", 1);
		addToJson(json, xy, "xy", 0);
		addToJson(json, dx, "dx", 0);
		addToJson(json, dy, "dy", 0);
		addToJson(json, yy, "yy", 1);
		addToJson(json, yx, "yx", 0);
		return json;
	}

    @SuppressWarnings("rawtypes")
	private void addToJson(JSONObject json, double value, String key, double def) {
		if (value != def) {
			BasicFactory.put(json, key, value);
		}
	}

    @SuppressWarnings("rawtypes")
	private double getValue(JSONObject json, String key, double def) {
		// A stored value that is not a Number throws ClassCastException here.
		Number val = (Number) BasicFactory.getItem(json, key);
		if (val == null) {
			return def;
		}
		return val.doubleValue();
	}
}
