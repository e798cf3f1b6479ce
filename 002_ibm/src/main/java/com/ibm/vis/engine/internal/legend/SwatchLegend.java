/*
 * Builds a swatch legend, in which each legend item is a symbol, optionally drawn inside a box,
 * and the items are laid out in one or more facet panels. getSymbolSize sizes each swatch by
 * adding the insets of the item box style and the item style to a size taken from a style's width,
 * height or size, or else to a default chosen by element type. makeElementStyle fills gaps in the
 * legend item style from the data element's style, then asks getCustomSymbol for the symbol.
 * getCustomSymbol expresses each shape relative to the padded item size and puts a box shape first
 * when an item box style is given. setFacetSpec and computeGrammarBounds read numFacets and
 * facetSize, which initForSceneCreation sets from the tick count.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Circle;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FacetFieldSpec;
import com.ibm.vis.spec.FacetSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanSpec;
import com.ibm.vis.spec.StyleSpec;
import com.ibm.vis.spec.SymbolShapeSpec;
import com.ibm.vis.spec.SymbolSpec;
import com.ibm.vis.spec.TransformSpec;

import java.util.ArrayList;

@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Vendor\r\n" + 
		"\r\n" + 
		"Example Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Vendor 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" + 
		"\r\n")
abstract public class SwatchLegend extends NewLegend {
	/**
	 * Reference names for the legend's facet fields; setFacetSpec uses this one and Facet1_Field
	 * as the two panel fields.
	 */
	protected final static String FacetCommon_Field = "FacetCommonForLegend";
	protected final static String Facet1_Field = "FacetForLegend";
	protected final static String Pos_Field = "PosForLegend";

	/**
	 * Number of facet panels the items are split into; it is 1 when the legend spec has no
	 * stripes.
	 */
	protected int numFacets;
	/**
	 * Number of legend items per panel; it drives the grammar height in computeGrammarBounds.
	 */
	protected int facetSize;

	protected SwatchLegend(LegendSpec legendSpec, Aesthetic[] aesthetics,
			Dim available, Vis vis) {
		super(legendSpec, aesthetics, available, vis);
	}

	@Override
	public Dim computePreferedSize() {
		// A fixed 200 by 200 preferred size, whatever the content.
		return new Dim(200, 200);
	}

	// Largest symbol-plus-label size over all label producers of the element
	private static Dim getTickSize(Element element, Shape defaultSymbol) {
		double maxWidth = 0;
		double maxHeight = 0;

		ArrayList<LabelProducer> producers = element.labelProducers;
		for (int i = 0; i < producers.size(); ++i) {
			LabelProducer producer = producers.get(i);
			// Label i is paired with producer i by index, so element.spec.label needs at least as
			// many entries as there are label producers.
			Dim labelSize = producer.calculateLabelSize(producer
					.makeStringFor(element.spec.label[i].content, defaultSymbol));

			double widthWithPadding = defaultSymbol.getBounds().width + producer.padding.getHorizontal() + labelSize.width;
			// Width places symbol, padding and label side by side, while height takes the taller
			// of the symbol and the padded label; e.g. a symbol 10 high and a label 12 high with 4
			// of padding give 16.
			double heightWithPadding = Math.max(defaultSymbol.getBounds().height, labelSize.height + producer.padding.getVertical());

			maxWidth = Math.max(maxWidth, widthWithPadding);
			maxHeight = Math.max(maxHeight, heightWithPadding);
		}

		return new Dim(maxWidth, maxHeight);
	}

	@Override
	protected StyleSpec makeGrammarStyle(double heightForText) {
		StyleSpec boundsStyle = null;

		// When the legend has a bounds style, that same object is changed below, so the fill and
		// padding defaults stay on legendSpec.boundsStyle.
		if (legendSpec.boundsStyle != null) {
			boundsStyle = legendSpec.boundsStyle;
		} else {
			boundsStyle = new StyleSpec();
		}

		if (boundsStyle.fill == null) {
			boundsStyle.fill = "transparent";
		}

		// With no usable text height (NaN, zero or negative), no padding is added.
		if (Double.isNaN(heightForText) || heightForText <= 0) {
			return boundsStyle;
		}

		PaddingSpec padding = new PaddingSpec();
		if (boundsStyle.padding == null) {
			// Only the top is set here; the other sides keep PaddingSpec's defaults.
			padding.top = heightForText;
		} else {
			Insets insets = Insets.makeForStylePadding(boundsStyle.padding,
					getAvailableDim(), getSize());
			// The text height is added on top of the existing top inset, e.g. 5 + 14 = 19, which
			// reserves room above the items.
			padding.top = insets.top + heightForText;
			padding.bottom = insets.bottom;
			padding.left = insets.left;
			padding.right = insets.right;
		}

		boundsStyle.padding = padding;

		return boundsStyle;
	}

	@Override
	protected StyleSpec makeElementStyle(Dim sizeWithPadding, Dim referenceBounds, ScaleSpec currentScaleBinding) {
		// When itemStyle is set it is changed in place, so values filled in here remain on
		// legendSpec.itemStyle for later calls.
		StyleSpec style = legendSpec.itemStyle == null ? new StyleSpec() : legendSpec.itemStyle;

		// if a symbol is not specified explicitly by the legend item style, the style spec and symbol style elements
		// of the data aesthetic for this symbol (if any) are used to determine what symbol to use

		Object defaultSymbol = null;

		Aesthetic aesthetic = getDefaultAesthetic();
		if (aesthetic.element.spec.style != null) {
			// Each of fill, stroke, outline and outlineMethod is copied from the element style
			// only when the item style leaves it unset.
			if (style.fill == null) {
				style.fill = aesthetic.element.spec.style.fill;
			}

			if (style.stroke == null) {
				style.stroke = aesthetic.element.spec.style.stroke;
			}

			if (style.outline == null) {
				style.outline = aesthetic.element.spec.style.outline;
			}

			if (style.outlineMethod == null) {
				style.outlineMethod = aesthetic.element.spec.style.outlineMethod;
			}

			// Only point elements take their symbol from the element style.
			if (aesthetic.element.type.equals("point")) {
				defaultSymbol = aesthetic.element.spec.style.symbol;
			}
		} else {
			// Without an element style the outline is set to black, replacing any outline the item
			// style had.
			style.outline = "black";
		}

		if (aesthetic.element.isLineWithPoints) {
			// lines with points get an explicitly transparent outline
			style.outline = "transparent";
		}

		// A symbol style's symbol overrides one taken from the element style, for any element
		// type.
		if (aesthetic.element.spec.symbolStyle != null) {
			defaultSymbol = aesthetic.element.spec.symbolStyle.symbol;
		}

		style.symbol = getCustomSymbol(aesthetic.element.type, defaultSymbol,
				sizeWithPadding, referenceBounds);

		// The item is styled at the full padded size; the insets are applied inside the symbol by
		// getCustomSymbol.
		style.width = sizeWithPadding.width;
		style.height = sizeWithPadding.height;

		return style;
	}

	protected Object getCustomSymbol(String elementType, Object defaultSymbol,
			Dim sizeWithPadding, Dim referenceBounds) {
		// With neither an item box style nor an item style, the main part is returned as it is,
		// with no inset scaling and no box.
		Object mainPart = getMainPart(elementType, defaultSymbol);

		if (legendSpec.itemBoxStyle == null && legendSpec.itemStyle == null) {
			return mainPart;
		}

		SymbolSpec customG = new SymbolSpec();

		// Insets for the box and for the item, each from createPadding with the other style passed
		// along and measured against the padded size.
		Insets boxJustInsets = createPadding(legendSpec.itemBoxStyle, 0,
				legendSpec.itemStyle, sizeWithPadding);
		Insets itemJustInsets = createPadding(legendSpec.itemStyle, 0,
				legendSpec.itemBoxStyle, sizeWithPadding);

		// compute the part of the padding box left beside the insets of the box & symbol style in each of the horizontal & vertical directions
		double relativeWidth = 1 - (boxJustInsets.getHorizontal() + itemJustInsets.getHorizontal())/ sizeWithPadding.width ;
		// E.g. a width of 40 with horizontal insets of 8 and 12 gives relativeWidth = 1 - 20/40 =
		// 0.5.
		double relativeHeight = 1 - (boxJustInsets.getVertical() + itemJustInsets.getVertical()) / sizeWithPadding.height;


		// A named symbol is built by SymbolBuilder in fractions of the padded size and turned into
		// one shape spec; a SymbolSpec is handled in the else branch.
		if (BasicFactory.isString(mainPart)) {
			String symbolType = (String) mainPart;

			// compute the centre of the symbol, relative to the padding box
			// the box & symbol style inset is just added on
			double topLeftX = (boxJustInsets.left + itemJustInsets.left
					+ (sizeWithPadding.width - boxJustInsets.getHorizontal() - itemJustInsets.getHorizontal())/2) / sizeWithPadding.width;
			double topLeftY = (boxJustInsets.top + itemJustInsets.top
					+ (sizeWithPadding.height - boxJustInsets.getVertical() - itemJustInsets.getVertical())/2) / sizeWithPadding.height;

			// Despite their names, topLeftX and topLeftY are the centre fractions: box left 4 and
			// item left 6, with total horizontal insets of 20 on a width of 40, give (4 + 6 +
			// 10)/40 = 0.5.
			Shape customSymbol = SymbolBuilder.makeSymbol((String) mainPart,
					topLeftX , topLeftY, relativeWidth, relativeHeight,
					legendSpec.itemStyle);
			if (customSymbol instanceof Poly) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				// Polygon symbols are passed on as path strings closed with Z, and stay in
				// fractional units.
				shapeSpec.path = ((Poly)customSymbol).makePath(true) + "Z";
				shapeSpec.type = "path";
				customG.shape = new SymbolShapeSpec[] { shapeSpec };
			} else if (customSymbol instanceof Path
					&& symbolType.startsWith("rect")) {
				// rectangles built as paths are passed on as path strings
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				shapeSpec.path = ((Path)customSymbol).getPathString() + "Z";
				shapeSpec.type = "path";
				customG.shape = new SymbolShapeSpec[] { shapeSpec };
			} else if (symbolType.equals("circle")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

				// compute the radius of the symbol
				double circleX = ((Circle) customSymbol).x
						* sizeWithPadding.width;
				double circleY = ((Circle) customSymbol).y
						* sizeWithPadding.height;
				// The radius halves the larger relative span and scales it by the smaller side:
				// spans 0.5 and 0.6 on 40 by 30 give 0.3 × 30 = 9, a diameter of 18.
				double radius = Math.max(relativeWidth, relativeHeight) / 2;
				radius *= Math.min(sizeWithPadding.width, sizeWithPadding.height);

				BoundsSpec boundsSpec = new BoundsSpec();
				// The circle becomes a square bounds centred on its scaled centre, in absolute
				// units.
				boundsSpec.left = circleX - radius;
				boundsSpec.top = circleY - radius;
				boundsSpec.width = radius * 2;
				boundsSpec.height = radius * 2;

				shapeSpec.bounds = boundsSpec;
				shapeSpec.type = "circle";
				customG.shape = new SymbolShapeSpec[] { shapeSpec };
			} else if (symbolType.startsWith("rect")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				BoundsSpec boundsSpec = new BoundsSpec();
				// The Rect's fractional position and size are scaled to absolute units.
				boundsSpec.left = ((Rect) customSymbol).x * sizeWithPadding.width;
				boundsSpec.top = ((Rect) customSymbol).y * sizeWithPadding.height;
				boundsSpec.width = ((Rect) customSymbol).width
						* sizeWithPadding.width;
				boundsSpec.height = ((Rect) customSymbol).height
						* sizeWithPadding.height;
				shapeSpec.bounds = boundsSpec;
				shapeSpec.type = "rectangle";
				customG.shape = new SymbolShapeSpec[] { shapeSpec };
			} else if (symbolType.equals("square")) {
				// "square" is drawn as a rectangle filling the space left inside the insets

				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				BoundsSpec boundsSpec = new BoundsSpec();
				// The centre minus half the relative span gives the left edge, e.g. (0.5 - 0.25) ×
				// 40 = 10.
				boundsSpec.left = (topLeftX - relativeWidth/2) * sizeWithPadding.width;
				boundsSpec.top = (topLeftY - relativeHeight/2) * sizeWithPadding.height;
				boundsSpec.width = relativeWidth * sizeWithPadding.width;
				boundsSpec.height = relativeHeight * sizeWithPadding.height;
				shapeSpec.bounds = boundsSpec;
				shapeSpec.type = "rectangle";
				customG.shape = new SymbolShapeSpec[] { shapeSpec };

			} else {
				// Other symbol names yield no shapes, so only the box shape, if any, is drawn.
				customG.shape = new SymbolShapeSpec[0];
			}
		} else {
			// This is the same array that mainPart holds, so the replacements below are written
			// into it.
			customG.shape = ((SymbolSpec) mainPart).shape;

			// compute the position at which to draw the scaled symbol, in units of the overall padding box, by incrementing the box & symbol style inset of the padding box
			double relativeTopLeftX = (boxJustInsets.left + itemJustInsets.left)/ sizeWithPadding.width ;
			double relativeTopLeftY = (boxJustInsets.top + itemJustInsets.top)/ sizeWithPadding.height ;

			// Each shape kind is recognised by the presence of r, then width, then path; a shape
			// with none of these keys is left unchanged.
			for (int si = 0; si < customG.shape.length; si++) {
				// TODO This is only able to handle width, height, path, and r
				// (circles)
				JSONObject symbol = SpecUtil.toJSONObject(customG.shape[si]);

				// Circle centres are converted against the inner box left after the insets, then
				// shifted by the inset offset.
				if (BasicFactory.getItem(symbol, "r") != null) {
					// circle
					BasicFactory.put(
							symbol,
							"x",
							CustomGlyphBuilder.getConvertedSizeValueForKey(symbol, "x",
									sizeWithPadding.width * relativeWidth, referenceBounds.width)
									+ relativeTopLeftX * sizeWithPadding.width);
					BasicFactory
							.put(symbol,
									"y",
									CustomGlyphBuilder.getConvertedSizeValueForKey(symbol,"y",
											sizeWithPadding.height * relativeHeight , referenceBounds.height)
											+ relativeTopLeftY * sizeWithPadding.height);
					// The radius is converted against the inner box dimensions and the reference
					// bounds.
					BasicFactory.put(symbol, "r", CustomGlyphBuilder.getConvertedRadiusValueForKey(
							symbol, "r", new Dim(
									sizeWithPadding.width * relativeWidth,
									sizeWithPadding.height * relativeHeight), referenceBounds));
					customG.shape[si] = (SymbolShapeSpec) SpecUtil
							.createSpecObject(symbol,
									"com.ibm.vis.spec.SymbolShapeSpec");
				} else if (BasicFactory.getItem(symbol, "width") != null) {
					// rectangle
					BasicFactory.put(symbol, "x", CustomGlyphBuilder.getConvertedSizeValueForKey(symbol, "x", sizeWithPadding.width * relativeWidth, referenceBounds.width)
									+ relativeTopLeftX * sizeWithPadding.width);
					BasicFactory.put(symbol, "y",
									CustomGlyphBuilder.getConvertedSizeValueForKey(symbol,"y", sizeWithPadding.height * relativeHeight, referenceBounds.height)
											+ relativeTopLeftY * sizeWithPadding.height);
					BasicFactory.put(symbol, "width",
									CustomGlyphBuilder.getConvertedSizeValueForKey(symbol, "width", sizeWithPadding.width * relativeWidth, referenceBounds.width));
					BasicFactory.put(symbol, "height",
									CustomGlyphBuilder.getConvertedSizeValueForKey(symbol, "height", sizeWithPadding.height * relativeHeight, referenceBounds.height));
					customG.shape[si] = (SymbolShapeSpec) SpecUtil.createSpecObject(symbol, "com.ibm.vis.spec.SymbolShapeSpec");
				} else if (BasicFactory.getItem(symbol, "path") != null) {
					// path: transform it and store it back
					PolyGeom pathPoly = PolyGeom.makePolyGeom((String) BasicFactory
							.getItem(symbol, "path"));
					// The affine transform scales the path by the relative spans and shifts it by
					// the inset offset, so it stays in fractions of the padded size.
					pathPoly.applyPointTransform(new Affine(
							relativeWidth, 0, relativeTopLeftX, 0,
							relativeHeight, relativeTopLeftY));

					BasicFactory.put(symbol, "path", pathPoly.makePath());
					customG.shape[si] = (SymbolShapeSpec) SpecUtil
							.createSpecObject(symbol,
									"com.ibm.vis.spec.SymbolShapeSpec");
				}
			}
		}

		MappedJSONObject shapeSpec = null;
		// A box shape is made only when an item box style exists; a corner radius selects the
		// rounded path form.
		if (legendSpec.itemBoxStyle != null) {
			if (legendSpec.itemBoxStyle.cornerRadius == null) {
				// Default

				// the box is placed first, so it is drawn under the symbol
				shapeSpec = createRectangleShapeSpec(itemJustInsets, sizeWithPadding);
			} else {
				shapeSpec = createRoundedRectangleShapeSpec(itemJustInsets, sizeWithPadding);
			}
		}

		// E.g. two symbol shapes plus a box give an array of three, with the symbols at indexes 1
		// and 2.
		int offset = (shapeSpec != null) ? 1 : 0;
		SymbolShapeSpec[] shapes = new SymbolShapeSpec[customG.shape.length
				+ offset];

		if (offset == 1) {
			shapes[0] = (SymbolShapeSpec) shapeSpec;
		}

		for (int i = offset; i < shapes.length; i++) {
			shapes[i] = customG.shape[i - offset];
		}

		customG.shape = shapes;

		return customG;
	}

	private MappedJSONObject createRectangleShapeSpec(Insets itemJustInsets,
			Dim sizeWithPadding) {
		SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

		// The item box style object is shared, so the transparent defaults below are written into
		// legendSpec.itemBoxStyle.
		shapeSpec.style = legendSpec.itemBoxStyle;

		if (shapeSpec.style.fill == null) {
			shapeSpec.style.fill = "transparent";
		}

		if (shapeSpec.style.outline == null) {
			shapeSpec.style.outline = "transparent";
		}

		// this is the bounds of the box around the symbol, which extends to just within the given insets
		BoundsSpec bounds = new BoundsSpec();
		// The box spans the padded size minus the insets, e.g. 30 × (1 - 10/30) = 20, and these
		// bounds are in absolute units.
		bounds.height = sizeWithPadding.height
				* (1 - itemJustInsets.getVertical() / sizeWithPadding.height);
		bounds.width = sizeWithPadding.width
				* (1 - itemJustInsets.getHorizontal() / sizeWithPadding.width);
		bounds.left = itemJustInsets.left;
		bounds.top = itemJustInsets.top;

		shapeSpec.part = "swatch box";
		shapeSpec.type = "rectangle";
		shapeSpec.bounds = bounds;

		return shapeSpec;
	}

	private MappedJSONObject createRoundedRectangleShapeSpec(
			Insets insetsToUse, Dim sizeWithPadding) {
		SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

		// As with the plain rectangle, the transparent defaults are written into the shared item
		// box style.
		shapeSpec.style = legendSpec.itemBoxStyle;

		if (shapeSpec.style.fill == null) {
			shapeSpec.style.fill = "transparent";
		}

		if (shapeSpec.style.outline == null) {
			shapeSpec.style.outline = "transparent";
		}

		double left = insetsToUse.left;
		double top = insetsToUse.top;
		double width = sizeWithPadding.width
				* (1 - insetsToUse.getHorizontal() / sizeWithPadding.width);
		double height = sizeWithPadding.height
				* (1 - insetsToUse.getVertical() / sizeWithPadding.height);

		// the box around the symbol, with rounded corners taken from the item box style, built as a path
		Shape roundedRect = ItemBuilder.makeRectangle(
				left / sizeWithPadding.width, top / sizeWithPadding.height, width
						/ sizeWithPadding.width, height / sizeWithPadding.height,
				legendSpec.itemBoxStyle);
		shapeSpec.path = ((Path) roundedRect).getPathString() + "Z";

		shapeSpec.part = "swatch box";
		shapeSpec.type = "path";

		return shapeSpec;
	}

	protected Object getMainPart(String elementType, Object defaultSymbol) {
		// An explicit item style symbol wins over any default for every element type.
		if (legendSpec.itemStyle != null && legendSpec.itemStyle.symbol != null) {
			return legendSpec.itemStyle.symbol;
		}

		Object mainPart;

		if (elementType.equals("point")) {
			// Point elements fall back to a circle.
			mainPart = defaultSymbol != null ? defaultSymbol : "circle";
		} else if (elementType.equals("edge") || elementType.equals("path")
				|| elementType.equals("line")) {
			if (defaultSymbol != null) {
				mainPart = defaultSymbol;
			} else {
				mainPart = new SymbolSpec();
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				// The default for line-like elements is a horizontal segment across the middle of
				// the unit box, from 0.02 to 0.98.
				shapeSpec.path = "M0.02,0.5L0.98,0.5";
				shapeSpec.type = "path";
				((SymbolSpec) mainPart).shape = new SymbolShapeSpec[] { shapeSpec };
			}
		} else if (elementType.equals("area")) {
			mainPart = new SymbolSpec();
			SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
			// Area elements always use this fixed closed outline in unit coordinates, ignoring
			// defaultSymbol.
			shapeSpec.path = "M0.05,0.95L0.3,0.2L0.6,0.75L0.95,0.05L0.95,0.95Z";
			shapeSpec.type = "path";
			((SymbolSpec) mainPart).shape = new SymbolShapeSpec[] { shapeSpec };
		} else {
			// Any other element type falls back to a square.
			mainPart = "square";
		}

		return mainPart;
	}

	@Override
	protected SpanSpec[] buildSpansForContinuousYDimension(
			SpanSpec excludingY, BoundsSpec relativeBounds, double plotSize) {
		// A single exact-fit span, whatever the arguments.
		SpanSpec span = new SpanSpec();
		span.fit = "exact";
		return new SpanSpec[] { span };
	}


	@Override
	protected AxisSpec buildYAxisSpec() {
		// Swatch legends build no y axis.
		return null;
	}

	public int getNumFacets() {
		return numFacets;
	}

	public int getFacetSize() {
		return facetSize;
	}

	@Override
	protected Dim getSymbolSize(Aesthetic aesthetic, double baseLength, ScaleSpec logicalSpanSpecs) {
		double width = 0;
		double height = 0;

		// setStyle runs first so that the item style borrows stroke and outline from the element
		// before sizing.
		setStyle(aesthetic);

		// Insets are measured against a baseLength square, because the real item size is not known
		// yet.
		Insets boxJustInsets = createPadding(legendSpec.itemBoxStyle, 0,
				legendSpec.itemStyle, new Dim(baseLength, baseLength));

		width += boxJustInsets.getHorizontal();
		height += boxJustInsets.getVertical();

		Insets itemJustInsets = createPadding(legendSpec.itemStyle, 0,
				legendSpec.itemBoxStyle,
				new Dim(baseLength, baseLength));

		width += itemJustInsets.getHorizontal();
		height += itemJustInsets.getVertical();

		// A size from the item style is tried first, then one from the box style, then the
		// element-type default; e.g. insets of 4 and 6 plus a style width of 10 give a width of
		// 20.
		Dim sizeFromStyle = getSizeFromStyle(legendSpec.itemStyle,
				baseLength);
		if (sizeFromStyle != null) {
			width += sizeFromStyle.width;
			height += getSwatchHeight(sizeFromStyle, logicalSpanSpecs);
			return new Dim(width, height);
		}

		sizeFromStyle = getSizeFromStyle(legendSpec.itemBoxStyle,baseLength);
		if (sizeFromStyle != null) {
			width += sizeFromStyle.width;
			height += getSwatchHeight(sizeFromStyle, logicalSpanSpecs);
			return new Dim(width, height);
		}

		return getUnstyledSymbolSize(width, height, logicalSpanSpecs);
	}

	protected Dim getUnstyledSymbolSize(double width, double height, ScaleSpec scaleSpec) {
		Aesthetic aesthetic = getDefaultAesthetic();

		// The condition groups as (dashing and line) or edge, so every edge element gets the 35 by
		// 15 line default.
		if (aesthetic.type.equals("dashing")
				&& aesthetic.element.type.equals("line")
				|| aesthetic.element.type.equals("edge")) {
			// line swatches get a wider default size
			width += 35;
			height += 15;
		} else if (aesthetic.element.type.equals("point")
				&& aesthetic.element.size != null) {
			// A size aesthetic uses the full element size; otherwise each side is capped at 20, so
			// 30 by 12 becomes 20 by 12.
			if (aesthetic.type.equals("size")) {
				width += aesthetic.element.size.width;
				height += aesthetic.element.size.height;
			} else {
				width += Math.min(20, aesthetic.element.size.width);
				height += Math.min(20, aesthetic.element.size.height);
			}
		} else {
			width += 20;
			height += 20;
		}

		return new Dim(width, height);
	}

	protected double getSwatchHeight(Dim swatchSize, ScaleSpec ls) {
		// A hook for subclasses; this version returns the swatch height unchanged.
		return swatchSize.height;
	}

	protected void setStyle(Aesthetic aesthetic) {
		// copy stroke and outline settings of the element style into the legend item style where unset
		if (aesthetic.element.spec.style == null || legendSpec.itemStyle == null) {
			// Nothing is copied unless both the element style and the legend item style exist.
			return;
		}
		// These writes go into legendSpec.itemStyle itself, so they last beyond this call.
		if (legendSpec.itemStyle.stroke == null) {
			legendSpec.itemStyle.stroke = aesthetic.element.spec.style.stroke;
		}

		if (legendSpec.itemStyle.outline == null) {
			legendSpec.itemStyle.outline = aesthetic.element.spec.style.outline;
		}
		
		if (legendSpec.itemStyle.outlineMethod == null) {
			legendSpec.itemStyle.outlineMethod = aesthetic.element.spec.style.outlineMethod;
		}

	}

	protected Dim getSizeFromStyle(StyleSpec style, double baseLength) {
		if (style == null) {
			return null;
		}

		// baseLength is passed as both reference lengths of the conversion.
		Double width = UnitConverter.convertLength(style.width, baseLength, baseLength );
		Double height = UnitConverter.convertLength(style.height, baseLength, baseLength );

		// When width or height converts to null, the style's size is used for that side.
		width = width != null ? width : UnitConverter.convertLength( style.size, baseLength, baseLength );
		height = height != null ? height : UnitConverter.convertLength( style.size, baseLength, baseLength );

		// A side still missing copies the other, e.g. a width of 10 alone gives 10 by 10.
		width = width != null ? width : height;
		height = height != null ? height : width;

		if (width != null && height != null) {
			return new Dim(width, height);
		}

		// Null when the style gives none of width, height or size, so the caller tries the next
		// source.
		return null;
	}

	@Override
	protected void initForSceneCreation() {
		if (legendSpec.stripes != null) {
			// E.g. 7 valid ticks with stripes of 3 give ceil(7/3) = 3 panels, the last one holding
			// a single item.
			facetSize = legendSpec.stripes.intValue();
			numFacets = (int) Math.ceil((double) (getValidTickValues().size())
					/ (double) facetSize);
		} else {
			// Without stripes, one panel holds every valid tick.
			numFacets = 1;
			facetSize = getValidTickValues().size();
		}
	}

	@Override
	protected TransformSpec[] makeTransforms() {
		return null;
	}

	@Override
	protected void setElementAestheticSpec(ElementsSpec element) {
		// Only the first aesthetic spec returned is bound, and it is bound to the yForLegend
		// field.
		getDefaultAesthetic().setAesthetic(element)[0].field.$ref = "yForLegend";
	}

	@Override
	protected void setFacetSpec(GrammarSpec grammarSpec, StyleSpec bounds) {
		// Faceting is added only for more than one panel; both facet fields hide their axes, and
		// the common field comes first.
		if (numFacets > 1) {
			FacetFieldSpec facetFieldSpec = new FacetFieldSpec();
			facetFieldSpec.field = new ReferenceSpec();
			facetFieldSpec.field.$ref = Facet1_Field;
			facetFieldSpec.axis = new AxisSpec();
			facetFieldSpec.axis.visible = false;

			FacetFieldSpec facetFieldSpecCommon = new FacetFieldSpec();
			facetFieldSpecCommon.field = new ReferenceSpec();
			facetFieldSpecCommon.field.$ref = FacetCommon_Field;
			facetFieldSpecCommon.axis = new AxisSpec();
			facetFieldSpecCommon.axis.visible = false;

			FacetSpec facetSpec = new FacetSpec();
			facetSpec.method = "panel";
			facetSpec.fields = new FacetFieldSpec[] { facetFieldSpecCommon,
					facetFieldSpec };
			facetSpec.targetElement = null;
			// The facet reuses the bounds style's padding object rather than a copy.
			facetSpec.padding = bounds.padding;
			grammarSpec.facet = facetSpec;
		}
	}

	@Override
	protected boolean shouldPadScale() {
		return true;
	}

	@Override
	protected boolean usesAesthetic() {
		return true;
	}

	@Override
	protected boolean usesElementLabel() {
		return true;
	}

	@Override
	protected boolean usesElementSpec() {
		return true;
	}

	@Override
	protected void computeGrammarBounds(BoundsSpec localBounds,
			double itemHeight, double itemSpace, double stylePaddingTop,
			double stylePaddingBottom) {
		// Height covers every row of a panel plus the top padding, e.g. max(20, 3 × (20 + 5) + 10)
		// = 85.
		localBounds.height = Math.max(stylePaddingBottom + stylePaddingTop,
				facetSize * (itemHeight + itemSpace) + stylePaddingTop);
	}

	@Override
	protected DimensionSpec makeXDimension() {
		// An empty x dimension with no settings.
		return new DimensionSpec();
	}
}
