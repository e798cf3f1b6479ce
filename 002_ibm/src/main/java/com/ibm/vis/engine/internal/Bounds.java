/*
 * Turns a bounds spec of left, right, top, bottom, width and height values, in any length unit the
 * UnitConverter accepts, into a concrete Rect. getRect works against a canvas size: it first
 * checks every set value, then settles each axis from whichever edges and extent are present,
 * centering when only an extent is given and swapping reversed edges with a warning.
 * getRectWithinParent instead places the rect relative to a parent Rect, with right and bottom
 * measured from the parent's far edges and optional centering. Values that cannot be resolved are
 * logged as warnings.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.spec.internal.BoundsSpec;

import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
public class Bounds  {

	public static final String BOUNDS_HEIGHT = "height";
	public static final String BOUNDS_WIDTH = "width";
	public static final String BOUNDS_TOP = "top";
	public static final String BOUNDS_BOTTOM = "bottom";
	public static final String BOUNDS_LEFT = "left";
	public static final String BOUNDS_RIGHT = "right";

	private final LoggerImpl logger;
	private final BoundsSpec spec;
	public Bounds(BoundsSpec spec, LoggerImpl logger) {
	    this.logger = logger;
	    this.spec = spec;
	}

	public Rect getRect(Dim canvasLen){

		// A single set but unresolvable value makes the whole result null; unset values always
		// pass.
		if (!validValue(BOUNDS_LEFT, canvasLen.getWidth(), true) ||
			!validValue(BOUNDS_RIGHT, canvasLen.getWidth(), true) ||
			!validValue(BOUNDS_WIDTH, canvasLen.getWidth(), false) ||
			!validValue(BOUNDS_TOP, canvasLen.getHeight(), true) ||
			!validValue(BOUNDS_BOTTOM, canvasLen.getHeight(), true) ||
			!validValue(BOUNDS_HEIGHT, canvasLen.getHeight(), false))
			return null;

		// Left and right resolve as positions, so a negative value counts back from the canvas
		// width; width resolves as an extent.
		Double left = getBoundsLocation(BOUNDS_LEFT, canvasLen.getWidth(), true);
		Double right = getBoundsLocation(BOUNDS_RIGHT, canvasLen.getWidth(), true);
		Double width = getBoundsLocation(BOUNDS_WIDTH, canvasLen.getWidth(), false);

		// Because the checks above passed, a null here can only mean the key is unset.
		if (left == null && getValue(BOUNDS_LEFT) == null) {

			if (width == null && getValue(BOUNDS_WIDTH) == null) {
				left = 0.0;
				if (right == null) {
					right = canvasLen.getWidth();
				}
			}
			else if (right == null  && getValue(BOUNDS_RIGHT) == null) {
				// Only width is set, so the span is centred: canvas 800, width 200 gives left 300
				// and right 500.
				left = (canvasLen.getWidth() - width)/2.0;
				right = left + width;
			}
			else {
				// Right and width are set: right 700 with width 200 gives left 500.
				left = right - width;
			}
		}
		else {
			// Left is set. When right is also set, width is ignored even if present.
			if (right == null  && getValue(BOUNDS_RIGHT) == null) {
				if (width == null && getValue(BOUNDS_WIDTH) == null)
					right = canvasLen.getWidth();
				else
					right = left + width;
			}
		}

		// Reversed edges are swapped so the Rect width is never negative.
		if (left != null && right != null && left > right) {
			logOutOfOrder(BOUNDS_LEFT, BOUNDS_RIGHT);
			double temp = left;
			left = right;
			right = temp;
		}

		Double top = getBoundsLocation(BOUNDS_TOP, canvasLen.getHeight(), true);
		Double bottom = getBoundsLocation(BOUNDS_BOTTOM, canvasLen.getHeight(), true);
		Double height = getBoundsLocation(BOUNDS_HEIGHT, canvasLen.getHeight(), false);

		if (top == null && getValue(BOUNDS_TOP) == null) {

			if (height == null && getValue(BOUNDS_HEIGHT) == null) {
				top = 0.0;
				if (bottom == null) {
					bottom = canvasLen.getHeight();
				}
			}
			else if (bottom == null && getValue(BOUNDS_BOTTOM) == null) {
				top = (canvasLen.getHeight() - height)/2.0;
				bottom = top + height;
			}
			else {
				top = bottom - height;
			}
		}
		else {
			if (bottom == null  && getValue(BOUNDS_BOTTOM) == null) {
				if (height == null)
					bottom = canvasLen.getHeight();
				else
					bottom = top + height;

			}
		}

		if (top != null && bottom != null && top > bottom) {
			logOutOfOrder(BOUNDS_TOP, BOUNDS_BOTTOM);
			double temp = top;
			top = bottom;
			bottom = temp;
		}
		// Rect takes origin then size, so the extents come from the settled edges.
		return new Rect(left, top, right - left, bottom - top);
	}

	/**
	 * Returns a pixel value or null. Positive sizes pass through. A zero written as negative means
	 * the far edge for a position and is rejected for an extent. A negative position counts back
	 * from parent (parent 800, -100 gives 700), and a negative extent is rejected. Rejections log
	 * a warning, but a null conversion returns null without logging.
	 */
	private Double getBoundsLocation(String key, double parent, boolean isPos){

		Object value = getValue(key);
		if (value != null){
			Double size = UnitConverter.convertLength(value, parent, parent);
			if (size != null){
				if (size == 0.0){
					boolean isNegative = UnitConverter.isNegativeLength(value);
					if (isNegative){
						if (isPos)
							return parent;
					}
					else
						return size;
				}
				else if (size > 0.0){
					return size;
				}
				else {
					if (isPos)
						return parent + size;
				}
				// Value cannot be resolved: log badBoundsValue
				logBadValue(key, value);
				return null;
			}	
		}
		return null;
	}

	private boolean validValue(String key, double parent, boolean isPos){

		// Unset keys count as valid. Set keys are valid only if they resolve, and a failure logs
		// its warning here.
		return (getValue(key) == null) ? true : (getBoundsLocation(key, parent, isPos) != null);
	}

	/**
	 * With no spec every key reads as unset, as does any unknown key.
	 */
	public Object getValue (String key) {
		if (spec == null){
			return null;
		}
		if (key.equals(BOUNDS_WIDTH))
			return spec.width;
		else if (key.equals(BOUNDS_TOP))
			return spec.top;
		else if (key.equals(BOUNDS_LEFT))
			return spec.left;
		else if (key.equals(BOUNDS_HEIGHT))
			return spec.height;
		else if (key.equals(BOUNDS_RIGHT))
			return spec.right;
		else if (key.equals(BOUNDS_BOTTOM))
			return spec.bottom;
		return null;
	}

	private void logBadValue(String key, Object value){
		HashMap<String,Object> replacements = new HashMap<String, Object>();
		replacements.put("key", key);
		replacements.put("value", value);
		// The message key badBoundsValue is filled in from the key and value replacements.
		logger.logParam(LogLevel.Warning, LogComponent.CommonGrammar, "badBoundsValue", replacements);
	}

	private void logOutOfOrder(String obj1, String obj2){
		HashMap<String,Object> replacements = new HashMap<String, Object>();
		replacements.put("param1", obj1);
		replacements.put("param2", obj2);
		logger.logParam(LogLevel.Warning, LogComponent.CommonGrammar, "reversedBoundsValues", replacements);
	}

	/**
	 * Unlike getBoundsLocation, negative results are returned unchanged. Only a failed conversion
	 * logs and yields the fallback.
	 */
	private double convertOrDefault(String key, Object value, double parent, double fallback) {
		Double size = UnitConverter.convertLength(value, parent, parent);
		if (size == null) {
			logBadValue(key, value);
			return fallback;
		}
		return size;
	}
	
	//test if any of the positional fields used (top, bottom, right, left) are defined
	public boolean isDefinedPositionalBounds () {
		// With a zero parent, any set position that resolves gives a non-null value, including
		// negatives (0.0 plus the size).
		Double l = getBoundsLocation(BOUNDS_LEFT,0.0,true);
		Double r = getBoundsLocation(BOUNDS_RIGHT,0.0,true);
		Double t = getBoundsLocation(BOUNDS_TOP,0.0,true);
		Double b = getBoundsLocation(BOUNDS_BOTTOM,0.0,true);
		return (l != null || r != null ||t != null || b != null);
	}
	
	public Rect getRectWithinParent (Rect parentRect) {
		// Without a spec or parent there is nothing to apply, so the parent is returned as is.
		if (spec == null || parentRect == null) {
			return parentRect;
		}
		
		Object l = spec.left;
		Object t = spec.top;
		Object r = spec.right;
		Object b = spec.bottom;
		Object w = spec.width;
		Object h = spec.height;
		
		double width = parentRect.getWidth();
		if (w != null) {
			// An unresolvable width falls back to the full parent width.
			width = convertOrDefault(BOUNDS_WIDTH, w, parentRect.getWidth(), parentRect.getWidth());
		}
		
		double height = parentRect.getHeight();
		if(h != null) {
			height = convertOrDefault(BOUNDS_HEIGHT, h, parentRect.getHeight(), parentRect.getHeight());
		}
		
		double x = parentRect.getX();
		if (l != null) {
			// Left is an offset from the parent's x, with 0 used if it cannot be resolved.
			double left =  convertOrDefault(BOUNDS_LEFT, l, parentRect.getWidth(), 0.0);
			x = parentRect.getX() + left;
			// if no width is set, shrink the width by the left offset
			if (w == null) {
				// Parent width 800 with left 100 and no width gives width 700.
				width = width - left;
			}
		}
		
		double y = parentRect.getY();
		if (t !=  null) {
			double top =  convertOrDefault(BOUNDS_TOP, t, parentRect.getHeight(), 0.0);
			y = parentRect.getY() + top;
			if (h == null) {
				height = height - top; 
			}
		}
		
		
		double rightBound = parentRect.getX() + parentRect.getWidth();
		if (r != null) {
			double right = convertOrDefault(BOUNDS_RIGHT, r, parentRect.getWidth(), 0.0);
			// Right is added to the parent's right edge, so a negative value moves inward: parent
			// x 0, width 800, right -50 gives rightBound 750.
			rightBound = parentRect.getX() + parentRect.getWidth() + right;
			if (w == null) {
				// keeps x, width = rightBound - x
				width = rightBound - x;
			}
			else if (l == null) {
				// keeps width, x = right - width
				x = rightBound - width;
			}
		}
		double bottomBound = parentRect.getY() + parentRect.getHeight();
		if (b != null) {
			double bottom = convertOrDefault(BOUNDS_BOTTOM, b, parentRect.getHeight(), 0.0);
			bottomBound = parentRect.getY() + parentRect.getHeight() + bottom;
			// Vertical counterpart of the right-edge rule: height stretches to the bottom bound,
			// or y moves up when only height is set.
			if (h == null) {
				height = bottomBound - y;
			}
			else if (t == null){
				y = bottomBound - height;
			}
		}
				
		// Centering applies only on an axis where neither edge was given, and it uses the already
		// resolved width or height.
		if (spec.center != null && spec.center == true) {
			if (l == null && r == null) {
				// x = (parent - child)/2
				x = parentRect.getX() + (parentRect.getWidth() - width)/2.0;
			}
			if (t == null && b == null) {
				y = parentRect.getY() + (parentRect.getHeight() - height)/2.0;
			}
		}
		return new Rect(x,y,width,height);
	}
}
