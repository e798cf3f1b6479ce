/*
 * Builds a legend that shows a continuous color aesthetic as one rectangle filled with a linear
 * gradient, next to a tick-labelled axis. The constructor rejects specs without a non-categorical
 * color aesthetic. The base legend then calls the overrides here to size the legend, build a
 * one-row data set holding the scale's min and max, position an interval element, and style it.
 * makeElementStyle ends in updateElementFillStyle, which turns either the first aesthetic's
 * mapping stops or eleven default samples into gradient stops. processSceneItem then renames the
 * generated swatch item and attaches the field id and a min/max value.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.ColorOffsetSpec;
import com.ibm.vis.spec.ColorSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FieldSpec;
import com.ibm.vis.spec.FillSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.PositionSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanSpec;
import com.ibm.vis.spec.StrokeSpec;
import com.ibm.vis.spec.StyleSpec;
import com.ibm.vis.spec.TransformSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright(
		"\r\n" +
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
public class ColorGradientStripLegend extends SwatchLegend {
	/**
	 * Id of the field holding the scale minimum; makeData places it first of the three appended
	 * fields, and makePositions references it as the first position.
	 */
	private static final String MIN_Y_Field = "minYForLegend";
	private static final int VERTICAL_GRADIENT = 270; //direction of gradient is from top to bottom
	private static final int HORIZONTAL_GRADIENT = 180; //direction of gradient is from right to left
	/**
	 * Matches the method name quoted in the validation errors below.
	 */
	public static final String METHOD = "continuous";
	/**
	 * Default swatch breadth, also used by getSwatchHeight as the height of one tick step.
	 */
	private static final double DEFAULT_COLOR_GRADIENT_SWATCH_SIZE = 20;
	
	/**
	 * Validation runs right after the base constructor, so a spec without a usable color aesthetic
	 * fails on construction, before any sizing or scene work; later aesList.get(0) calls depend on
	 * this.
	 */
	protected ColorGradientStripLegend(LegendSpec legendSpec, Aesthetic[] allAes, Dim availableDim, Vis vis) {
		super(legendSpec, allAes, availableDim, vis);
		validateAesthetics();
	}

	//create color array if there is no explicit aesthetic mapping defined
	private List<ColorOffsetSpec> getColorArrayForDefaultAestheticMapping(ScaleSpec scale, ColorNew outlineOrBaseColor) {
		// The loop yields eleven offsets about 0.1 apart. Each new stop is inserted at index 0, so
		// the returned list runs from the highest offset down to 0.
		List<ColorOffsetSpec> colorOffsetList = new ArrayList<ColorOffsetSpec>(10);
		List<Aesthetic> aesList = getAestheticsByType("color");
		//compute offset for each aes stop
		for (double offset = 0.0; offset <= 1.0; offset += 0.1) {
			ColorOffsetSpec colorOffsetSpec = new ColorOffsetSpec();
			colorOffsetSpec.offset = offset;
			ColorNew defaultColorNew;
			// Reversed scales sample the default color at the stop's own offset; otherwise the
			// color is sampled at the mirrored value, e.g. the stop at 0.3 gets the default color
			// for 0.7.
			if (isScaleReverse()) {				
				defaultColorNew = getDefaultColor(colorOffsetSpec.offset.doubleValue(), aesList, outlineOrBaseColor);
			}
			else {
				//create default color at opposite offset
				defaultColorNew = getDefaultColor(1.0 - colorOffsetSpec.offset.doubleValue(), aesList, outlineOrBaseColor);
			}
			colorOffsetSpec.color = convertToColorSpec(defaultColorNew);
			//always insert a new stop at the begginning of the list 
			//since the color gradient stops need to be in descending sorted order, and this is a natural way of getting the colors sorted
			colorOffsetList.add(0, colorOffsetSpec);
		}
		return colorOffsetList;
	}

	@Override
	protected void processSceneItem(JSONObject item, Row[] rows,
			Field valueField, DimensionSpec facetSpec) {
		// The base class processes the item first; the renaming below then overwrites the id it
		// produced.
		super.processSceneItem(item, rows, valueField, facetSpec);
		//add value field to each top level item so that we can find the value field later
		String id = (String) BasicFactory.getItem(item, "id");
		// An id containing 'G', 'E' and 'S' is treated as the generated swatch item. It gets a
		// fixed legend id (legend index 0 gives "L0LC1LE0SW1"), and its element type, key and rows
		// are replaced by the field id and a min/max object built from the facet scale.
		if (id != null && id.indexOf('G') > -1 && id.indexOf('E') > -1 && id.indexOf('S') > -1) {
			BasicFactory.put(item, "id", "L" + getLegendIndex() + 
					"LC1LE0SW1");
			BasicFactory.put(item, "field", valueField.id);
			BasicFactory.put(item, "value", LegendUtil.createMinMaxSceneObject(facetSpec.scale));
			BasicFactory.remove(item, "elementType");
			BasicFactory.remove(item, "key");
			BasicFactory.remove(item, "rows");
		}
		// Axis items are handled for every item, whether or not it was renamed above.
		LegendUtil.processAxisItems(item, rows, valueField, facetSpec, getLegendIndex());
	}
	
	/**
	 * A missing scale or missing reverse flag counts as not reversed.
	 */
	private boolean isScaleReverse() {
		return this.legendSpec.scale != null && this.legendSpec.scale.reverse != null && this.legendSpec.scale.reverse;
	}
	
	/**
	 * Starts from a new color, layers the base color if given, then combines each aesthetic's
	 * numeric default at aesStop in list order. aesList must be non-empty because index 0 is read
	 * without a check.
	 */
	private static ColorNew getDefaultColor(double aesStop, List<Aesthetic> aesList, ColorNew outlineOrBaseColor){
		ColorNew result = ColorUtil.createColor();
		//initialize with aggregate color
		if (outlineOrBaseColor != null) {
			result.combineWithColor(outlineOrBaseColor);
		}
		result.combineWithColor((ColorNew) aesList.get(0).getProducer().getDefaultForNumeric(aesStop));
		for (int covered = 1; covered < aesList.size(); covered++){
			result.combineWithColor((ColorNew) aesList.get(covered).getProducer().getDefaultForNumeric(aesStop));
		}
		return result;
	}
	
	//create color using specified aesthetic mapping at input offset
	private ColorOffsetSpec getColor(double offset, int stopIndex, List<Aesthetic> aesList, ColorNew outlineOrBaseColor){
		// The mapping stop value arrives in offset; values below 0 or above 1 are stops that lie
		// outside the scale and must be clamped to the nearest end. Every aesthetic's mapping is
		// read at the same stopIndex.
		ColorNew result = ColorUtil.createColor();
		double aesStop = offset;
		//initialize with aggregate color
		if (outlineOrBaseColor != null) {
			result.combineWithColor(outlineOrBaseColor);
		}
		//combine the color of each aesthetic at this stop
		for (int aesIndex = 0; aesIndex < aesList.size(); aesIndex++){
			Aesthetic aes = aesList.get(aesIndex);
			// Reset to the original stop value for each aesthetic so that clamping done for one
			// aesthetic does not carry over to the next.
			offset = aesStop;
			ColorNew tmpResult = (ColorNew) aes.getMapping().getValue(stopIndex);
			if (offset < 0) { //offset has not been set
				//if end of scale, set offset to 0
				if (stopIndex == aes.getMapping().size() - 1) {
					offset = 0;
				}
				else {
					// Interpolates toward the next stop with fraction (0 - offset) / (next -
					// offset). Example: stop -0.5 and next stop 0.5 give 0.5 / 1.0 = 0.5, and the
					// offset is clamped to 0.
					double nearestSmallerColorOffsetForAes = aes.getMapping().getStop(stopIndex + 1);
					if (nearestSmallerColorOffsetForAes >= 0) {
						tmpResult = tmpResult.interpolateWithColor((ColorNew) aes.getMapping().getValue(stopIndex + 1), (0 - offset)/(nearestSmallerColorOffsetForAes - offset));
					}
					offset = 0;
				}
			}
			else if (offset > 1.0) { //offset has not been set
				//if beginning of scale, set offset to 1
				if (stopIndex == 0) {
					offset = 1;
				}
				else {
					//interpolate with the color of the previous stop
					double nearestSmallerColorOffsetForAes = aes.getMapping().getStop(stopIndex - 1);
					if (nearestSmallerColorOffsetForAes <= 1) {
						// Same idea on the upper side: stop 1.5 with previous stop 0.5 gives (1.5
						// - 1) / (1.5 - 0.5) = 0.5, and the offset is clamped to 1.
						tmpResult = tmpResult.interpolateWithColor((ColorNew) aes.getMapping().getValue(stopIndex - 1), (offset - 1.0)/(offset - nearestSmallerColorOffsetForAes));
					}
					offset = 1.0;
				}
			}
			result.combineWithColor(tmpResult);
			// Only the last aesthetic's clamped offset becomes the stop position used below.
			if (aesIndex == aesList.size() - 1) {
				aesStop = offset;
			}
		}
		
		ColorOffsetSpec colorOffsetSpec = new ColorOffsetSpec();
		
		// Offset is flipped unless reversed, matching the default path, so both paths place colors
		// the same way along the strip.
		if (isScaleReverse()) {
			colorOffsetSpec.offset = aesStop;
		}
		else {
			//use the opposite offset
			colorOffsetSpec.offset = 1.0 - aesStop;
		}
		colorOffsetSpec.color = convertToColorSpec(result);
		return colorOffsetSpec;
	}
	
	/**
	 * Throws when there is no color aesthetic or when any of them is categorical; a single
	 * categorical one among several is enough to fail.
	 */
	private void validateAesthetics() {
		List<Aesthetic> aesList = this.getAestheticsByType("color");
		if (aesList.size() == 0) {
			throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Legend.method continuous requires a color aesthetic",
					null, null, "1.3", null);
		}
		for (Aesthetic aes : aesList) {
			if (aes.valueProvider.isCategorical()) {
				throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Legend.method continuous requires a continuous (not categorical) color aesthetic",
						null, null, "1.3", null);
			}
		}
	}
	
	protected Dim getSymbolSize(Aesthetic aes, double swatchSize, ScaleSpec scale) {
		double labelWidth = 0.0f;
		double labelHeight = 0.0f;
		// setStyle must run before getSizeFromStyle reads the item style.
		setStyle(aes); //initializes style
		// A style-derived width is kept, but the height always comes from the tick count via
		// getSwatchHeight. Without a style size, the unstyled default is used.
		Dim minimumSymbolSize = getSizeFromStyle(legendSpec.itemStyle, swatchSize);
		if (minimumSymbolSize != null) {
			labelWidth += minimumSymbolSize.width;
			labelHeight += getSwatchHeight(minimumSymbolSize, scale);
			return new Dim(labelWidth, labelHeight);
		}
		else {
			return getUnstyledSymbolSize(labelWidth, labelHeight, scale);
		}
	}
	
	/**
	 * Returns null when there is no style or fill, when the fill type is "fill", or when the fill
	 * is neither a string nor a ColorSpec.
	 */
	static protected ColorNew getFillColor(StyleSpec style) {
		ColorNew result = null;
		if (style != null && style.fill != null) {
			if ("fill".equals(SpecUtil.getFillType(style.fill))) {
				return null;
			}
			if (BasicFactory.isString(style.fill)) {
				result = ColorUtil.createColorFromString((String) style.fill);
			}
			else if (style.fill instanceof ColorSpec) {
				result = ColorUtil.createColorFromColorSpec((ColorSpec) style.fill);
			}
		}
		return result;
	}
	
	/**
	 * Replaces elementStyle.fill with a linear gradient. The existing fill and outline are read
	 * first, as the base color, so this must run after they are set and before anything else reads
	 * the fill.
	 */
	private void updateElementFillStyle(StyleSpec elementStyle, ScaleSpec scale) {
		ColorNew fillColor = ColorGradientStripLegend.getFillColor(elementStyle);
		ColorNew outlineColor = ColorGradientStripLegend.getOutlineBaseColor(elementStyle);
		ColorNew baseOrOutlineColor = null;
		List<Aesthetic> aesList = this.getAestheticsByType("color");

		// Always non-null from here, even when no fill or outline color was combined into it, so
		// every stop is layered on it.
		baseOrOutlineColor = ColorUtil.createColor();
		//initialize with aggregate color
		ColorGradientStripLegend.combineOutlineOrBaseColor(baseOrOutlineColor, aesList, fillColor, outlineColor);
		
		List<ColorOffsetSpec> colorOffsetList;
		Aesthetic aes = aesList.get(0);
		//if there is an explicit aesthetic mapping
		if (aes.getMapping() != null) {
			int numStops = aes.getMapping().size();
			colorOffsetList = new ArrayList<ColorOffsetSpec>();
			for (int stopIndex = 0; stopIndex < numStops; stopIndex++){
				double offset = aes.getMapping().getStop(stopIndex);
				//always insert a new stop at the begginning of the list 
				//since the color gradient stops need to be in descending sorted order, and this is a natural way of getting the colors sorted
				ColorOffsetSpec colorOffsetSpec = getColor(offset, stopIndex, aesList, baseOrOutlineColor);
				if (colorOffsetSpec != null) {
					// Inserting at the front reverses mapping order, so the last mapping stop
					// becomes the first gradient stop.
					colorOffsetList.add(0, colorOffsetSpec);
				}
			}
		}
		else { //no explicit mapping
			colorOffsetList = getColorArrayForDefaultAestheticMapping(scale, baseOrOutlineColor);
		}
		
		FillSpec rectangleFillSpec = new FillSpec();
		// The angle follows the strip orientation so the gradient runs along the axis.
		if (verticalOrientation) {
			rectangleFillSpec.angle = VERTICAL_GRADIENT; 
		}
		else {
			rectangleFillSpec.angle = HORIZONTAL_GRADIENT;
		}
		rectangleFillSpec.type = "linear";
		rectangleFillSpec.colors = colorOffsetList.toArray(new ColorOffsetSpec[colorOffsetList.size()]);
		elementStyle.fill = rectangleFillSpec;
	}
	
	private static ColorSpec convertToColorSpec(ColorNew colorNew) {
		ColorSpec result = new ColorSpec();
		// Copies channels by position: index 0 to r, 1 to g, 2 to b, 3 to a.
		double[] colorNewRGBA = colorNew.getRGBA();
		result.r = colorNewRGBA[0];
		result.g = colorNewRGBA[1];
		result.b = colorNewRGBA[2];
		result.a = colorNewRGBA[3];		
		return result;
	}
	
	public Dim computePreferedSize() {
		double heightAvailable = getAvailableDim().height;
		double widthAvailable = getAvailableDim().width;
		double length, breadth, translationPadding, labelPadding, markWidth, labelHeight, labelWidth;
		// Runs before the tick-based measurements below, which read the valid tick values.
		initForSceneCreation();		
		//axis bounds excluding padding
		labelHeight = computeIdealAxisHeight();
		labelWidth = 0.0;
		
		//padding, default to 0
		translationPadding = 0.0;
		
		//padding is 1/2 top line height + 1/2 bottom line height
		labelPadding = 1;
		if (this.legendSpec.lineStyle != null && this.legendSpec.lineStyle.stroke != null) {
			// A line stroke width, when given, replaces the default padding of 1.
			labelPadding =  UnitConverter.convertLength(this.legendSpec.lineStyle.stroke.width, null, null);
		}

		//swatch
		double swatchWidth = DEFAULT_COLOR_GRADIENT_SWATCH_SIZE;
		
		double defaultMarkSize = LegendUtil.getMarkSize(labelHeight, this.legendSpec, this.verticalOrientation, this.getAvailableDim(), 5.0, this.vis,
				getLongestTickLabelValue(), this.getValidTickValues().size());
		
		
		//compute based on inferred swatch size
		Dim swatchStyledDim = getSizeFromStyle(this.legendSpec.itemStyle, Math.min(widthAvailable, heightAvailable));
		if (swatchStyledDim != null) {
			swatchWidth = swatchStyledDim.width;
		}

		// Example: mark size 8 with a 1-unit stroke gives 9; with the default swatch, a vertical
		// legend is 29 wide.
		markWidth = defaultMarkSize + labelPadding;
		//compute size
		double preferredWidth = 0.0f, preferredHeight = 0.0f;

		if (verticalOrientation) {
			preferredWidth = labelWidth + translationPadding + markWidth + swatchWidth;
			preferredHeight = labelHeight;
		}
		else {
			// Horizontal legends swap axes: the axis length becomes the width and the breadth
			// becomes the height.
			preferredWidth = labelHeight;
			preferredHeight = labelWidth + translationPadding + markWidth + swatchWidth;
		}
		return new Dim(preferredWidth, preferredHeight);
	}
	
	private double computeIdealAxisHeight() {
		// Label style is taken from labelStyle, else tickStyle, else a default style.
		int numTickLabels = this.getValidTickValues().size();
		StyleSpec labelStyle;
		if (this.legendSpec.labelStyle != null) {
			labelStyle = this.legendSpec.labelStyle; 
		}
		else if (this.legendSpec.tickStyle != null) {
			labelStyle = this.legendSpec.tickStyle;
		}
		else {
			labelStyle = new StyleSpec();
		}
		Font styleFont = Font.makeFont(labelStyle.font, vis.getVisContext());
		// Example: 5 ticks with a 12-unit font height give 5 * 12 * 1.5 = 90.
		return numTickLabels * styleFont.getHeight() * 1.5; //extra spacing between ticks
	}

	@Override
	protected Size getContentMaximumSize() {
		//for vertical orientation, fill all available height and preferred width
		if (verticalOrientation) {			
			// Only the breadth is capped at the preferred size; the length along the axis may grow
			// without limit.
			return new Size(getPreferredSize().getWidth(), Lengths.UNLIMITED);
		}
		//for horizontal orientation, fill all available width and preferred height
		else {
			return new Size(Lengths.UNLIMITED, getPreferredSize().getHeight());
		}
	}
	
	private String getLongestTickLabelValue() {
		// Compared by character count, so ties keep the earlier tick; no ticks yields "".
		String longestSoFar = "";
		DoublePrimitiveArrayList tickValues = this.getValidTickValues();
		for (int tickIndex = 0; tickIndex < tickValues.size(); tickIndex++) {
			String candidate = LegendUtil.getFormattedTextForTickLabel(this.getAesthetic(), tickValues.get(tickIndex));
			if (candidate.length() > longestSoFar.length()) {
				longestSoFar = candidate;
			}
		}
		return longestSoFar;
	}
	
	protected void makePositions(ElementsSpec element) {
		//The grammar layer will look at the ref field to choose the right layout strategy.
		element.type = "interval";
		// The three positions reference the fields makeData appends, in the same order: min, max,
		// then the constant x.
		PositionSpec minYPosition = new PositionSpec();
		minYPosition.field = new ReferenceSpec();
		//the field in the data layer, the value to choose the aesthetic mapping.
		minYPosition.field.$ref = MIN_Y_Field;
		PositionSpec yPosition = new PositionSpec();
		yPosition.field = new ReferenceSpec();
		yPosition.field.$ref = "yForLegend";
		PositionSpec xPosition = new PositionSpec();
		xPosition.field = new ReferenceSpec();
		xPosition.field.$ref = "xForLegend";
		element.position = new PositionSpec[] {minYPosition, yPosition, xPosition};
	}
	
	protected StyleSpec makeGrammarStyle(double fontSize) {
		StyleSpec result;
		if (legendSpec.boundsStyle != null) {
			// When boundsStyle exists, that spec object itself is modified, getting a fill default
			// and new padding.
			result = legendSpec.boundsStyle;
		}
		else {
			result = new StyleSpec();
		}
		if (result.fill == null) {
			result.fill = "transparent";
		}
		PaddingSpec paddingSpec = new PaddingSpec();
		StyleSpec labelStyle = LegendUtil.getLabelStyle(legendSpec);
		FontSpec labelFont = null;
		if (labelStyle != null) {
			labelFont = labelStyle.font;
		}
		// Example: a 12-unit font gives spacing 17, so 8.5 of padding at each end of the axis.
		double spacing = 5 + Font.makeFont(labelFont, vis.getVisContext()).getHeight();

		if (verticalOrientation) {
			paddingSpec.top = spacing / 2.0f;
			paddingSpec.bottom = spacing / 2.0f;
		}
		else {
			paddingSpec.right = spacing / 2.0f;
			paddingSpec.left = spacing / 2.0f;
		}
		
		result.padding = paddingSpec;
		
		return result;
	}
	
	protected Object getMainPart(String type, Object symbol) {
		// Always a rectangle, whatever type or symbol is passed, so the marker type chosen in
		// makeElementStyle does not change the shape.
		return "rectangle";
	}

	protected Object getCustomSymbol(String type, Object symbol, Dim swatchSymbolSize, Dim elementSize) {
		return getMainPart(type, symbol);
	}

	protected JSONArray makeScene(Dim colorSwatchSize) {
		return super.makeScene(colorSwatchSize);
	}
	
	protected void setElementAestheticSpec(ElementsSpec element) {
		//element aesthetic spec only applies to the markers which isn't used in this case
	}
	
	protected DimensionSpec makeXDimension() {
		return LegendUtil.buildSpacingLegendAxisSpec(this.mirroredLabels, this.verticalOrientation);
	}
	
	protected SpanSpec[] buildSpansForContinuousYDimension(SpanSpec defaultSpan, BoundsSpec bounds, double swatchSize) {
		// Exact fit keeps the span at the computed ends.
		SpanSpec ySpanSpec = new SpanSpec();
		ySpanSpec.fit = "exact";
		
		//if tick labels, compute from tick labels
		DoublePrimitiveArrayList tickValues = this.getValidTickValues();
		// Reads index 0 unchecked, so at least one valid tick value is required.
		double minTickValue = tickValues.get(0);
		double maxTickValue = tickValues.get(0);
		for (int tickIndex = 1; tickIndex < tickValues.size(); tickIndex++) {
			minTickValue = Math.min(minTickValue, tickValues.get(tickIndex));
			maxTickValue = Math.max(maxTickValue, tickValues.get(tickIndex));
		}
		double minSpan = minTickValue;
		double maxSpan = maxTickValue;
		// Example: ticks from 0 to 100 with swatchSize 11 give floor(100 / 10) = 10.
		double tickSize = Math.floor((maxSpan - minSpan) / (swatchSize - 1.0));	
		//if from aesthetic, compute from aesthetic
		Aesthetic aes = this.getDefaultAesthetic();
		//if the aesthetic range reaches the tick values on either end, use the aesthetic range
		if (aes.scale != null && aes.scale.spans.size() > 0 && aes.scale.spans.get(0) != null 
				&& aes.scale.spans.get(0).getAdjustedInputRange() != null) {
			double minCandidate = aes.scale.spans.get(0).getAdjustedInputRange().min;
			double maxCandidate = aes.scale.spans.get(0).getAdjustedInputRange().max;
			// The aesthetic range and its tick size replace the tick-derived values when either of
			// its ends reaches or passes the matching tick extreme.
			if (minCandidate <= minSpan || maxCandidate >= maxSpan) {
				minSpan = minCandidate;
				maxSpan = maxCandidate;
				tickSize = aes.scale.spans.get(0).getTickSize();
			}
		}
		// Each of min, max and tickDelta set on defaultSpan overrides the computed value
		// independently.
		ySpanSpec.min = (defaultSpan == null || defaultSpan.min == null) ? minSpan : defaultSpan.min;
		ySpanSpec.max = (defaultSpan == null || defaultSpan.max == null) ? maxSpan : defaultSpan.max;
		ySpanSpec.tickDelta = (defaultSpan == null || defaultSpan.tickDelta == null) ? tickSize : defaultSpan.tickDelta;
		return new SpanSpec[] {ySpanSpec};
	}
	
	protected AxisSpec buildYAxisSpec() {
		return LegendUtil.buildVisibleLegendAxisSpec(this.legendSpec, this.mirroredLabels, this.verticalOrientation);
	}
	
	protected Data makeData(Field field, Vis vis, Dim swatchSymbolSize, double verticalPadding, ScaleSpec scale) {
		//we will create three data fields for this legend:
		//1) field containing x (vertical axis), which will be a single constant value
		//2) field containing y (horizontal axis), which will be a single field
		//3) min y value, which will be min tick value
		int index = field.getIndex();
		FieldSpec xLegendField = new FieldSpec();
		xLegendField.id = "xForLegend";
		xLegendField.min = 0;
		//upper bound of the x range
		xLegendField.max = Math.max(3.0, verticalPadding / swatchSymbolSize.width) + 1.0;
		//now y field
		FieldSpec yLegendField = new FieldSpec();
		yLegendField.id = "yForLegend";
		yLegendField.granularity = 1;
		yLegendField.categories = field.categories;
		yLegendField.label = field.label;
		FieldSpec minYField = null;
		minYField = new FieldSpec();
		minYField.id = MIN_Y_Field;
		
		index += 3;
		FieldSpec[] resultFields = new FieldSpec[index];
		FieldSpec[] fieldSpecs = resultFields;
		int fieldIndex = 0;
		//add empty fields up to index of original field of data so field indexes match
		while (fieldIndex < index - 3) {
			//add empty fields
			fieldSpecs[fieldIndex] = new FieldSpec();
			fieldIndex++;
		}
		//add fields in the expected order
		fieldSpecs[fieldIndex++] = minYField;
		fieldSpecs[fieldIndex++] = yLegendField;
		fieldSpecs[fieldIndex++] = xLegendField;

		DataSpec dataSpec = new DataSpec();
		dataSpec.fields = resultFields;
		//get the first span, ignore any others
		dataSpec.rows = makeSingleRow(scale.spans[0].min.doubleValue(), scale.spans[0].max.doubleValue(), field.getIndex(), xLegendField.min.doubleValue() + 1.0);
		Data data = new Data("legendData", vis, dataSpec);
		// The original index now holds minYForLegend, so the source field's categories, unit,
		// label and formatter are copied onto that slot.
		data.fields[field.getIndex()].categories = field.categories;
		data.fields[field.getIndex()].unit = field.unit;
		data.fields[field.getIndex()].label = field.label;
		data.fields[field.getIndex()].setSpecifiedFormatter(field.getSpecifiedFormatter());
		// Replaces the current spec's data list with this single data spec as a side effect.
		vis.getCurrentSpec().data = new DataSpec[] {dataSpec};
		return data;
	}
	
	private static Number[][] makeSingleRow(double min, double max, int fieldIndex, double x) {
		Number[][] rows = new Number[1][];
		// Entries below fieldIndex stay null; only the last three are filled.
		Number[] row = new Number[fieldIndex + 3];
		row[fieldIndex] = min;
		row[fieldIndex + 1] = max;
		row[fieldIndex + 2] = x;
		rows[0] = row;
		return rows;
	}
	
	protected double getSwatchHeight(Dim swatchSymbolSize, ScaleSpec scale) {		
		// The height is 20 per tick step including both ends. Example: span 0 to 100 with
		// tickDelta 10 gives 20 * (10 + 1) = 220. The swatch size argument is not read, which is
		// why getUnstyledSymbolSize can pass null.
		return (DEFAULT_COLOR_GRADIENT_SWATCH_SIZE) * (Math.floor((scale.spans[0].max.doubleValue() - scale.spans[0].min.doubleValue()) / scale.spans[0].tickDelta.doubleValue()) + 1.0);
	}
	
	protected Dim getUnstyledSymbolSize(double defaultSymbolWidth, double defaultSymbolHeight, ScaleSpec scale) {
			//create final dim
			defaultSymbolWidth += DEFAULT_COLOR_GRADIENT_SWATCH_SIZE;
			return new Dim(defaultSymbolWidth, defaultSymbolHeight + getSwatchHeight(null, scale));
	}
	
	protected void initForSceneCreation() {
		super.initForSceneCreation();
		this.numFacets = 1;
		// The whole legend is one facet whose size is the number of valid ticks.
		this.facetSize = this.getValidTickValues().size();
	}
	
	protected TransformSpec[] makeTransforms() {
		// Horizontal legends are drawn as the vertical layout transposed; vertical ones need no
		// transform and get null.
		if (!this.verticalOrientation) {
			TransformSpec transposeTransform = this.makeTransposeTransform();
			return new TransformSpec[] {transposeTransform};
		}
		return null;
	}
	
	protected void setFacetSpec(GrammarSpec result, StyleSpec overriddenLabelStyle) {}
	
	protected boolean shouldPadScale() {
		return false;
	}
	
	protected boolean usesAesthetic() {
		return false;
	}
	
	protected StyleSpec makeElementStyle(Dim swatchSymbolSize, Dim elementSize, ScaleSpec scale) {
		// When present, legendSpec.itemStyle itself is modified rather than a copy.
		StyleSpec result = legendSpec.itemStyle == null ? new StyleSpec() : legendSpec.itemStyle;
		Object markerType = null;
		Aesthetic aes = this.getDefaultAesthetic();
		if (aes.element.spec.style != null) {
			if (result.fill == null) {
				// The element's fill is copied only so updateElementFillStyle can read it as the
				// base color before replacing it with the gradient.
				result.fill = aes.element.spec.style.fill;
			}
			if (result.stroke == null) {
				result.stroke = new StrokeSpec();
				result.stroke.width = 1;
			}
			if (result.outlineMethod == null) {
				result.outlineMethod = aes.element.spec.style.outlineMethod;
			}
			
			//for points, use symbol of mark in case user wants to see circles, 'plus' symbols, etc.
			if (aes.element.type.equals("point")) {
				markerType = aes.element.spec.style.symbol;				
			}
		}
		else {
			result.outline = "black";
		}		
	
		//reset the outline for lines with points
		if (aes.element.isLineWithPoints) {
			result.outline = "transparent";
		}
		
		if (aes.element.spec.symbolStyle != null) {
			markerType = aes.element.spec.symbolStyle.symbol;
		}
		result.symbol = getCustomSymbol(aes.element.type, markerType, swatchSymbolSize, elementSize);
		result.width = swatchSymbolSize.width;
		result.height = swatchSymbolSize.height;
		//override with color aesthetic mapping
		updateElementFillStyle(result, scale);
		return result;
	}
	
	protected boolean usesElementLabel() {
		return false;
	}

	protected double getDefaultPadding() {
		return 0;
	}
	
	protected void computeGrammarBounds(BoundsSpec specBounds, double fontHeight, double heightAvailable,
			double verticalPadding, double labelWidth) {
		// Example: label width 50, padding 10, font height 12 and 30 available give max(60, 12 +
		// 60 + 10) = 82.
		specBounds.height = Math.max(labelWidth + verticalPadding,
				(fontHeight) + (2 * heightAvailable) + verticalPadding);
	}

	protected boolean reduceTickCount() {
		return false;
	}
	
	/**
	 * Applies the same rules as getFillColor, but to the outline.
	 */
	static protected ColorNew getOutlineBaseColor(StyleSpec style) {
		ColorNew result = null;
		if (style != null && style.outline != null) {
			if ("fill".equals(SpecUtil.getFillType(style.outline))) {
				return null;
			}
			if (BasicFactory.isString(style.outline)) {
				result = ColorUtil.createColorFromString((String) style.outline);
			}
			else if (style.outline instanceof ColorSpec) {
				result = ColorUtil.createColorFromColorSpec((ColorSpec) style.outline);
			}
		}
		return result;
	}
	
	private static void combineOutlineOrBaseColor(ColorNew outlineOrBaseColor,
			List<Aesthetic> aesList, ColorNew fillColor, ColorNew outlineColor) {
		// The first aesthetic decides which color is used: the outline color when it modifies
		// "outline", otherwise the fill color. A null color leaves the target unchanged.
		String aesthetic = aesList.get(0).getModifiesType();
		if ("outline".equals(aesthetic)) {
			if (outlineColor != null) {
				outlineOrBaseColor.combineWithColor(outlineColor);
			}
		}
		else {
			if (fillColor != null) {
				outlineOrBaseColor.combineWithColor(fillColor);
			}
		}
	}

}
