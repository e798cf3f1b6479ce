package com.ibm.vis.scenetree.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.GradientType;
import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class FoundationJSONSerializer {

	/**
	 * Returns null for a null color. Channels are rounded to three decimals, and alpha is written
	 * only when below 0.9995, which is the point where it would round to 1, so opaque colors have
	 * no "a" key.
	 */
	public static JSONObject serializeColor(ColorNew cn) {
		Number val = null;

		if (cn == null)
			return null;
		JSONObject jCol = BasicFactory.createJSONObject();

		double[] vals = cn.getRGBA();

		val = MathUtil.r3(vals[0]);
		BasicFactory.put(jCol, "r", val);

		val = MathUtil.r3(vals[1]);
		BasicFactory.put(jCol, "g", val);

		val = MathUtil.r3(vals[2]);
		BasicFactory.put(jCol, "b", val);

		if (vals[3] < 0.9995) {
			val = MathUtil.r3(vals[3]);
			BasicFactory.put(jCol, "a", val);
		}

		return jCol;
	}

	// Serialize a (in-mem) paint to JSON
	// Keys: type, cx, cy, r, x1, y1, x2, y2, colors
	//
	// colors json objects are made up of these keys: offset, color (color value is a color object)
	public static JSONObject serializePaint(GradientPaintInfo pt) {
		Number val = null;

		if (pt == null)
			return null;
		if (pt.getSolid() != null)
			return serializeColor(pt.getSolid());

		JSONObject jPt = BasicFactory.createJSONObject();

		// determine type
		if (pt.getType() == GradientType.radial) {
			BasicFactory.put(jPt, "type", "radial");

			val = MathUtil.r3(pt.getCx());
			BasicFactory.put(jPt, "cx", val);

			val = MathUtil.r3(pt.getCy());
			BasicFactory.put(jPt, "cy", val);

			val = MathUtil.r3(pt.getCr());
			BasicFactory.put(jPt, "r", val);
		} else {
			BasicFactory.put(jPt, "type", "linear");

			val = MathUtil.r3(pt.getX1());
			BasicFactory.put(jPt, "x1", val);

			val = MathUtil.r3(pt.getY1());
			BasicFactory.put(jPt, "y1", val);

			val = MathUtil.r3(pt.getX2());
			BasicFactory.put(jPt, "x2", val);

			val = MathUtil.r3(pt.getY2());
			BasicFactory.put(jPt, "y2", val);
		}

		// process colors list
		int len = 0;
		float[] offsets = pt.getOffsets();
		ColorNew[] cols = pt.getColors();

		JSONArray jColors = BasicFactory.createJSONArray();
		JSONObject jC = null;

		// Offsets and colors are parallel arrays; colors must have at least as many entries as
		// offsets, or indexing fails.
		len = offsets.length;
		for (int i = 0; i < len; i++) {
			jC = BasicFactory.createJSONObject();

			val = MathUtil.r3(offsets[i]);
			BasicFactory.put(jC, "offset", val);

			BasicFactory.put(jC, "color", serializeColor(cols[i]));

			BasicFactory.add(jColors, jC);
		}

		BasicFactory.put(jPt, "colors", jColors);

		return jPt;
	}

	// Serialize a (in-memory) stroke to JSON
	// A stroke object is defined by these keys: width, style, join, cap, color
	//
	// Note that the width is only kept when it is not the default, the other keys only when set.
	public static JSONObject serializeStroke(Stroke st) {
		Number val = null;

		if (st == null)
			return null;

		JSONObject jObj = BasicFactory.createJSONObject();

		// save the value of the width (one of the primary stroke attribute)
		val = MathUtil.r3(st.getWidth());
		if (val.doubleValue() != 1.0)
			BasicFactory.put(jObj, "width", val);

		String valStr = null;
		valStr = st.getDashing();
		if (valStr != null) {
			BasicFactory.put(jObj, "style", valStr);
		}

		Object join = st.getJoin();
		if (join != null) {
			BasicFactory.put(jObj, "join", join);
		}

		valStr = st.getCap();
		if (valStr != null) {
			BasicFactory.put(jObj, "cap", valStr);
		}

		ColorNew colVal = st.getColor();
		if (colVal != null) {
			JSONObject jCol = FoundationJSONSerializer.serializeColor(colVal);
			BasicFactory.put(jObj, "color", jCol);
		}

		return jObj;
	}

	// Serialize a (in-memory) render effect model to JSON
	public static JSONObject serializeRenderEffects(RenderEffects src) {
		if (src == null) 
			return null;
		// When neither effect is present the whole object is null, never empty.
		if (src.getGlow() == null && src.getShadow() == null) 
			return null;

		JSONObject dst = BasicFactory.createJSONObject();
		
		JSONObject ef = serializeRenderEffect(src.getGlow(), false);
		if (ef != null) 
			BasicFactory.put(dst, "glow", ef);
		
		ef = serializeRenderEffect(src.getShadow(), true);
		if (ef != null) 
			BasicFactory.put(dst, "shadow", ef);

		return dst;
	}

	/**
	 * The shadow flag adds the dx and dy offsets; a glow carries only its color and stdDev.
	 */
	private static JSONObject serializeRenderEffect(RenderEffect src, boolean shadow) {
		if (src == null)
			return null;
	
		JSONObject dst = BasicFactory.createJSONObject();

		ColorNew col = src.getColor();
		if (col != null) {
			JSONObject jCol = FoundationJSONSerializer.serializeColor(col);
			BasicFactory.put(dst, "color", jCol);
		}

		BasicFactory.put(dst, "stdDev", src.getStdDev());

		if (shadow) {
			BasicFactory.put(dst, "dx", src.getDX());
			BasicFactory.put(dst, "dy", src.getDY());
		}

		return dst;
	}
}
