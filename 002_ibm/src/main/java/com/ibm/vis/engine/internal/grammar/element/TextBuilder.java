/*
 * Builds text label shapes for a text element, either at a position in the extent through
 * makeShape or inside given bounds through makeShapeInside. The constructor fixes the alignment,
 * the location mode (inside, stretch or fit), a reference font size from the spec and the clipping
 * symbol. For each shape, TextProducer produces the content for the tuple and getFont builds the
 * main font and writes fonts into the content's string parts. ItemBuilder.makeText then creates
 * the Text, which is fitted, stretched or clipped before its angle is applied. getFont must run
 * before makeText because makeText reads those part fonts.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.label.TextContentPart;
import com.ibm.vis.engine.internal.grammar.label.TextProducer;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
class TextBuilder extends Builder {

	// Members
	private final Object[] content;
	private final StyleSpec style;
	private final StyleSpec backgroundStyle;
	private final Vis vis;
	private final Data data;
	/**
	 * These are not final because legend entries overwrite both with middle, and the change stays
	 * for later shapes from this builder.
	 */
	private String align;
	private String valign;
	private boolean stretch;
	private boolean fit;
	private boolean inside;
	private static final String TEXT_ELEMENT_LEGEND_SWATCH = "A"; // letter to represent 'sample text'
	public String clipSymbol;	// text clipping symbol
	private boolean isLegendEntry;	// variable which checks if the text element is defined for legend entry or not
	public final NumericShapingInfo shapingInfo;
	/**
	 * This is the reference size: the spec's font size converted with the default size as base, or
	 * the default itself. getFont scales part fonts by the actual font size divided by this value.
	 */
	private double fontSizeFromSpec;

	TextBuilder(VisContext visContext, Coordinates coords, Dim extent, Vis given_vis, Data data, Dim size,
			ElementsSpec spec) {
		super(visContext, coords, extent);
		setSnap(StyleBuilder.getSnap(spec.style));

		if (spec.content == null) {
			throw new SpecException("No content provided for element text", ErrorCode.SPEC_IS_NULL, null);
		}
		this.content = spec.content;
		this.style = spec.style;
		this.backgroundStyle = spec.textBackgroundStyle;
		this.size = size;
		this.vis = given_vis;
		this.data = data;
		this.shapingInfo = visContext.getNumericShapingInfo();

		align = style != null && style.align != null ? style.align : "middle";
		valign = style != null && style.valign != null ? style.valign : "middle";

		inside = false;
		// Only a string location counts. At most one of the three mode flags is set, and any other
		// value leaves all of them false.
		if (style != null && style.location != null && BasicFactory.isString(style.location)) {
			if ("inside".equals(style.location))
				inside = true;
			else if ("stretch".equals(style.location))
				stretch = true;
			else if ("fit".equals(style.location))
				fit = true;
		}

		double defaultFAFontSize = FontHelper.getDefaultFontSize(visContext.getMinimumFontSize());

		if (spec.style != null && spec.style.font != null && spec.style.font.size != null)
			fontSizeFromSpec = UnitConverter.convertLength(spec.style.font.size, defaultFAFontSize,
					defaultFAFontSize);
		else
			fontSizeFromSpec = defaultFAFontSize;

		// set the clipping symbol - an ellipsis for categorical content, '#' otherwise
		if (TextProducer.isContentCategorical(this.vis, this.content))
			clipSymbol = "\u2026";
		else
			clipSymbol = "#";

		isLegendEntry = false;

	}

	@Override
	protected Shape makeShape(Position pos, Integer tuple) {
		TextContent content = null;
		// Legend entries show a single sample letter at the minimum font size instead of row
		// content.
		if (isLegendEntry) { // static text just for legend
			content = TextContent.makeForString(TEXT_ELEMENT_LEGEND_SWATCH,
					vis.getVisContext().getMinimumFontSize());
			align = "middle";
			valign = "middle";

		} else {
			// A null tuple is passed to TextProducer as -1.
			if (tuple == null)
				tuple = Integer.valueOf(-1);
			content = TextProducer.makeTextContent(vis, data, this.content, tuple);
		}

		// If the content is undefined, like for instance the label was generated with elements/content but the field is a null/missing value..
		if (content == null)
			return null;

		// make sure that position does no contain any NaN values, for these cases return a null shape
		if (pos.XYUndefined()) {
			return null;
		}
		double x, y;
		Font f = null;

		// This is called before positioning because it also assigns fonts to the content parts.
		f = getFont(size, content);

		// This uses the same mapping as the schema glyphs, with y counted from the bottom of the
		// extent. With height 200 and Y 0.75, y is 50.
		if (pos.length() == 0) {
			x = extent.getWidth() / 2;
			y = extent.getHeight() / 2;
		} else if (pos.length() == 1) {
			x = extent.getWidth() / 2;
			y = extent.getHeight() - pos.Y() * extent.getHeight();
		} else {
			x = pos.X() * extent.getWidth();
			y = extent.getHeight() - pos.Y() * extent.getHeight();
		}
		return buildShape(x, y, f, content);
	}

	private Font getFont(Dim size, TextContent content) {
		// Check whether the style font size overrides the size implied by the inside/outside properties.

		Font f;
		// Without an explicit size in the style, the font size comes from the height of the given
		// extent. That is the builder size in makeShape and the bounds in assembleText.
		double fontSize = size.getHeight();

		if (style != null) {
			FontSpec fontSpec = style.font;

			if (fontSpec != null) {
				// Working on a copy keeps the shared style spec's size null, so the next call
				// again derives the size from its extent.
				FontSpec adjustedSpec = (FontSpec) fontSpec.copy();

				if (adjustedSpec.size == null) {
					adjustedSpec.size = fontSize;
					adjustedSpec.setCachedObject(null);
				}

				f = FontHelper.makeFromSpec(adjustedSpec, visContext.getMinimumFontSize(),
						visContext.usesFractionalMetrics());

			} else {
				f = FontHelper.makeForSize(fontSize, visContext.getMinimumFontSize(),
						visContext.usesFractionalMetrics());
			}
		} else {
			f = FontHelper.makeForSize(fontSize, visContext.getMinimumFontSize(), visContext.usesFractionalMetrics());
		}

		// Parts with their own font are scaled by the actual font size over the spec size: with
		// spec 12 and actual 18 the ratio is 1.5, so a 10-point part becomes 15. String parts
		// without a font take f, and non-string parts are left alone.
		double fontRatio = f.getSize() / fontSizeFromSpec;

		for (TextContentPart part : content.getContent()) {
			if (part.getValue() != null && BasicFactory.isString(part.getValue())) {
				Font localFont = part.getFont();
				if ((localFont != null)) {
					Font subPartFont = localFont.modifySize(localFont.getSize() * fontRatio);

					part.setFont(subPartFont);
				} else {
					part.setFont(f);
				}
			}
		}

		return f;
	}

	@Override
	public Shape makeShapeInside(Rect bounds, int tuple) {
		return build(bounds, tuple);
	}

	/**
	 * Returns null when the producer yields no content for the tuple.
	 */
	private Text build(Rect shapeBounds, int tuple) {
		TextContent content = TextProducer.makeTextContent(vis, data, this.content, tuple);
		return content != null ? assembleText(shapeBounds, content) : null;
	}

	private Text assembleText(Rect shapeBounds, TextContent content) {
		Text text = null;

		double sx = shapeBounds.getX();
		double sy = shapeBounds.getY();
		Dim localExtent = new Dim(shapeBounds.getWidth(), shapeBounds.getHeight());
		String alignLocal = this.align;
		String valignLocal = this.valign;

		// The anchor is the top-left corner of the bounds, and alignment and padding move the text
		// point from there. For bounds at x 10 with width 100, end alignment and right padding 5,
		// xText is 105.
		Point anchor = new Point(sx, sy);

		// compute insets based on padding (which could be default, if no padding info is provided)
		Insets paddingInsets = Insets.NONE;
		if (style != null && style.padding != null) {
			paddingInsets = Insets.makeForStylePadding(style.padding, localExtent, localExtent);
		}

		// compute x position of text based on padding insets and alignment
		double xText;
		if ("start".equals(alignLocal)) {
			xText = anchor.getX() + paddingInsets.left;
		} else if ("end".equals(alignLocal)) {
			xText = anchor.getX() + shapeBounds.getWidth() - paddingInsets.right;
		} else {
			xText = anchor.getX() + shapeBounds.getWidth() / 2;
		}

		// compute y position of text based on padding insets and alignment
		double yText;
		// The vertical position reads the field rather than the local copy. middleOfFirstLine
		// matches neither test, so it lands on the center just like middle.
		if ("start".equals(this.valign)) {
			yText = anchor.getY() + paddingInsets.top;
		} else if ("end".equals(this.valign)) {
			yText = anchor.getY() + shapeBounds.getHeight() - paddingInsets.bottom;
		} else {
			yText = anchor.getY() + shapeBounds.getHeight() / 2;
		}

		// middleOfFirstLine is an alias for middle in the case of elements/text
		if ("middleOfFirstLine".equals(valignLocal))
			valignLocal = "middle";

		// The font is sized from the bounds rather than the builder size.
		Font f = getFont(localExtent, content);
		text = ItemBuilder.makeText(content, xText, yText, alignLocal, valignLocal, f, style, backgroundStyle,
				localExtent, false, clipSymbol, shapingInfo,
				vis.getVisContext().getTooltipsForTruncatedText());
		if (text == null)
			return null;

		// Adjust size to fit.
		if (this.fit)
			text = text.sizeToFit(localExtent, false);
		else if (this.stretch)
			text = text.stretchToFit(localExtent);
		else if (this.inside)
			text.clipToFit(localExtent.getWidth());

		if (text == null)
			return null;

		// Set text sizes, based on the actual rotated size.
		text.applyTextAngle();

		return text;
	}

	private Shape buildShape(double x, double y, Font f, TextContent content) {
		// Unlike assembleText, this always clips with an ellipsis, uses the builder size as the
		// extent and turns on the background plaque.
		Text text = ItemBuilder.makeText(content, x, y, align, valign, f, style, backgroundStyle, size, false,
				"\u2026", shapingInfo, vis.getVisContext().getTooltipsForTruncatedText());
		if (text == null) {
			return null;
		}
		text.setUsesBackgroundPlaque(true);

		if (fit) {
			text = text.sizeToFit(size, false);
		} else if (stretch) {
			text = text.stretchToFit(size);
		} else if (inside) {
			text.clipToFit(size.getWidth());
		}

		text.applyTextAngle();

		return text;
	}

	@Override
	protected Shape makeAugmentedShape(GeoData geoData, int tuple) {
		return null;
	}
}
