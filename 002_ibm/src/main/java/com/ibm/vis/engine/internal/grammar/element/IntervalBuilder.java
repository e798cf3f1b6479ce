/*
 * Builds interval (bar-like) marks. makeShape converts a normalized position into a screen box on
 * the extent, and buildShape renders that box as a custom glyph, a rectangle or a named symbol.
 * Dimensions missing from the position fall back to the default size in size, placed by the
 * style's align and valign. A missing y end comes from the span origin that getOriginOfSpan
 * derives from the first scale. Boxes with negative height or width are mirrored and flagged
 * reversed, modifyShapeSpanClipBounds widens clip bounds to the scale span holding the origin, and
 * updateDefaultSize resets the default size.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme Ltd.\r\n" + 
		"\r\n" + 
		"Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Ltd. 2011, 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n" + 
		"\r\n")
class IntervalBuilder extends Builder {

	/**
	 * Set when the style gives an absolute width or size; buildShape then passes 2 rather than 3
	 * to setScaleDimensions.
	 */
	private final boolean fixedWidth;
	/**
	 * The constructor sets exactly one of symbolName and symbolDef. buildShape checks symbolDef
	 * first and otherwise calls symbolName.startsWith.
	 */
	private String symbolName;
	private CustomGlyphBuilder symbolDef;
	private final StyleSpec style; 
	/**
	 * Whether the span origin is clamped to the scale's output range, and additionally to 0..1
	 * when clip bounds are computed.
	 */
	private final boolean clipping;

	IntervalBuilder(VisContext visContext, Coordinates coords, Dim defaultMinSize, Dim defaultMaxSize, StyleSpec styleSpec, boolean isClipping) {
		super(visContext, coords, defaultMinSize);
		setSnap(StyleBuilder.getSnap(styleSpec));
		// size is the default box size, used wherever the position lacks a dimension;
		// updateDefaultSize replaces its parts later.
		this.size = defaultMaxSize;
		this.fixedWidth = isWidthAbsoluteSize(styleSpec);
		this.style = styleSpec;
		this.clipping = isClipping;
		if (styleSpec != null && styleSpec.symbol != null) {
			if (BasicFactory.isString(styleSpec.symbol)) {
				this.symbolName = (String)styleSpec.symbol;
			} else {
				// Any non-string symbol is cast to SymbolSpec and drawn through a custom glyph
				// builder.
				this.symbolName = null;
				this.symbolDef = new CustomGlyphBuilder((SymbolSpec)styleSpec.symbol, defaultMinSize, visContext);
			}
		} else {
			this.symbolName = "rect";
		}
	}

	private boolean isWidthAbsoluteSize(StyleSpec styleSpec) {
		return styleSpec != null && //spec is specified
				(UnitConverter.convertLength(styleSpec.width,null,null) != null //an absolute width is specified
				|| UnitConverter.convertLength(styleSpec.size,null,null) != null); //or absolute size is specified
	}
	
	@Override
	public Shape makeShapeInside(Rect grafRect, int rowId) {
		return ItemBuilder.makeRectangle(grafRect.getX(), grafRect.getY(), grafRect.getWidth(), grafRect.getHeight(), style );
	}

	@Override
	protected Shape makeAugmentedShape(GeoData customdata, int rowId) {
		Rect bounds = customdata.featureBounds(rowId, true);
		return ShapeFactory2.CreateRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}	

	@Override
	public Double getBase(Position pos) {
		// Returns the baseline's screen y. Without position dimensions it is the top of the
		// vertically centred default box. Otherwise it is the first scale's base, clamped to 0..1
		// and flipped: base 0.25 on height 200 gives 150.
		Double base = null;
		if(pos.length() == 0) {
			base = extent.getHeight()/2.0 - size.getHeight()/2.0;
		} else {
			double value = coords.scales[0].getBase();
			value = Math.max(0.0, Math.min(1.0, value));
			base = extent.getHeight()- value * extent.getHeight();
		}
		return base;
	}
	
	@Override
	protected Shape makeShape(Position pos, Integer index) {
		if (pos.XYUndefined()) return null;

		double boxTop = 0.0;
		double rectHeight = 0.0;
		String reversedFlag = null;
		//logic for vertical direction
		if( pos.length() == 0) {
			// With no y dimension, the default height is placed by valign; a valign other than
			// start, end or middle leaves boxTop at 0.
			if(style != null && style.valign != null && !"middle".equals(style.valign)) {
				if("start".equals(style.valign)) {
					boxTop = 0.0;
				} else if("end".equals(style.valign)) {
					boxTop = extent.getHeight() - size.getHeight();
				}
			} else {
				boxTop = extent.getHeight()/2.0 - size.getHeight()/2.0;
			}
			rectHeight = size.getHeight();
		} else if( pos.hasY2() ){
			// Both y ends given: the box spans Y2 down to Y. For example, height 100, Y 0.2 and Y2
			// 0.7 give top 30 and height 50.
			boxTop = extent.getHeight() - pos.Y2() * extent.getHeight();
			rectHeight = extent.getHeight() - pos.Y()* extent.getHeight() - boxTop;

		} else {	
			// With one y end, the other end is the span origin, or 0 (the bottom) when the
			// coordinates extend the chart to the axis zero point. With Y 0.6 and origin 0.25 on
			// height 100, top is 40 and height 35.
			double originPos = 0;
			if ( !coords.needsToExtendChartToIntersectTheAxisZeroPoint() ){ 
				originPos = getOriginOfSpan(pos, clipping);
			}
			boxTop = extent.getHeight() - pos.Y() * extent.getHeight();
			rectHeight = extent.getHeight() - originPos* extent.getHeight() - boxTop;

		}

		//the height can be negative if the origin value for the span is greater than the max value for the span
		// If the height is negative, we need to reverse/mirror it : t-beam by default puts its origin halfway.
		// Only do it for negative rectangles.
		if(rectHeight < 0 && !("t-beam".equals(symbolName))) {
			// For example, origin 0.8 and Y 0.3 on height 100 give top 70 and height -50, flipped
			// to top 20 and height 50. A t-beam keeps its negative height and gets no reversed
			// flag.
			boxTop = boxTop + rectHeight;
			rectHeight = -rectHeight;
			reversedFlag = "y";
		}

		double rectLeft = 0.0;
		double rectWidth = 0.0;
		// Fewer than two dimensions means no x value, so the default width is aligned within the
		// extent; an unrecognised align leaves rectLeft at 0.
		if( pos.length() < 2) {
			if(style != null && style.align != null && !"middle".equals(style.align)) {
				if("start".equals(style.align)) {
					rectLeft = 0.0;
				} else if("end".equals(style.align)) {
					rectLeft = extent.getWidth() - size.getWidth();
				}
			} else {
				rectLeft = extent.getWidth()/2.0 - size.getWidth()/2.0;
			}
			rectWidth = size.getWidth();
		} else if( pos.hasX2()){
			// Both x ends given: the box runs from X to X2, and is mirrored below if X2 lies left
			// of X.
			rectLeft = pos.X() *  extent.getWidth();
			rectWidth = pos.X2() *  extent.getWidth() - rectLeft;
		} else {
			// Only X is known: start ends the box at X, end begins it at X, and otherwise it is
			// centred. For example, X 0.5 on width 400 with default width 20 gives left 190.
			if(style != null && style.align != null && !"middle".equals(style.align)) {
				if("start".equals(style.align)) {
					rectLeft = pos.X() * extent.getWidth() - size.getWidth();
				} else if("end".equals(style.align)) {
					rectLeft = pos.X() * extent.getWidth();
				}
			} else {
				rectLeft = pos.X() * extent.getWidth() - size.getWidth()/2.0;
			}
			rectWidth = size.getWidth();
		}
		
		if(rectWidth < 0) {
			rectLeft = rectLeft + rectWidth;
			rectWidth = -rectWidth;
			// A box already mirrored vertically and now horizontally is flagged both.
			if ("y".equals(reversedFlag)) {
				reversedFlag = "both";
			} else {
				reversedFlag = "x";
			}
		}
		
		return buildShape(rectLeft, boxTop, rectWidth, rectHeight, reversedFlag);
		
	}

	/**
	 * Named symbols and custom glyphs are placed by the box centre, while rectangles use the
	 * corner. The reversed flag is null unless makeShape mirrored the box.
	 */
	private Shape buildShape(double rectLeft, double boxTop, double rectWidth, double rectHeight, String reversedFlag) {
		double centerX = rectLeft + rectWidth / 2.0;
		double centerY = boxTop + rectHeight / 2.0;

		Shape retShape;
		if (symbolDef != null) {
			retShape = symbolDef.makeCustomShape(centerX, centerY, rectWidth, rectHeight, style);
		} else if (symbolName.startsWith("rect")) {
			// When both sides are under 0.1 pixel, a bare rectangle without style is built; larger
			// boxes get the styled rectangle with its fill removed.
			if ( rectWidth < 0.1 && rectHeight < 0.1 ) {
				retShape = ShapeFactory2.CreateRect(rectLeft, boxTop, rectWidth, rectHeight);
			} else {
				retShape = ItemBuilder.makeRectangle(rectLeft, boxTop, rectWidth, rectHeight, style);
				retShape.setFill(null);
			}
		} else {
			retShape = SymbolBuilder.makeSymbol(symbolName, centerX, centerY, rectWidth, rectHeight, style, visContext);
			// The symbol is then rescaled to the box's width and height.
			SymbolBuilder.scaleSymbol(retShape, symbolName, rectWidth, rectHeight );
		}

		retShape.setScaleDimensions(fixedWidth ? 2 : 3);
		retShape.setSnap(StyleBuilder.getSnap(style));
		retShape.setReversed(reversedFlag);
		return retShape;
	}


	/**
	 * @param pos Interval coordinates as the position
	 * @param isClipping whether to clamp the origin to the output range of the scale
	 * @return the origin of the span
	 */
	double getOriginOfSpan(Position pos, boolean isClipping) {
		
		Scale scale = coords.scales[0];
		// The origin is in the same 0..1 space as Y, since makeShape multiplies it by the extent
		// height.
		double value = pos.getYOrigin(scale);	
		if(isClipping) { //keep the origin within the scale's output range
			value = scale.getOutRange().clamp(value);
		}

		return value;
	}
	

	@Override
	public Rect modifyShapeSpanClipBounds(Shape span, Rect clip) {
		Position spanPos = span.getPosition();
		// Spans with both y ends need no wider clip.
		if (spanPos.hasY2()) {
			return clip;
		}

		double origin = getOriginOfSpan(spanPos, clipping);
		// When clipping, the origin is also clamped to 0..1 before it is turned into a data value.
		if(clipping) origin = Range.ZERO_ONE.clamp(origin);
		//get the actual span and compute the min and max in screen values of the origin
		Scale yScale = coords.scales[0]; //first scale
		Double originDataValue = yScale.zeroOneToDataValue(origin);
		Unit yUnit = spanPos.fields[0] != null ? spanPos.fields[0].unit : null;
		// This needs a unit on the first field and a data value for the origin; without them, or
		// without a matching scale span, clip is returned unchanged.
		if( yUnit != null && originDataValue != null) {
			ScaleSpan matchingSpan = yScale.getMatchingSpan(originDataValue, yUnit);
			if( matchingSpan != null ) {
				Range baseRange = matchingSpan.getOutRange();
				// newClip starts as a copy of clip, and only its first-scale axis is replaced by
				// the span's output range in pixels. clip is then extended in place to include it
				// and returned.
				Rect newClip = clip.copy();
				
				// When transposed, the first scale runs horizontally, so the span sets x and
				// width. Otherwise it sets y and height with y flipped: an output range of
				// 0.2..0.6 on height 100 gives y 40 and height 40.
				if (coords.containsTranspose()) {
					//take min and max of the "base" range to for the span bounds
					newClip.setX( baseRange.getMin()*extent.getWidth()); 
					newClip.setWidth(baseRange.getRange()*extent.getWidth());
				} else {
					newClip.setY( extent.getHeight()-baseRange.getMax()*extent.getHeight()); //account for screen coordinates inversion
					newClip.setHeight(baseRange.getRange()*extent.getHeight());
				}
				
				clip.extendToRect(newClip);
				
				return clip;
			}
		}

		return clip;
	}
	
	@Override
	public void updateDefaultSize(Double[] defaultSizes) {

		if (defaultSizes[0] != null && this.size != null)
			this.size.setHeight(defaultSizes[0]);
		if (defaultSizes[1] != null && this.size != null) {
			if ( this.style != null && this.style.width != null) {
				this.size.setWidth(UnitConverter.convertLength(this.style.width,defaultSizes[1],extent.getWidth()));
			} else if ( this.style != null && this.style.size != null) {
				this.size.setWidth(UnitConverter.convertLength(this.style.size,defaultSizes[1],extent.getWidth()));
			} else 	this.size.setWidth(defaultSizes[1]);
		}
	}
}
