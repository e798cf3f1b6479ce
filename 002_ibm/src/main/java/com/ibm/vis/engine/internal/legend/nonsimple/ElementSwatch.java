/*
 * Builds the legend swatch for one chart element: a group SymbolShapeSpec whose child shapes
 * depend on the SwatchType. makeSwatchSpecification is the entry point. It calls makeSwatchSizes,
 * which uses getPointElementSize for point-like types, then derives an element style and a line
 * style from the swatch type's style combined with the part style, and dispatches to the line,
 * area or point builders. Child styles pass through modifyStyleSpecForSwatch, which strips sizing
 * fields and caps stroke width and font size. An optional SwatchSizer can override sizes and
 * switch off stroke capping.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.legend.SwatchType;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

/*
* Corresponds to an actual swatch
*/

@Copyright("COPYRIGHT_NOTICE")
class ElementSwatch {

	/**
	 * Part names attached to the generated shapes, so the swatch group and each of its child
	 * shapes can be told apart.
	 */
	protected final static String SWATCHLEGENDENTRY_SWATCH = "legendentry_swatch9238749274";
	protected final static String SWATCHLEGENDENTRY_SYMBOL = "legendentry_symbol9238749274";
	protected final static String SWATCHLEGENDENTRY_LINE = "legendentry_line9238749274";
	protected final static String SWATCHLEGENDENTRY_AREAFILL = "legendentry_areafill9238749274";
	protected final static String SWATCHLEGENDENTRY_AREAOUTLINE = "legendentry_areaoutline9238749274";

	/**
	 * Upper bound for stroke widths applied to the element style in makeSwatchSpecification; it is
	 * also the clamp used in modifyStyleSpecForSwatch when the swatch is showing.
	 */
	protected final static double MAX_STROKE_WIDTH = 3;

	private final SwatchType swatchType;
	private final Element element;
	private final LabelProducer labelProducer;
	private final boolean elementLegend;
	/**
	 * Upper limit for converted stroke widths in modifyStyleSpecForSwatch. It is ignored when the
	 * sizer reports that strokes are changing.
	 */
	private final double strokeClamp;

	/**
	 * May be null; every use checks for null first, and without a sizer the fixed default sizes
	 * and clamps apply.
	 */
	private final SwatchSizer sizer;

	ElementSwatch(SwatchType swatchType, Element element, LabelProducer lp, boolean elementLegend, boolean showing, SwatchSizer sizer) {
		this.swatchType = swatchType;
		this.element = element;
		this.labelProducer = lp;
		this.elementLegend = elementLegend;
		// A showing swatch caps strokes at 3, otherwise at 10.
		strokeClamp = showing ? MAX_STROKE_WIDTH : 10;
		this.sizer = sizer;
	}

	/**
	 * Returns a group shape sized from makeSwatchSizes whose children are built per swatch type.
	 * The styles come from swatchType.getStyle(), with a gray fill and black outline (or a black
	 * fill for lines) when that is null.
	 */
	SymbolShapeSpec makeSwatchSpecification(StyleSpec partStyle) {

		Dim[] size = makeSwatchSizes(partStyle);

		StyleSpec chartStyle = swatchType.getStyle();

		StyleSpec elementStyle = chartStyle;
		Object symbol = null;
		// Equivalent to sizer == null || !sizer.isStrokeChanging(): the stroke cap is skipped only
		// when a sizer lets strokes vary.
		if((sizer != null && !sizer.isStrokeChanging()) || sizer == null){
			// getStrokeWidth treats a null style or stroke as width 1, so a null chart style never
			// reaches copy() here.
			if (getStrokeWidth(elementStyle) > MAX_STROKE_WIDTH) {
				// A copy is edited so that the style object returned by swatchType keeps its own
				// stroke width.
				elementStyle = (StyleSpec) elementStyle.copy();
				elementStyle.stroke.width = MAX_STROKE_WIDTH;
			}
		}

		if (elementStyle == null) {
			elementStyle = new StyleSpec();
			elementStyle.fill = "#aaa";
			elementStyle.outline = "#000";
		}

		elementStyle = StyleBuilder.mergeStyles(elementStyle, partStyle);
		if (elementStyle != null) {
			// The symbol is read before modifyStyleSpecForSwatch, because that call clears
			// style.symbol on its copy.
			symbol = elementStyle.symbol;
			elementStyle = modifyStyleSpecForSwatch(elementStyle, false);
		}

		StyleSpec lineStyle = chartStyle;
		if (lineStyle == null) {
			lineStyle = new StyleSpec();
			lineStyle.fill = "#000";
		}
		lineStyle = StyleBuilder.mergeStyles(lineStyle, partStyle);
		if (lineStyle != null) {
			lineStyle = modifyStyleSpecForSwatch(lineStyle, true);
		}

		SymbolShapeSpec ret = new SymbolShapeSpec();
		ret.type = "group";
		ret.style = new StyleSpec();
		
		if(sizer != null && sizer.isStrokeChanging()){
			// When strokes vary, the group is made at least as tall as the sizer's largest stroke
			// swatch, e.g. own height 20 and max stroke swatch height 26 gives 26.
			double max = Math.max(sizer.getMaxStrokeSwatch().getHeight(), size[0].getHeight());
			ret.style.width = size[0].getWidth();
			ret.style.height = max;
		}else if(sizer != null && sizer.isSizeChanging()){
			ret.style.width = size[0].getWidth();
			ret.style.height = size[0].getHeight();
			// Runs after width and height are set, so the sizer adjusts the already sized group
			// style using this swatch's label producer.
			sizer.modifyStyleSize(ret.style, this.labelProducer);
		}else{
			ret.style.width = size[0].getWidth();
			ret.style.height = size[0].getHeight();
		}
		
		ret.part = SWATCHLEGENDENTRY_SWATCH;

		SymbolShapeSpec[] shapes;
		switch (swatchType.getType()) {
			case SwatchType.LINE:
			case SwatchType.LINE_WITH_POINTS:
				shapes = makeLineElementSpecification(size, lineStyle);
				break;
			case SwatchType.AREA_SMOOTHED:
			case SwatchType.AREA_UNSMOOTHED:
				shapes = makeAreaElementSpecification(elementStyle);
				break;
			case SwatchType.INTERVAL:
				// Interval swatches fall back to a "rect" symbol when the style names none.
				shapes = new SymbolShapeSpec[] { makePointElementSpecification(symbol == null ? "rect" : symbol, elementStyle) };
				break;
			case SwatchType.EDGE:
			case SwatchType.PATH:
				shapes = new SymbolShapeSpec[] { new SymbolShapeSpec() };
				shapes[0].part = SWATCHLEGENDENTRY_SYMBOL;
				shapes[0].type = "path";
				shapes[0].style = lineStyle;
				// A horizontal line across the middle of the unit square.
				shapes[0].path = "M0,0.5L1,0.5";
				break;
			case SwatchType.POLYGON:
			case SwatchType.SCHEMA:
				shapes = new SymbolShapeSpec[] { new SymbolShapeSpec() };
				shapes[0].part = SWATCHLEGENDENTRY_SYMBOL;
				shapes[0].type = "rect";
				shapes[0].style = elementStyle;

				break;
			case SwatchType.TEXT:
				shapes = new SymbolShapeSpec[] { new SymbolShapeSpec() };
				shapes[0].part = SWATCHLEGENDENTRY_SYMBOL;
				shapes[0].type = "letter-A";
				shapes[0].style = elementStyle;

				// have to set the size for the legend to have autolayout box
				// that accounts for the size of the swatchText
				if(sizer != null && sizer.isSizeChanging())
					sizer.modifyStyleSize(elementStyle, this.labelProducer);
				break;
			case SwatchType.FALLBACK:
				// Fallback swatches always use a square, whatever symbol the style carries.
				shapes = new SymbolShapeSpec[] { makePointElementSpecification("square", elementStyle) };
				break;
			default:
				// A null symbol here becomes a circle in makePointElementSpecification.
				shapes = new SymbolShapeSpec[] { makePointElementSpecification(symbol, elementStyle) };
				break;
		}

		ret.shape = shapes;
		return ret;
	}

	/**
	 * Returns the stroke width in plain units, defaulting to 1 when the style, its stroke or the
	 * converted width is missing.
	 */
	private static double getStrokeWidth(StyleSpec spec) {
		if (spec == null || spec.stroke == null) {
			return 1;
		}
		Double stroke = UnitConverter.convertLength(spec.stroke.width, 1.0, 1.0);
		return stroke == null ? 1 : (double) stroke;
	}

	 /**
	  * Returns two sizes: index 0 is the whole swatch and index 1 the point symbol, which
	  * makeLineElementSpecification uses to place the point inside the line swatch.
	  */
	 Dim[] makeSwatchSizes(StyleSpec partStyle) {
		Dim swatchSize;
        Dim symbolSwatchSize = null;

		switch (swatchType.getType()) {
			case SwatchType.LINE:
			case SwatchType.LINE_WITH_POINTS:
			case SwatchType.EDGE:
			case SwatchType.PATH:
			case SwatchType.TEXT:
			{
				// Line-like and text swatches start at 20x20 and are only adjusted by the part
				// style, never by the sizer.
				swatchSize = new Dim(20, 20);
				swatchSize = StyleBuilder.modifySizeByStyle(swatchSize, swatchSize, partStyle);
			}
				break;
			case SwatchType.AREA_SMOOTHED:
			case SwatchType.AREA_UNSMOOTHED:
			case SwatchType.INTERVAL:
			case SwatchType.POLYGON:
			case SwatchType.SCHEMA:
			case SwatchType.FALLBACK:
			{
				swatchSize = new Dim(20, 20);
				// in order to scale the y dimension of the swatch
				// too big y dimension is a problem with text swatch to maintain
				// the aspect ratio of 'A'
				if(sizer != null){
					swatchSize = sizer.getSwatchSize(swatchSize);
					// The sizer may shrink the swatch, but the height is floored at 20, e.g. a
					// sizer result of 30x12 becomes 30x20.
					if(swatchSize.getHeight() < 20) swatchSize.setHeight(20);
				}
				swatchSize = StyleBuilder.modifySizeByStyle(swatchSize, swatchSize, partStyle);
			}
				break;
			default:
				// Point-like types size themselves from the element size and the chart and part
				// styles.
				swatchSize = getPointElementSize(swatchType.getStyle(), partStyle);
				break;
		}

		// Only LINE_WITH_POINTS (a line with a symbol) needs a second size for its point; all other
		// types report 0x0.
		if (swatchType.getType() == SwatchType.LINE_WITH_POINTS) {
			if(sizer != null && sizer.isSizeChanging()){
				// A sizer that changes sizes supplies a shared maximum symbol size; when it has
				// none, the symbol's own size is computed.
				symbolSwatchSize = sizer.getMaxSymbolSwatch();
				if(symbolSwatchSize == null)
					symbolSwatchSize = getPointElementSize(swatchType.getSymbolStyle(), partStyle);
			}else{
				symbolSwatchSize = getPointElementSize(swatchType.getSymbolStyle(), partStyle);

			}
		} else {
			symbolSwatchSize = new Dim(0, 0);
		}

		return new Dim[] { swatchSize, symbolSwatchSize };
	}

	/**
	 * Starts from the element's size (or 20x20) adjusted by chartStyle. An explicit size, width or
	 * height in partStyle then wins outright; otherwise the result is normalised into the 10 to 20
	 * range.
	 */
	private Dim getPointElementSize(StyleSpec chartStyle, StyleSpec partStyle) {
		Dim swatch;
		
		if (element.size != null){
			swatch = new Dim(element.size.getWidth(), element.size.getHeight());
		}else{
			swatch = new Dim(20, 20);// size is undefined
		}
		
		
		swatch = StyleBuilder.modifySizeByStyle(swatch, swatch, chartStyle);

		if (partStyle != null && (partStyle.size != null || partStyle.width != null || partStyle.height != null)) {
			swatch = StyleBuilder.modifySizeByStyle(swatch, swatch, partStyle);
		} else {
			boolean resizable = true;
			if (chartStyle != null && BasicFactory.isString(chartStyle.symbol)) {
				// Symbols whose name starts with "rect" keep their aspect ratio instead of being
				// forced square.
				resizable = !((String) chartStyle.symbol).startsWith("rect");
			}

			if (resizable) {
				double size;
				if (chartStyle != null && chartStyle.size != null) {
					// With a chart size set and a stroke on the swatch style, the lower bound of
					// 10 is dropped, so a 6x8 swatch yields 6x6 rather than 10x10.
					if (swatchType == null || swatchType.getStyle() == null || swatchType.getStyle().stroke == null)
						size = Math.max(10, Math.min(20, Math.min(swatch.getWidth(), swatch.getHeight())));
					else
						size = Math.min(20, Math.min(swatch.getWidth(), swatch.getHeight()));
				} else {
					// Squares the swatch using the smaller side clamped to 10 to 20: 30x25 gives
					// 20x20, and 6x8 gives 10x10.
					size = Math.max(10, Math.min(20, Math.min(swatch.getWidth(), swatch.getHeight())));
				}

				swatch.setWidth(size);
				swatch.setHeight(size);
			} else {
				double width = swatch.getWidth();
				double height = swatch.getHeight();
				Range clamp = new Range(10, 20);
				// With one side zero or negative, the other side is clamped alone. With both
				// positive, the box is scaled to fit 20 or grown to reach 10 while keeping the
				// ratio: 40x10 becomes 20x5, and 4x8 becomes 5x10.
				if (width <= 0 && height <= 0) {
					width = 20;
					height = 20;
				} else if (width <= 0) {
					width = 0;
					height = clamp.clamp(height);
				} else if (height <= 0) {
					height = 0;
					width = clamp.clamp(width);
				} else if (width > 20 || height > 20) {
					double ratio = 20 / Math.max(width, height);
					width *= ratio;
					height *= ratio;
				} else if (width < 10 && height < 10) {
					double ratio = 10 / Math.max(width, height);
					width *= ratio;
					height *= ratio;
				}
				swatch.setWidth(width);
				swatch.setHeight(height);

			}
		}

		return swatch;
	}

	/**
	 * A string symbol becomes the shape type directly. A SymbolSpec becomes a group of copies of
	 * its shapes, each with the given style merged in. A null symbol gives a circle.
	 */
	SymbolShapeSpec makePointElementSpecification(Object symbol, StyleSpec style) {
		SymbolShapeSpec symbolSpec = new SymbolShapeSpec();
		symbolSpec.part = SWATCHLEGENDENTRY_SYMBOL;

		if (symbol != null) {
			if (BasicFactory.isString(symbol)) {
				symbolSpec.style = modifyStyleSpecForSwatch(style, false);
				symbolSpec.type = (String) symbol;
			} else {
				SymbolSpec customSymbol = (SymbolSpec) symbol;
				if (customSymbol.shape == null) {
					// A custom symbol without a shape array cannot be drawn, so it is rejected
					// with an engine illegal-argument error.
					throw new SpecException("Must specify shape array for custom symbol", ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
							null);
				}

				symbolSpec.type = "group";
				symbolSpec.shape = new SymbolShapeSpec[customSymbol.shape.length];
				for (int i = 0; i < symbolSpec.shape.length; i++) {
					symbolSpec.shape[i] = (SymbolShapeSpec) customSymbol.shape[i].copy();
					symbolSpec.shape[i].style = modifyStyleSpecForSwatch(
							StyleBuilder.mergeStyles(style, customSymbol.shape[i].style), false);
					if (symbolSpec.shape[i].style != null) {
						// Symbol is cleared on each child style so the nested shapes do not carry
						// a symbol reference.
						symbolSpec.shape[i].style.symbol = null;
					}
				}
			}
		} else {
			symbolSpec.type = "circle";
			symbolSpec.style = modifyStyleSpecForSwatch(style, false);
		}

		return symbolSpec;
	}

	/**
	 * Plain line types get one path. LINE_WITH_POINTS also gets a point centred in the swatch,
	 * whose bounds are percentages of the swatch size.
	 */
	SymbolShapeSpec[] makeLineElementSpecification(Dim[] size, StyleSpec style) {
		SymbolShapeSpec line = new SymbolShapeSpec();
		line.type = "path";
		line.path = "M0,0.5L1,0.5";
		line.part = SWATCHLEGENDENTRY_LINE;
		line.style = modifyStyleSpecForSwatch(style, true);

		if (swatchType.getType() != SwatchType.LINE_WITH_POINTS) {
			return new SymbolShapeSpec[] { line };
		} else {
			StyleSpec symbolSpec = swatchType.getSymbolStyle();
			// Need to specify the size for the symbol part of swatch
			SymbolShapeSpec point;

			point = makePointElementSpecification(symbolSpec == null ? null : symbolSpec.symbol, symbolSpec);
			point.bounds = new BoundsSpec();
			// With a 20x20 swatch and a 10x10 symbol, the ratios are 0.5, so left, width, top and
			// height become 25, 50, 25 and 50 before MathUtil.r3 and the percent sign.
			double widthPct = size[1].getWidth() / size[0].getWidth();
			double heightPct = size[1].getHeight() / size[0].getHeight();
			point.bounds.left = MathUtil.r3(100 * (0.5 - widthPct / 2)) + "%";
			point.bounds.width = MathUtil.r3(100 * widthPct) + "%";
			point.bounds.top = MathUtil.r3(100 * (0.5 - heightPct / 2)) + "%";
			point.bounds.height = MathUtil.r3(100 * heightPct) + "%";
			return new SymbolShapeSpec[] { line, point };
		}
	}

	/**
	 * Builds two paths over the same curve: a closed fill with a transparent outline, and an open
	 * outline path whose color is carried as its fill.
	 */
	SymbolShapeSpec[] makeAreaElementSpecification(StyleSpec style) {
		SymbolShapeSpec[] shape = { new SymbolShapeSpec(), new SymbolShapeSpec() };

		shape[0].type = "path";
		shape[0].part = SWATCHLEGENDENTRY_AREAFILL;
		shape[0].style = modifyStyleSpecForSwatch(style, false);
		if (shape[0].style == null) {
			shape[0].style = new StyleSpec();
			shape[0].style.fill = "#aaa";
		}
		shape[0].style.outline = "transparent";

		shape[1].type = "path";
		shape[1].part = SWATCHLEGENDENTRY_AREAOUTLINE;
		shape[1].style = modifyStyleSpecForSwatch(style, false);
		if (shape[1].style == null) {
			shape[1].style = new StyleSpec();
			// Without a style, the outline path is transparent; with a style that has become empty
			// after stripping, it is black.
			shape[1].style.fill = style == null ? "transparent" : "#000";
		} else if (shape[1].style.outline == null && shape[1].style.fill != null) {
			// No outline color but a fill set: the outline path is black only if a stroke is
			// defined, otherwise transparent.
			if (shape[1].style.stroke != null) {
				shape[1].style.fill = "#000";
			} else {
				shape[1].style.fill = "transparent";
			}
		} else {
			// An outline color is moved into fill, because the open outline path is painted with
			// its fill.
			shape[1].style.fill = shape[1].style.outline;
			shape[1].style.outline = null;
		}

		// AREA_SMOOTHED draws a smooth curve, any other area type a straight polyline, both over the
		// unit square.
		if (swatchType.getType() == SwatchType.AREA_SMOOTHED) {
			shape[0].path = "M0,1C0,0.7,0.4,0.6,0.5,0.5C0.6,0.4,0.7,0,1,0L1,1Z";
			shape[1].path = "M0,1C0,0.7,0.4,0.6,0.5,0.5C0.6,0.4,0.7,0,1,0";
		} else {
			shape[0].path = "M0,1L0.4,0.25L0.6,0.5L1.0,0.0L1.0,1.0Z";
			shape[1].path = "M0,1L0.4,0.25L0.6,0.5L1.0,0.0";
		}

		return shape;
	}

	/**
	 * Returns a copy with size, width, height, symbol and padding removed, stroke width and font
	 * size normalised, and any FillSpec copied as non-global. It returns null for a null input or
	 * when nothing is left to serialise.
	 */
	private StyleSpec modifyStyleSpecForSwatch(StyleSpec style, boolean line) {
		if (style == null) {
			return null;
		}

		StyleSpec original = style;
		style = (StyleSpec) style.copy();
		style.size = null;
		style.width = null;
		style.height = null;
		style.symbol = null;
		style.padding = null;

		// a line swatch takes its stroke width from the original size
		if (line && original.size != null) {
			if (style.stroke == null || style.stroke.width == null) {
				if (style.stroke == null) {
					style.stroke = new StrokeSpec();
				}
				// E.g. a line style with size 4 and no stroke width gets a stroke width of 4
				// before the clamp below.
				style.stroke.width = original.size;
			}
		}

		// Unit converter never returns null if relative base and default are
		// defined
		if (style.stroke != null && style.stroke.width != null) {
			// The converted width is clamped to strokeClamp, so with showing true a width of 5
			// becomes 3.
			Number stroke = UnitConverter.convertLength(style.stroke.width, 1.0, 20.0);
			if (stroke == null)// add for safety.
				style.stroke.width = 1;
			else if(sizer != null && sizer.isStrokeChanging())
				style.stroke.width = stroke.doubleValue();
			else
				style.stroke.width = Math.min(stroke.doubleValue(), strokeClamp);
		}
		// font size of swatch always should be relative to the controlSize
		// which is taken as 20 for padding
		if (style.font != null) {
			// font size has to be modified relative 20 untill a min and max cap
			// for font size are impl.
			Number fontSize = UnitConverter.convertLength(style.font.size, 20.0, 20.0);
			if (fontSize == null) {
				// convert only returns null if default does not exist
				style.font.size = 12;
			} else {
				// cap the font size for the legend swatches if need be
				fontSize = Math.max(7.5, Math.min(fontSize.doubleValue(), 15));
				// A converted size of 24 is stored as 15, and 5 as 7.5.
				style.font.size = MathUtil.r3(fontSize.doubleValue());
			}

		}

		if (style.fill instanceof FillSpec) {
			// The fill is copied before global is cleared, so the FillSpec held by the source
			// style is not modified.
			style.fill = (FillSpec) ((FillSpec) style.fill).copy();
			((FillSpec) style.fill).global = false;
		}

		// Returning null lets callers fall back to their own defaults, such as the gray fill in
		// makeAreaElementSpecification.
		if (BasicFactory.isEmpty(style.toJSON())) {
			return null;
		}
		return style;
	}

}
