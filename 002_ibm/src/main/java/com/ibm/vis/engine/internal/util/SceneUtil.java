/*
 * Computes axis-aligned bounding rectangles for JSON scene nodes and the size of a whole scene.
 * getBounds picks the node's "shape" entry, or the node itself when there is none. getShapeBounds
 * then dispatches on the shape's "type" to a helper that fills missing coordinates with fixed
 * defaults, and widens the result for the node's stroke. getSize, the only instance method, takes
 * the first scene entry's shape extent and scales it by the first entry's transform from
 * getBackTransform.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.CoreJSONSerializer;

@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
@Deprecated
public class SceneUtil {
	private final static String ELLIPSE_NAME = "ellipse";
	private final static String IMAGE_NAME = "image";
	private final static String ASCENT = "ascent";
	private final static String ALIGN = "align";
	private final static String FONT = "font";
	private final static String TRANSFORM = "transform";
	private final static String X = "x";
	private final static String Y = "y";
	private final static String R = "r";
	private final static String X1 = "x1";
	private final static String X2 = "x2";
	private final static String Y1 = "y1";
	private final static String Y2 = "y2";
	private final static String RX = "rx";
	private final static String RY = "ry";
	private final static String CX = "cx";
	private final static String CY = "cy";
	@SuppressWarnings("unused")
	private final static String DX = "dx";
	@SuppressWarnings("unused")
	private final static String DY = "dy";

	/**
	 * The scene array given at construction; getSize reads only its first entry, both for the
	 * shape and for the transform.
	 */
	private final JSONArray scene;
	public SceneUtil(JSONArray scene) {
		this.scene = scene;
	}

	/**
	 * useful method for getting size of the scene for things like setting the scroll size when panning while dragging
	 * 
	 */
	public Dim getSize(){
		Dim size = null;
		Rect b = Shape.toRect((JSONObject)BasicFactory.getItem(BasicFactory.getArrayItem(scene, 0), "shape"));
		size = b.getExtent();
		//make sure we respect the scene scaling and rotation if any 
		Affine t = getBackTransform(scene);
		// Only the diagonal terms m00 and m11 are applied, as absolute values so that a mirrored
		// axis still gives a positive size: an extent of 200 by 100 with m00 = -2 and m11 = 0.5
		// gives 400 by 50.
		size = new Dim(size.getWidth()*Math.abs(t.m00), size.getHeight()*Math.abs(t.m11));
		return size;
	}

	/**
	 * Obtain the scene node bounds.
	 */
	public static Rect getBounds(JSONObject node) {
		// A null node yields a null shape, so getShapeBounds returns null. A node without a
		// "shape" entry is read as its own shape, with its x, y, width and height used directly.
		JSONObject shape = node == null ? null : (JSONObject)BasicFactory.getItem(node, "shape");
		if (shape == null) shape = node;
		return getShapeBounds(node, shape);
	}

	private static Rect getShapeBounds(JSONObject node, JSONObject shape) {
		Rect b = null;
		if (shape != null) {
			String type = (String)BasicFactory.getItem(shape, "type");
			// With no type, or with a type matched by none of the branches below, the shape needs
			// all of x, y, width and height or it gets no bounds.
			if (type == null) {
				b = getDefaultBounds(shape);
			} else if (type.startsWith("rect")) {
				b = getRectBounds(shape);
			} else if (IMAGE_NAME.equals(type)) {
				b = getImageBounds(shape);
			} else if ("circle".equals(type)) {
				b = getCircleBounds(shape);
			} else if (ELLIPSE_NAME.equals(type)) {
				b = getEllipseBounds(shape);
			} else if ("line".equals(type)) {
				b = getLineBounds(shape);
			} else if ("text".equals(type)) {
				// Text takes its ascent from the node's font, not from the shape.
				b = getTextBounds(shape, (JSONObject)BasicFactory.getItem(node, FONT));
			} else {
				b = getDefaultBounds(shape);
			}
		}
		// NOTE: not supporting path at this time so don't process it here as we
		// would for type line
		if (node != null) {
			// The stroke widens only bounds that exist. A stroke without a width, or one that
			// UnitConverter turns into null, counts as width 1. Half the width goes to expand, so
			// a width of 4 gives expand(2.0).
			JSONObject stroke = (JSONObject)BasicFactory.getItem(node, "stroke");
			if (stroke != null && b != null) {
				Number width = null;
				Object width0 = BasicFactory.getItem(stroke, "width");
				if (width0 != null) width = UnitConverter.convertLength(width0, null,null);
				if (width == null) width = 1.0;
				b = (Rect) b.expand(width.doubleValue()/2.0);
			}
		}
		return b;
	}

	private static Rect getTextBounds(JSONObject shape,  JSONObject font) {
		Number x = (Number)BasicFactory.getItem(shape,X);
		Number y = (Number)BasicFactory.getItem(shape,Y);
		Number width = (Number)BasicFactory.getItem(shape,"width");
		Number height = (Number)BasicFactory.getItem(shape,"height");
		String align = (String)BasicFactory.getItem(shape,ALIGN);
		// Text without a font, ascent, width or height has no bounds. A missing x or y defaults to
		// 0, and a missing align to "start".
		if (font == null) return null;
		Number ascent = (Number)BasicFactory.getItem(font,ASCENT);
		if (ascent == null) {
			return null;
		}
		if (width == null) return null;
		if (height == null) return null;
		if (x == null) x = 0.0;
		if (y == null) y = 0.0;
		if (align == null) align = "start";
		// The top edge is y minus the ascent, with y as the baseline. Align then shifts the left
		// edge: with x = 50 and width 40, "middle" gives 30, "end" gives 10, and "start" or any
		// other value keeps 50.
		Rect b = new Rect(x.doubleValue(), y.doubleValue() - ascent.doubleValue(), width.doubleValue(), height.doubleValue());
		if ("middle".equals(align)) {
			b.setX(b.getX() - b.getWidth()/2.0);
		} else if ("end".equals(align)) {
			b.setX(b.getX() - b.getWidth());
		} else if ("start".equals(align)) {
			b.setX(x.doubleValue());
		}
		return b;
	}

	private static Rect getLineBounds(JSONObject shape) {
		Number x1 = (Number)BasicFactory.getItem(shape,X1);
		Number y1 = (Number)BasicFactory.getItem(shape,Y1);
		Number x2 = (Number)BasicFactory.getItem(shape,X2);
		Number y2 = (Number)BasicFactory.getItem(shape,Y2);
		double ix1;
		if (x1 == null) {
			ix1 = 0.0;
		} else {
			ix1 = x1.doubleValue();
		}
		double iy1;
		if (y1 == null) {
			iy1 = 0.0;
		} else {
			iy1 = y1.doubleValue();
		}
		double ix2;
		if (x2 == null) {
			ix2 = 100.0;
		} else {
			ix2 = x2.doubleValue();
		}
		double iy2;
		if (y2 == null) {
			iy2 = 100.0;
		} else {
			iy2 = y2.doubleValue();
		}
		// Missing endpoints default to (0,0) and (100,100). Min and abs make the box independent
		// of direction, so x1 = 80 and x2 = 20 give x 20 and width 60.
		return new Rect(Math.min(ix1,ix2), Math.min(iy1,iy2), Math.abs(ix2-ix1), Math.abs(iy2-iy1));
	}

	private static Rect getEllipseBounds(JSONObject shape) {
		Number cx = (Number)BasicFactory.getItem(shape,CX);
		Number cy = (Number)BasicFactory.getItem(shape,CY);
		Number rx = (Number)BasicFactory.getItem(shape,RX);
		Number ry = (Number)BasicFactory.getItem(shape,RY);
		if (cx == null) cx = 0.0;
		if (cy == null) cy = 0.0;
		if (rx == null) rx = 200.0;
		if (ry == null) ry = 100.0;
		// An ellipse with no fields set gives the rectangle -200, -100, 400, 200 around the
		// origin.
		return new Rect(cx.doubleValue()-rx.doubleValue(), cy.doubleValue()-ry.doubleValue(), rx.doubleValue()*2.0, ry.doubleValue()*2.0);
	}

	private static Rect getCircleBounds(JSONObject shape) {
		Number cx = (Number)BasicFactory.getItem(shape,CX);
		Number cy = (Number)BasicFactory.getItem(shape,CY);
		Number r = (Number)BasicFactory.getItem(shape,R);
		if (cx == null) cx = 0.0;
		if (cy == null) cy = 0.0;
		if (r == null) r = 100.0;
		// The default radius 100 gives the rectangle -100, -100, 200, 200 when nothing is set.
		return new Rect(cx.doubleValue()-r.doubleValue(), cy.doubleValue()-r.doubleValue(), r.doubleValue()*2.0, r.doubleValue()*2.0);
	}

	private static Rect getImageBounds(JSONObject shape) {
		Number x = (Number)BasicFactory.getItem(shape,X);
		Number y = (Number)BasicFactory.getItem(shape,Y);
		Number width = (Number)BasicFactory.getItem(shape,"width");
		Number height = (Number)BasicFactory.getItem(shape,"height");
		// Unlike rectangles, a missing image size defaults to zero, not 100.
		if (width == null) width = 0.0;
		if (height == null) height = 0.0;
		if (x == null) x = 0.0;
		if (y == null) y = 0.0;
		return new Rect(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
	}

	private static Rect getRectBounds(JSONObject shape) {
		Number x = (Number)BasicFactory.getItem(shape,X);
		Number y = (Number)BasicFactory.getItem(shape,Y);
		Number width = (Number)BasicFactory.getItem(shape,"width");
		Number height = (Number)BasicFactory.getItem(shape,"height");
		if (width == null) width = 100.0;
		if (height == null) height = 100.0;
		if (x == null) x = 0.0;
		if (y == null) y = 0.0;
		return new Rect(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
	}

	public static Rect getDefaultBounds(JSONObject shape) {
		if (shape == null) return null;
		Rect b = null;
		Number x = (Number)BasicFactory.getItem(shape,X);
		Number y = (Number)BasicFactory.getItem(shape,Y);
		Number width = (Number)BasicFactory.getItem(shape,"width");
		Number height = (Number)BasicFactory.getItem(shape,"height");
		// Unlike the per-type helpers there are no defaults here: one missing field means no
		// bounds.
		if (width == null || height == null || x == null || y == null ) {
			return null;
		}
		b = new Rect(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
		return b;
	}

	public static Affine getBackTransform(JSONArray data) {
		Affine back = null;
		// A null or empty array has no transform and returns null; otherwise only the first
		// entry's "transform" is read.
		if (data == null || BasicFactory.size(data) == 0) {
			return null;
		}
		JSONObject jsonback = (JSONObject)BasicFactory.getItem(BasicFactory.getArrayItem(data, 0),TRANSFORM);
		back = CoreJSONSerializer.deserializeAffineNonNull(jsonback);
		return back;
	}
}
