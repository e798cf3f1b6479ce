/*
 * Turns a scene into its horizontal mirror image across a given width by editing the JSON in
 * place. Each top-level item's transform is flipped: its x offset is measured back from the width
 * and its x scale is negated. The walk then descends depth-first through children. Each text shape
 * it meets has its alignment swapped, its own x scale and skew negated, and its x negated, so the
 * text is repositioned but not reversed. A missing transform is created on the item before any
 * value is written.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

/**
 * Iterates over a scene and makes the transforms to produce a mirror image.
 */
@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2011, 2012\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
public class MirrorScene {
	/**
	 * Mirror width: a top-level offset dx becomes width minus dx.
	 */
	final private double width;
	
	public MirrorScene(double width) {
		this.width = width;
	}

	public void process(JSONArray sceneRoot) {
		// Text fixing also covers the top-level item itself when its shape is text.
		for (Object top : sceneRoot) {
			applyTopLevelMirrorTransform(top);
			reverseChildTextItems(top);
		}
	}

	private void applyTopLevelMirrorTransform(Object top) {
		JSONObject transform = getShapeTransform(top);
		// With width 500, a dx of 120 becomes 380.0 and a missing dx becomes 500.0, both passed
		// through MathUtil.r3.
		Number dx = (Number) BasicFactory.getItem(transform, "dx");
		if (null == dx) {
			BasicFactory.put(transform, "dx", MathUtil.r3(width));
		} else {
			BasicFactory.put(transform, "dx", MathUtil.r3(width - dx.doubleValue()));	
		}
		// A missing or non-numeric xx counts as 1, so it becomes -1.0; an xx of 2 becomes -2.0.
		Object xx = BasicFactory.getItem(transform, "xx");
		Number xxnum = 1;
		if (null != xx && BasicFactory.isNumber(xx)) {
			xxnum = (Number) xx;
		}
		BasicFactory.put(transform, "xx", -1.0 * xxnum.doubleValue());
	}

	private void reverseChildTextItems(Object top) {
		// Children are handled before this item's own shape.
		JSONArray children = (JSONArray) BasicFactory.getItem(top, "children");
		if (null != children) {
			int childCount = BasicFactory.size(children);
			for (int i = 0; i < childCount; i++) {
				reverseChildTextItems(BasicFactory.getArrayItem(children, i));
			}
		}
		JSONObject shape = (JSONObject) BasicFactory.getItem(top, "shape");
		if ("text".equals(BasicFactory.getItem(shape, "type"))) {
			Object align = BasicFactory.getItem(shape, "align");
			// "end" becomes "start", while "start" or a missing align becomes "end".
			if ("end".equals(align)) {
				BasicFactory.put(shape, "align", "start");
			} 
			else if (!"middle".equals(align)) {
				// middle-aligned text keeps its alignment
				BasicFactory.put(shape, "align", "end");
			}
			applyTextMirrorTransform(top);
			// The shape needs a numeric x; 15 becomes -15.0.
			BasicFactory.put(shape, "x", -((Number)BasicFactory.getItem(shape, "x")).doubleValue());
		}
	}

	private void applyTextMirrorTransform(Object top) {
		JSONObject transform = getShapeTransform(top);
		// For top-level text, the xx already set to -1.0 flips back to 1.0; yx is negated only
		// when present.
		Number xx = (Number) BasicFactory.getItem(transform, "xx");
		xx = (null == xx) ? 1 : xx;
		BasicFactory.put(transform, "xx", -1.0 * xx.doubleValue());
		Number yx = (Number) BasicFactory.getItem(transform, "yx");
		if (null != yx) {
			BasicFactory.put(transform, "yx", -1.0 * yx.doubleValue());
		}
	}

	private JSONObject getShapeTransform(Object top) {
		// A new empty transform is stored on the item, so writes made through the returned object
		// land in the scene.
		JSONObject transform = (JSONObject) BasicFactory.getItem(top, "transform");
		if (null == transform) {
			transform = BasicFactory.createJSONObject();
			BasicFactory.put(top, "transform", transform);
		}
		return transform;
	}
}
