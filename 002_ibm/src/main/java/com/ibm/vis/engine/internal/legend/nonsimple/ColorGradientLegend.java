/*
 * Builds a continuous color legend: a single interval element filled with a linear gradient and
 * laid along an axis of tick values. It is rendered through the parent's legend Vis and converted
 * into legend scene nodes. setLegendVisSpec assembles the spec through makeVisSpec, which covers
 * data, coordinates, bounds, element, titles and style. getContentSizeInfo renders that spec once
 * to size the legend and caches the result. makeScene renders it again at the assigned extent
 * after clearing the tick delta, then hands the scene to SceneToLegendConverter. Gradient stops
 * come from the first aesthetic's mapping stops, combined across all aesthetics, or from default
 * samples when there is no mapping.
 */
package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.ColorOffsetSpec;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

class ColorGradientLegend extends AbstractAxisLegend {

	private static final String LINEAR_FILL = "linear";
	public static final String METHOD = "continuous";

	/**
	 * The estimated grammar size, computed lazily by getGrammarSize and never reset in this class,
	 * so later changes to ticks or fonts are not picked up.
	 */
	private Dim grammarDim;
	private Dim titleDim;

	protected ColorGradientLegend(Vis parentVis, LegendSpec spec, int legendIndex,
			List<Aesthetic> aestheticList) {
		super(parentVis, spec, legendIndex, aestheticList);

		validateContinuousColorAesthetics(METHOD, true);
		cachedSizeInfo = null;
	}

	@Override
	protected double getAxisWidth() {
		return getDefaultAxisWidth(5);
	}

	private SizeInfo cachedSizeInfo;

	/**
	 * The parent width and height are ignored. The preferred size comes from the rendered scene
	 * tree's size, since the local grammarDim shadows the estimate field. For a vertical legend
	 * the size is fixed with unlimited maximum height; for example, 40 by 120 gives a maximum of
	 * 40 by unlimited. A horizontal legend is at least its minimum height and may grow without
	 * limit in width.
	 */
	@Override
	public SizeInfo getContentSizeInfo(Double parentWidth, Double parentHeight) {
		if (cachedSizeInfo != null)
			return cachedSizeInfo;

		Vis legendVis = parentVis.getLegendVis();
		// This is null when there is no first aesthetic, and makeSceneTree then receives a null
		// state.
		VisState state = setLegendVisSpec();
		SceneTree sceneTree = legendVis.makeSceneTree(null, state)
				.getSceneTree();
		Dim grammarDim = sceneTree.getSize();

		Dim minSize = getMinSize();
		Dim availableSize = getAvailableSize();
		// When the minimum size does not fit the available size in either direction, an all-zero
		// size info is cached and returned.
		if (availableSize != null) {
			if ((minSize.getWidth() > availableSize.getWidth())
					|| (minSize.getHeight() > availableSize.getHeight())) {
				cachedSizeInfo = new SizeInfo(Size.ZERO, Size.ZERO, Size.ZERO);
				return cachedSizeInfo;
			}
		}

		Size preferredSize;
		Size maxSize;
		if (verticalLegend) {
			preferredSize = Size.makeFixed(grammarDim.getWidth(),
					grammarDim.getHeight());
			maxSize = new Size(preferredSize.getWidth(), Lengths.UNLIMITED);
		} else {
			preferredSize = Size.makeFixed(grammarDim.getWidth(), Math.max(
					grammarDim.getHeight(), minSize.getHeight()));
			maxSize = new Size(Lengths.UNLIMITED, preferredSize.getHeight());
		}

		cachedSizeInfo = new SizeInfo(preferredSize, Size.ZERO, maxSize);
		return cachedSizeInfo;
	}

	@Override
	protected List<SceneNode> makeScene() {
		Vis legendVis = parentVis.getLegendVis();

		VisState state = setLegendVisSpec();
		Dim extent = getExtent();
		// The tick delta is cleared before rendering at the real extent, so the ticks are not held
		// to the spacing used for sizing.
		state = updateForExtent(extent, state);
		SceneTree sceneTree = legendVis.makeSceneTree(extent, state)
				.getSceneTree();

		// Assumes a first aesthetic exists. The field id is null when the aesthetic has no base
		// field.
		String field = (firstAesthetic.valueProvider.getBaseField() == null) ? null
				: firstAesthetic.valueProvider.getBaseField().id;

		SceneToLegendConverter scene2legend = new SceneToLegendConverter((GroupSceneNode)sceneTree.getRoot(), legendIndex, field, METHOD);
		GroupSceneNode legendRoot = scene2legend.getLegend();
		List<SceneNode> scenes =  new ArrayList<SceneNode>();
		scenes.add(legendRoot);
		return scenes;
	}

	// returns the visspec created from the legendSpec
	protected VisState setLegendVisSpec() {
		if (firstAesthetic == null)
			return null;
		Vis legendVis = parentVis.getLegendVis();
		double swatchSize = 15;
		DoublePrimitiveArrayList ticks = getValidTickValues();
		return legendVis.setTypedSpecification(makeVisSpec(
				getSwatchSize(swatchSize), ticks));
	}

	/**
	 * Edits the spec the legend Vis currently holds in place and sets it again. It depends on
	 * grammar[0] having a first dimension with a first span, as makeVisSpec builds it.
	 */
	protected VisState updateForExtent(Dim extent, VisState spec) {
		spec.isSpecSet();

		Vis legendVis = parentVis.getLegendVis();
		VisJSONSpec jsSpec = legendVis.getCurrentSpec();
		jsSpec.grammar[0].coordinates.dimensions[0].scale.spans[0].tickDelta = null;
		return legendVis.setTypedSpecification(jsSpec);
	}

	//---------------------------------------------------------------------------------
    // Size dimensions
    //---------------------------------------------------------------------------------

	private Dim getUnconstrainedTitleSize() {
		if (titleDim == null)
			titleDim = getTitleSize(null, null);

		return titleDim;
	}

	/**
	 * Adds 2 to each side of the estimated grammar size, then the insets of the legend style and
	 * the title height. If the title is wider than the result, the width becomes the title width
	 * plus the horizontal insets. For example, grammar 31 by 100, insets of 10 each way and a
	 * title of 80 by 20 give h = 102 + 10 + 20 = 132, and w = 43, which becomes 90.
	 */
	private Dim getMinSize() {
		Dim gDim = getGrammarSize();
		double w = gDim.getWidth() + 2;
		double h = gDim.getHeight() + 2;

		// tile height must be subtracted from height and added as top padding
		// to make sure the desired spacing between the color gradient and the
		// ticks
		Dim sDim = getUnconstrainedTitleSize();
		double th = sDim.getHeight();
		double top = getDefaultTopPadding(th);

		StyleSpec style = makeVisStyle(true, 5, top > 0, top, false, true);
		// The 100 by 100 box only serves as a reference for resolving the style's insets.
		Insets insets = Insets.makeForStyle(style, new Dim(100, 100));
		w += insets.getHorizontal();
		h += insets.getVertical();
		h += th;

		double tw = sDim.getWidth();
		if (tw > w)
			w = tw + insets.getHorizontal();

		return new Dim(w, h);
	}

	private Dim getGrammarSize() {
		if (grammarDim == null)
			grammarDim = computeGrammarSizeWithoutTitle();

		return grammarDim;
	}

	/**
	 * An estimate made without rendering: each tick label gets 1.25 font heights along the axis.
	 * For example, 5 ticks at font height 12 give 75. A vertical legend with swatch 15 and axis 5
	 * is then 31 wide (15 + 5 + 11) and 75 high, and both values are rounded up.
	 */
	protected Dim computeGrammarSizeWithoutTitle() {
		double swatchSize = getSwatchSize(15);
		DoublePrimitiveArrayList ticks = getValidTickValues();
		double fontHeight = getLabelFont().getHeight();

		double dimensionWedgeSize = 1;
		double axisWidth = getAxisWidth();
		double spaceForTexts = ticks.size() * 1.25 * fontHeight;

		double w;
		double h;
		if (verticalLegend) {
			w = swatchSize + axisWidth + 11;
			h = spaceForTexts;
		} else {
			w = spaceForTexts;
			h = swatchSize + axisWidth + dimensionWedgeSize;
		}
		return new Dim(Math.ceil(w), Math.ceil(h));
	}

	//---------------------------------------------------------------------------------
    // Visualization spec
    //---------------------------------------------------------------------------------

	VisJSONSpec makeVisSpec(double swatchSize,
			DoublePrimitiveArrayList ticks) {
		VisJSONSpec spec = new VisJSONSpec();
		// The single data row spans from the first to the last tick, unless the aesthetic uses an
		// exact scale, in which case the ends of its first span are used.
		spec.data = makeDataSpecs(ticks);

		GrammarSpec grammar = new GrammarSpec();
		grammar.coordinates = makeCoordSpec(ticks, true, verticalLegend, true,
				true, 1);
		grammar.bounds = makeGrammarBounds();
		grammar.elements = makeElementSpecs(swatchSize);
		grammar.style = makeGrammarStyle();

		spec.grammar = new GrammarSpec[] { grammar };

		spec.titles = makeTitles();

		// tile height must be subtracted from height and added as top padding
		// to make sure the desired spacing between the color gradient and the ticks
		double thWithoutPadding = getUnconstrainedTitleSize().getHeight();
		double top = getDefaultTopPadding(thWithoutPadding); 

		// The top-padding flag is true only when there is no title and the label font is taller
		// than 10.
		spec.style = makeVisStyle(true, 5, top > 0, top, false, true);

		addVersion(spec);
		return spec;
	}

	/**
	 * For example, with no title and label font height 12, the padding is 12 / 2 - 5 = 1. Heights
	 * of 10 or less give zero or a negative value, which the callers treat as no top padding.
	 */
	private double getDefaultTopPadding(double thWithoutPadding) {
		// if title exists default padding is 0
		if (thWithoutPadding > 0)
			return 0;
		// otherwise we want top padding such that labels are spaced equal with respect
		// to the bottom of the gradient.
		return (getLabelFont().getHeight() / 2) - 5;
	}

	private ElementsSpec[] makeElementSpecs(double swatchSize) {
		ElementsSpec[] elements = new ElementsSpec[1];

		ElementsSpec spec = new ElementsSpec();
		elements[0] = spec;

		spec.type = "interval";
		// The interval runs between the two fields of the single data row, so the fill covers the
		// whole value range.
		spec.position = makePositionSpecsWithFields("minYForLegend", "yForLegend");

		// Without an item style, the element gets a black outline and the first aesthetic's
		// element fill. That fill only serves as the base color, because updateElementFillStyle
		// replaces it with the gradient.
		if (legendSpec.itemStyle == null) {
			spec.style = new StyleSpec();
			spec.style.outline = "black";

			StyleSpec elementStyle = aesthetics.get(0).element.spec.style;
			if (elementStyle != null) {
				spec.style.fill = elementStyle.fill;
			}
		} else {
			spec.style = (StyleSpec) legendSpec.itemStyle.copy();
		} 
		spec.style.size = swatchSize;

		updateElementFillStyle(spec.style);

		return elements;
	}

	DataSpec[] makeDataSpecs(DoublePrimitiveArrayList ticks) {
		DataSpec[] data = new DataSpec[1];
		data[0] = new DataSpec();

		// The ticks must be non-empty: the first and last entries are taken as the range ends.
		double minValue = ticks.get(0);
		double maxValue = ticks.get(ticks.size() - 1);
		if (isAestheticExactScale()) {
			ScaleSpan span = firstAesthetic.scale.getSpans().get(0);
			minValue = span.zeroOneToDataValue(0.0);
			maxValue = span.zeroOneToDataValue(1.0);
		}

		addRows(data[0], minValue, maxValue);
		addFields(data[0]);

		return data;
	}

	private static void addRows(DataSpec data, double minValue, double maxValue) {
		double[][] rows = new double[1][];
		double[] row1 = new double[2];

		row1[0] = minValue;
		row1[1] = maxValue;

		rows[0] = row1;
		data.rows = rows;
	}

	/**
	 * Both fields carry the aesthetic field's unit, and their ids must match the element position
	 * and getFieldKey.
	 */
	private void addFields(DataSpec data) {
		FieldSpec[] fields = new FieldSpec[2];

		fields[0] = new FieldSpec();
		String unitForAestheticField = getUnitForAestheticField();
		fields[0].id = "minYForLegend";
		fields[0].unit = unitForAestheticField;

		fields[1] = new FieldSpec();
		fields[1].id = "yForLegend";
		fields[1].unit = unitForAestheticField;

		data.fields = fields;
	}

	//---------------------------------------------------------------------------------
    // Gradient color for fill
    //---------------------------------------------------------------------------------

	private List<ColorOffsetSpec> getColorArrayForDefaultAestheticMapping(ColorNew baseFillColor) {
		// Samples the default colors at offsets 0.0, 0.1 and so on. Because the offsets are summed
		// in floating point, the last one is just under 1.0, which still passes the loop test and
		// gives 11 samples. Inserting at index 0 stores the stops in descending offset order.
		List<ColorOffsetSpec> colors = new ArrayList<ColorOffsetSpec>(10);
		
		for(double i=0.0 ; i<=1.0 ; i+=0.1) {
			ColorOffsetSpec spec = new ColorOffsetSpec();
			spec.offset = i;
			ColorNew color;
			// Unless exactly one of the legend scale and the aesthetic's scale is reversed, the color
			// is sampled at 1 minus the offset, so the gradient runs the opposite way to the offset.
			if( isScaleReverse() != firstAesthetic.scale.reverse )
				color = getDefaultColor(spec.offset.doubleValue(), this.aesthetics, baseFillColor);
			else
				color = getDefaultColor(1.0 - spec.offset.doubleValue(), this.aesthetics, baseFillColor);
			spec.color = convertToColorSpec(color);
			colors.add(0, spec);
		}
		
		return colors;
	}

	private static ColorSpec convertToColorSpec(ColorNew color) {
		ColorSpec colorSpec = new ColorSpec();
		double[] rgba = color.getRGBA();
		colorSpec.r = rgba[0];
		colorSpec.g = rgba[1];
		colorSpec.b = rgba[2];
		colorSpec.a = rgba[3];
		return colorSpec;
	}
	
	
	
	/**
	 * Starts from a new color, combines the base fill color, then combines each aesthetic
	 * producer's default numeric color at d, in list order.
	 */
	private static ColorNew getDefaultColor(double d, List<Aesthetic> aestheticList, ColorNew baseFillColor) {
		 ColorNew fillColorResult = ColorUtil.createColor().combineWithColor(baseFillColor).combineWithColor((ColorNew)aestheticList.get(0).getProducer().getDefaultForNumeric(d, null));
		 for (int i = 1; i < aestheticList.size(); i++) {
			 fillColorResult  = fillColorResult.combineWithColor((ColorNew)aestheticList.get(i).getProducer().getDefaultForNumeric(d, null));
		}
		 
		 return fillColorResult;
	}
	

	/**
	 * The base color must be read from the style before its fill is overwritten with the gradient
	 * at the end of this method.
	 */
	private void updateElementFillStyle(StyleSpec elementStyle) {
		ColorNew fillStyleColor = getFillColor(elementStyle);
		ColorNew outlineStyleColor = getOutlineBaseColor(elementStyle);
		
		ColorNew fillBaseColor = combineOutlineOrBaseColor(ColorUtil.createColor(), aesthetics, fillStyleColor, outlineStyleColor);
		
		List<ColorOffsetSpec> colors;
		
		// With an explicit mapping, one gradient stop is made per mapping stop; getColor flips the
		// offsets for reversed scales. Otherwise the default 11 samples are used.
		if (firstAesthetic.getMapping() != null) {
			int numToDraw = firstAesthetic.getMapping().size();
			colors = new ArrayList<ColorOffsetSpec>();
			for (int i = 0; i < numToDraw; i++) {
				double offset = firstAesthetic.getMapping().getStop(i);

				ColorOffsetSpec color = getColor(offset, i, aesthetics,
						fillBaseColor);

				colors.add(0, color);
			}
		}else{
			colors = getColorArrayForDefaultAestheticMapping(fillBaseColor);
		} 
		 
		FillSpec fill = new FillSpec();
		// The gradient angle is 270 for a vertical legend and 180 for a horizontal one.
		fill.angle = verticalLegend ? VERTICAL_GRADIENT : HORIZONTAL_GRADIENT;
		fill.type = LINEAR_FILL;
		fill.colors = colors.toArray(new ColorOffsetSpec[colors.size()]);
		elementStyle.fill = fill;
	}

	/**
	 * Only a string or a ColorSpec outline yields a color; a FillSpec or any other value gives
	 * null.
	 */
	private static ColorNew getOutlineBaseColor(StyleSpec elementStyle) {
		if (elementStyle.outline == null) {
			return null;
		}
		if (elementStyle.outline instanceof FillSpec) {
			return null;
		} else if (BasicFactory.isString(elementStyle.outline)) {
			return ColorUtil.createColorFromString((String) elementStyle.outline);
		} else if( elementStyle.outline instanceof ColorSpec){
			return ColorUtil.createColorFromColorSpec((ColorSpec)elementStyle.outline);
		}else{
			return null;
		}
	}
	
	private ColorNew getFillColor(StyleSpec elementStyle) {
		if (elementStyle == null || elementStyle.fill == null) {
			return null;
		} else if (elementStyle.fill instanceof FillSpec) {
			return null;
		} else if (BasicFactory.isString(elementStyle.fill)) {
			return ColorUtil.createColorFromString((String) elementStyle.fill);
		} else if (elementStyle.fill instanceof ColorSpec) {
			return ColorUtil.createColorFromColorSpec((ColorSpec) elementStyle.fill);
		} else {
			return null;
		}
	}

	/**
	 * The first aesthetic's modifies type picks whether the outline color or the fill color
	 * becomes the base. A null color leaves the given color unchanged.
	 */
	private static ColorNew combineOutlineOrBaseColor(ColorNew color, List<Aesthetic> aesthetics, ColorNew fillStyleColor, ColorNew outlineStyleColor) {
		ColorNew newColor = color;
		if ("outline".equals(aesthetics.get(0).getModifiesType())) {
			if (outlineStyleColor != null) {
				newColor = newColor.combineWithColor(outlineStyleColor);
			}
		} else {
			if (fillStyleColor != null) {
				newColor = newColor.combineWithColor(fillStyleColor);
			}
		}
		return newColor;
	}

	/**
	 * Combines every aesthetic's color at this stop index, so all mappings must have at least
	 * offsetIndex+1 stops. The stored offset is the last aesthetic's clamped offset, flipped
	 * unless exactly one of the legend scale and the aesthetic's scale is reversed.
	 */
	private ColorOffsetSpec getColor(double offsetValue, int offsetIndex, List<Aesthetic> aesthetics, ColorNew baseFillColor) {
		ColorNew fillColor = ColorUtil.createColor();
		if (baseFillColor != null) {
			fillColor = fillColor.combineWithColor(baseFillColor);
		}

		for (int i = 0; i < aesthetics.size(); i++) {
			Aesthetic aesthetic = aesthetics.get(i);
			// stops outside [0, 1] are clamped and their color interpolated toward the neighbouring stop
			double clampedOffset = offsetValue;
			ColorNew value = (ColorNew) aesthetic.getMapping().getValue(offsetIndex);
			if (clampedOffset < 0) {
				if (offsetIndex == (aesthetic.getMapping().size() - 1)) {
					clampedOffset = 0;
				} else {
					double nextOffset = aesthetic.getMapping().getStop(
							offsetIndex + 1);
					// If the next stop is also below 0, the stop keeps its own color and is simply
					// placed at 0.
					if (nextOffset >= 0) {
						ColorNew endColor = (ColorNew) aesthetic.getMapping().getValue(offsetIndex + 1);
						value = value.interpolateWithColor(endColor, (0 - clampedOffset) / (nextOffset - clampedOffset));
					}
					clampedOffset = 0;
				}
			} else if (clampedOffset > 1) {
				if (offsetIndex == 0) {
					clampedOffset = 1;
				} else {
					double prevOffset = aesthetic.getMapping().getStop(
							offsetIndex - 1);
					if (prevOffset <= 1) {
						ColorNew startColor = (ColorNew) aesthetic.getMapping().getValue(offsetIndex - 1);
						value = value.interpolateWithColor(startColor, (clampedOffset - 1) / (clampedOffset - prevOffset));
					}
					clampedOffset = 1;
				}
			}
			fillColor = fillColor.combineWithColor(value);

			if (i == aesthetics.size() - 1)
				offsetValue = clampedOffset;
		}

		ColorOffsetSpec spec = new ColorOffsetSpec();
		if (isScaleReverse() != firstAesthetic.scale.reverse) {
			spec.offset = offsetValue;
		} else {
			spec.offset = 1 - offsetValue;
		}

		spec.color = convertToColorSpec(fillColor);

		return spec;
	}

	/**
	 * Only the cross-axis dimension is fixed from the estimate, so the gradient's length follows
	 * the extent it is given.
	 */
	protected BoundsSpec makeGrammarBounds() {
		BoundsSpec bounds = new BoundsSpec();

		Dim dim = getGrammarSize();
		if (verticalLegend)
			bounds.width = dim.getWidth();
		else
			bounds.height = dim.getHeight();

		return bounds;
	}

	@Override
	protected double getPad() {
		return 5;
	}

	@Override
	public String getFieldKey() {
		return "minYForLegend"; //$NON-NLS-1$
	}

	private static final int VERTICAL_GRADIENT = 270;
	private static final int HORIZONTAL_GRADIENT = 180;	
}
