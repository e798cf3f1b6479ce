/*
 * Four-sided margin used to shrink or grow rectangles. Static factories build insets from style
 * padding and stroke specs through UnitConverter, using widths for left and right and heights for
 * top and bottom, and makeForStyle adds the padding and stroke parts together. The Rect helpers
 * then apply the result inward or outward.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.PaddingSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n"
       + "\r\n"
       + "Licensed Materials - Property of IBM\r\n"
       + "\r\n"
       + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
       + "\r\n"
       + "(C) Copyright IBM Corp. 2011,2014\r\n"
       + "\r\n"
       + "US Government Users Restricted Rights - Use, duplication or\r\n"
       + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
       + "\r\n")
public class Insets {

	/**
	 * Shared zero instance returned by several factories and compared by identity in insetRectBy
	 * and expandRectBy, so its public fields must stay zero.
	 */
	public static final Insets NONE = new Insets(0, 0, 0, 0);

	public double top;

	public double left;

	public double bottom;

	public double right;

	public static Insets makeForStylePadding(Object obj, Dim size, Dim parentDim) {
		if (obj == null)
			return NONE;
		// A single value applies to all four sides but is converted twice, so a relative length
		// can give different horizontal and vertical amounts.
		if (BasicFactory.isNumber(obj) || BasicFactory.isString(obj)) {
			// padding: 10 or padding:"10"
			Double padding = UnitConverter.convertLength(obj, size.getWidth(), parentDim.getWidth());
			Double paddingHeight = UnitConverter.convertLength(obj, size.getHeight(), parentDim.getHeight());
			return makeInsets(paddingHeight, padding, paddingHeight, padding);
		} else if (obj instanceof PaddingSpec) {
			// padding: {top:, left:, bottom:, right:}
			PaddingSpec padding = (PaddingSpec) obj;
			return makeInsets(UnitConverter.convertLength(padding.top, size.getHeight(), parentDim.getHeight()), UnitConverter
					.convertLength(padding.left, size.getWidth(), parentDim.getWidth()), UnitConverter.convertLength(padding.bottom,
					size.getHeight(), parentDim.getHeight()), UnitConverter.convertLength(padding.right, size.getWidth(),
					parentDim.getWidth()));
		}
		return NONE;
	}

	/**
	 * A null conversion becomes 0 on that side only.
	 */
	private static Insets makeInsets(Double top, Double left, Double bottom, Double right) {
		return new Insets(top == null ? 0 : top, left == null ? 0 : left, bottom == null ? 0 : bottom, right == null ? 0 : right);
	}

	public Insets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public double getHorizontal() {
		return left + right;
	}

	public double getVertical() {
		return top + bottom;
	}

	public Rect insetRect(Rect rect) {
		return new Rect(rect.getX() + left, rect.getY() + top, rect.getWidth() - left - right, rect.getHeight() - top - bottom);
	}

	public Rect insetRectFromDimension(Dim areaDim) {
		return new Rect(left, top, areaDim.getWidth() - getHorizontal(), areaDim.getHeight() - getVertical());
	}

	/**
	 * Stroke width is converted against heights only, and a width that fails to convert counts as
	 * 1. With "inside" the full width goes on each side; any other location, including null, uses
	 * half, so width 4 gives 2. An outline with no stroke width gives 0.5.
	 */
	public static Insets makeForStyleStroke(StrokeSpec strokeSpec, Object outLine, Dim styleSize, Dim parentDim, String location) {
		if (strokeSpec != null && strokeSpec.width != null) {
			Double strokeWidth = UnitConverter.convertLength(strokeSpec.width, styleSize.getHeight(), parentDim.getHeight());
			if (strokeWidth == null) {
				strokeWidth = 1d;
			}
			if ("inside".equals(location)) {
				return new Insets(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
			} else {
				return new Insets(strokeWidth / 2d, strokeWidth / 2d, strokeWidth / 2d, strokeWidth / 2d);
			}
		} else if (outLine != null) {
			return new Insets(0.5, 0.5, 0.5, 0.5);
		}
		return NONE;
	}

	public Rect expandRect(Rect rect) {
		return new Rect(rect.getX() - left, rect.getY() - top, rect.getWidth() + getHorizontal(), rect.getHeight()
				+ getVertical());
	}

	/**
	 * Unlike insetRect, this returns the same Rect instance when this is NONE.
	 */
	public Rect insetRectBy(Rect bndBox) {
		if (this == NONE) {
			return bndBox;
		}
		return new Rect(bndBox.getX() + left, bndBox.getY() + top, bndBox.getWidth() - getHorizontal(), bndBox.getHeight()
				- getVertical());
	}

	public Rect expandRectBy(Rect bounds) {
		if (this == NONE) {
			return bounds;
		}
		return new Rect(bounds.getX() - left, bounds.getY() - top, bounds.getWidth() + getHorizontal(), bounds.getHeight()
				+ getVertical());
	}

	/**
	 * shapeDim serves as both size and parent, and the null location means the stroke adds half
	 * its width. Padding 10 plus stroke width 2 gives 11 on each side.
	 */
	public static Insets makeForStyle(StyleSpec styleSpec, Dim shapeDim) {
		Insets styleInsets = makeForStylePadding(styleSpec.padding, shapeDim, shapeDim);
		Insets strokeInset = makeForStyleStroke(styleSpec.stroke, styleSpec.outline, shapeDim, shapeDim, null);
		return Insets.combine(styleInsets, strokeInset);
	}

	public static Insets combine(Insets insets1, Insets insets2) {
		Insets combinedInsets = new Insets(insets1.top + insets2.top, insets1.left + insets2.left, insets1.bottom + insets2.bottom,
				insets1.right + insets2.right);
		return combinedInsets;
	}

	public static Insets makeUniform(double num) {
		return new Insets(num, num, num, num);
	}

}
