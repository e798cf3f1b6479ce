/*
 * Holds a text mark's description and also serves as its own transform info, so getTransformInfo
 * returns the same object. makeImpl builds one from any TextInfo by folding the anchor and
 * horizontal alignment into a translation affine, which leaves a centred text at the origin.
 * makeFromInterpolated then produces per-frame copies that swap in an interpolated font, size and
 * affine while keeping the text, alignments, anchor and ascent.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.FontInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TextInfoImpl implements TextInfo, TransformInfo {
	protected static final String MIDDLE = "middle";
	private String text;
	private Font font;
	private String textAlign;
	private String textVAlign;
	private Point anchor;
	private Dim size;
	private Affine affine;
	private Double ascent;
	
	// Built lazily by getNonTransformedBounds; size never changes after construction, so the
	// cached value stays valid.
	private Rect bounds;
	
	private TextInfoImpl (String text, Font font, String textAlign, String textVAlign, Point anchor, Dim size, Double ascent, Affine affine) {
		this.text = text;
		this.font = font;
		this.textAlign = textAlign;
		this.textVAlign = textVAlign;
		this.anchor = anchor;
		this.size = size;
		this.ascent = ascent;
		this.affine = affine;
	}

	@Override
	public final Rect getNonTransformedBounds() {
		if (bounds == null) {
			// Centred on the origin: a 40 by 10 size gives a rectangle at (-20, -5) with width 40
			// and height 10.
			bounds = new Rect (size.getWidth()/-2, size.getHeight()/-2, size.getWidth(), size.getHeight());
		}
		return bounds;
	}

	public final TransformInfo getTransformInfo () {
		return this;
	}

	@Override
	public final Affine getAffine() {
		return affine;
	}
	
	@Override
	public final String getText() {
		return text;
	}

	@Override
	public final FontInfo getFont() {
		return font;
	}

	@Override
	public final String getTextAlign() {
		return textAlign;
	}

	@Override
	public final String getTextVAlign() {
		return textVAlign;
	}

	@Override
	public final Point getAnchorPoint() {
		return anchor;
	}

	@Override
	public final Dim getTextSize() {
		return size;
	}

	@Override
	public final Double requiredPreciseAscent() {
		return ascent;
	}
	
	//MARK: Generators
	public static TextInfoImpl makeFromInterpolated (
		TextInfoImpl nonInterpolated, Font font, Dim size, Affine affine) {
		return new TextInfoImpl (
			nonInterpolated.text,
			font,
			nonInterpolated.textAlign,
			nonInterpolated.textVAlign,
			nonInterpolated.anchor,
			size,
			nonInterpolated.ascent,
			affine
		);
	}
	
	public static TextInfoImpl makeImpl (TextInfo textInfo, Affine onMarkAffine) {
		if (null == textInfo) {
			return null;
		}

		Point p = textInfo.getAnchorPoint();
		double aX = p.getX();
		double aY = p.getY();
		
		//Cancel out the textAnchor to fix that the optimized interpolation cannot cope with it.
		String align = textInfo.getTextAlign();
		Dim size = textInfo.getTextSize();
		// Any alignment other than middle, null included, becomes middle by moving the anchor half
		// the width: end shifts it left and every other value shifts it right. Anchor (100, 50),
		// width 40 and end give aX = 80.
		if (false == MIDDLE.equals(align)) {
			double halfWidth = size.getWidth()/2.0;
			aX = "end".equals(align) ? aX - halfWidth : aX + halfWidth;
		}
		
		Affine marksOnTextAffine = Affine.makeTransform (aX, aY);
		
		// The text translation goes on the right of onMarkAffine in the product; a null mark
		// affine leaves just the translation.
		Affine way = onMarkAffine == null ?
			marksOnTextAffine :
			onMarkAffine.multiply (marksOnTextAffine);
		
		// The anchor becomes (0, 0) because its position now lives in the affine.
		return new TextInfoImpl (
			textInfo.getText(), 
			(Font)textInfo.getFont(), 
			MIDDLE, //Cancel out the textAnchor to fix that the optimized interpolation cannot cope with it.
			textInfo.getTextVAlign(), 
			new Point(0,0), 
			size, 
			textInfo.requiredPreciseAscent(), 
			way
		);
	}
}
