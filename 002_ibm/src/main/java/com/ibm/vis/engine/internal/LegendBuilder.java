/*
 * Builds a separate legend visualization for the one aesthetic the chart exposes and returns its
 * scene graph. It does this by assembling spec objects (data fields and rows, coordinates, one
 * element with its style and labels, optional panel facets) into a GrammarSpec, running that
 * through a new Vis, and then renaming the scene ids and adding a title. The constructor resolves
 * the target aesthetic and the mode flags (continuous gradient, axis, orientation, mirrored
 * labels) from the first LegendSpec. getScene stores legendVis, numFacets, facetSize,
 * boundsPadding and titlePadding, which getPreferredSize and getLegendTitleFullBounds read
 * afterwards, so getScene must run first. Several steps write defaults into the caller's
 * LegendSpec style objects.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.aesthetic.ColorAestheticValueProducer;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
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
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.spec.AestheticSpec;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.ColorOffsetSpec;
import com.ibm.vis.spec.ColorSpec;
import com.ibm.vis.spec.CoordinatesSpec;
import com.ibm.vis.spec.DataSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementLabelSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FacetFieldSpec;
import com.ibm.vis.spec.FacetSpec;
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
import com.ibm.vis.spec.SymbolShapeSpec;
import com.ibm.vis.spec.SymbolSpec;
import com.ibm.vis.spec.TransformSpec;
import com.ibm.vis.spec.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The LegendBuilder is the brain of legend creation and works to configure all
 * part of the legend and generate the scene graph for the legend Vis.
 */
public class LegendBuilder {

	/**
	 * Only this exact orientation value turns vertical layout off; a null or any other orientation
	 * string leaves the legend vertical.
	 */
	private static final String HORIZONTAL_ORIENTATION = "horizontal";
	/**
	 * Extra pixels added to half the symbol height to form the y scale padding of a swatch legend
	 * whose values are not categorical.
	 */
	private static final int SINGLE_SIMBOL_PADDING_NOT_CATEGORICAL = 3;
	/**
	 * Fill angles for the linear gradient of a continuous legend: 270 when vertical, 180 when
	 * horizontal, chosen in updateElementFillStyle.
	 */
	private static final int VERTICAL_GRADIENT = 270;
	private static final int HORIZONTAL_GRADIENT = 180;
	private static final String LINEAR_FILL = "linear";
	/**
	 * Method names compared against legends[0].method; a method that matches none of them is
	 * handled as a plain swatch legend.
	 */
	private static final String STAGGER_LEGEND = "stagger";
	private static final String CONTINUOUS_LEGEND = "continuous";
	private static final String AXIS_LEGEND = "axis";

	// the tick size estimation in pixels
	private static final int DEFAULT_TICK_SIZE = 30;
	
	/**
	 * Chart grammars scanned for legendable aesthetics; grammars[0].vis also serves id lookups and
	 * label producers for the title.
	 */
	private final Grammar[] grammars;
	private final VisContext visContext;
	/**
	 * Whole visualization size; the legend occupies a strip at its right edge whose width comes
	 * from getAvailableDim.
	 */
	private final Dim size;
	/**
	 * Share of the visualization width used for the legend until setSize is called; a 1000 pixel
	 * wide chart gives a 200 pixel legend.
	 */
	private final double DEFAULT_LEGEND_PERCENTAGE = 0.2;
	private final Aesthetic aesthetic;
	/**
	 * Ids of the synthetic legend data fields. Y_Field carries each tick value, X_Field a constant
	 * horizontal position, and MIN_Y_Field the start of the gradient interval.
	 */
	private final String X_Field = "xForLegend";
	private final String Y_Field = "yForLegend";
	private final String MIN_Y_Field = "minYForLegend";

	/**
	 * Most settings are read from index 0 only; getTargetAesthetic is the one place that walks
	 * every entry.
	 */
	private final LegendSpec[] legends;

	// Default amount of padding to be added between borders and elements.
	private final double DEFAULT_PADDING = 5;
	
	/**
	 * Fixed in the constructor; every later branch between swatch, gradient and axis layout reads
	 * these flags.
	 */
	private final boolean continuousGradientLegend;	// Represents whether we have a single continuous gradient legend or not.
	private final boolean mirroredLabels;	// Represents whether the labels for an axis legend should be mirrored or not.
	private final boolean isLegendAxis; // determines if a legend is meant to be shown as an axis.
	/**
	 * Overwritten in getScene from the element's shape size when the element has one; otherwise
	 * the setters below supply it.
	 */
	private double elementMinSize;	// the minimum element size for computing the tick interval of axis legend.
	private double elementMaxSize;	// the maximum element size for computing the tick interval of axis legend.
	private final boolean verticalOrientation;	//Whether the orientation is vertical or horizontal
	/**
	 * Facet field ids used only when swatches are split into several columns: one shared
	 * single-category field and one field whose category is the column.
	 */
	private final String FacetCommon_Field = "FacetCommonForLegend";
	private final String Facet1_Field = "FacetForLegend";
	private final String Pos_Field = "PosForLegend";
	/**
	 * Set in getScene: numFacets is the number of swatch columns and facetSize the number of items
	 * per column.
	 */
	private int numFacets;
	private int facetSize;
	private Vis legendVis;
	private StyleSpec titleStyle = null;
	/**
	 * Computed in getScene and read by getPreferredSize and getLegendTitleFullBounds, so those
	 * need getScene to have run.
	 */
	private Insets boundsPadding = null;
	private Dim legendSize = null;
	private Insets titlePadding = null;
	/**
	 * Read only in getPreferredSize; when true the stacked extent is the largest row times the
	 * stripe count instead of the sum of each column's rows.
	 */
	private boolean isConsistent = false;
	/**
	 * Copy of the padding and stroke of legends[0].boundsStyle taken at construction. getScene
	 * copies it back before each build because makeGrammarStyle overwrites that padding, so
	 * repeated builds start from the user's padding instead of adding the title height again.
	 */
	private StyleSpec originalBoundsStyle = new StyleSpec();

	/**
	 * The order matters: the aesthetic must be resolved before the mode flags, because
	 * isContinuousGradientLegend dereferences it whenever the method is continuous.
	 */
	public LegendBuilder(Grammar[] grammars, Dim size, VisContext visContext, LegendSpec[] lspec) {
		this.grammars = grammars;
		this.visContext = visContext;
		// A null size falls back to Vis.DEFAULT_SIZE, so later width and height arithmetic always
		// has a size.
		this.size = size == null ? Vis.DEFAULT_SIZE : size;
		legends = lspec;
		// Snapshot only when a first legend spec with a bounds style exists; otherwise
		// originalBoundsStyle stays an empty StyleSpec.
		if (lspec != null && lspec[0] != null && lspec[0].boundsStyle != null) {
			cloneLegendStylePaddingAndStroke(lspec[0].boundsStyle, originalBoundsStyle);
		}
		aesthetic = getTargetAesthetic();

		continuousGradientLegend = isContinuousGradientLegend();
		mirroredLabels = areLabelsMirrored();
		isLegendAxis = isAxisLegend();
		verticalOrientation = isOrientationVertical();
		// Runs last so the title defaults are applied after the flags, although it depends only on
		// the legend specs.
		initTitleStyle();
	}

	/**
	 * Takes the caller's titleStyle object when one is given, so the forced "inside" location and
	 * the default bold 12 font and 5 pixel top and left padding are written into that spec. The
	 * defaults apply only to properties that are still null.
	 */
	private void initTitleStyle() {
		if (legends != null && legends[0] != null) {
			titleStyle = legends[0].titleStyle == null ? new StyleSpec() : legends[0].titleStyle;
			titleStyle.location = "inside";
			if (titleStyle.font == null) {
				FontSpec titleFont = new FontSpec();
				titleFont.weight = "bold";
				titleFont.size = "12";
				titleStyle.font = titleFont;
			}
			if (titleStyle.padding == null) {
				PaddingSpec newPadding = new PaddingSpec();
				newPadding.top = DEFAULT_PADDING;
				newPadding.left = DEFAULT_PADDING;
				titleStyle.padding = newPadding;
			}
		}
	}

	/**
	 * Without setSize the area is a fraction of the width at full height; for example 1000 by 600
	 * gives 200 by 600. After setSize the stored size is returned as is.
	 */
	private Dim getAvailableDim() {
		if (legendSize == null) {
			return new Dim(size.width * DEFAULT_LEGEND_PERCENTAGE, size.height);
		}
		return legendSize;
	}

	/*
	 * Creates a scene graph definition for the legend visualization.
	 *
	 * It also drops scenegraphs parts
	 * @return the legend visualization scene graph
	 */
	public JSONArray getScene() {
		// No single legendable aesthetic was found, so there is nothing to draw and callers
		// receive null.
		if (aesthetic == null) {
			return null;
		}

		// Restores the user's bounds padding and stroke before makeGrammarStyle modifies them
		// again further down.
		cloneLegendStylePaddingAndStroke(this.originalBoundsStyle, this.legends[0].boundsStyle);

		// The element's actual shape size range takes precedence over values given through the
		// setters.
		if (aesthetic.element.getElementShapeSize() != null) {
			this.elementMinSize = aesthetic.element.getElementShapeSize().min;
			this.elementMaxSize = aesthetic.element.getElementShapeSize().max;
		}

		ValueProvider provider = aesthetic.valueProvider;
		Field field = provider.getBaseField();
		// The legend gets its own Vis, flagged as a legend, with the chart context settings copied
		// in; its spec is filled in step by step below.
		legendVis = new Vis(null);
		legendVis.setLegendVis(true);
		legendVis.copyVisContextSettings(visContext);
		double height = getAvailableDim().height;
		double width = getAvailableDim().width;
		// Bounds padding plus the share of the bounds stroke, measured against the legend area; it
		// is subtracted to get the inner width and height used for layout.
		boundsPadding = createPadding(legends[0].boundsStyle, 0, legends[0].boundsStyle, new Dim(width, height));
		width -= boundsPadding.getHorizontal();
		height -= boundsPadding.getVertical();

		VisJSONSpec legendVisSpec = new VisJSONSpec();
		legendVis.setCurrentSpec(legendVisSpec);

		// Gradient, axis and legends without stripes use one column holding every valid tick.
		// Otherwise stripes is the number of items per column; for example 7 ticks with stripes 3
		// give ceil(7 / 3.0) = 3 columns.
		if ((continuousGradientLegend || isLegendAxis) || legends[0].stripes == null) {
			numFacets = 1;
			facetSize = getValidTickValues().size();
		} else { // updates the facet info when non continuous gradient legend
			facetSize = legends[0].stripes.intValue();
			numFacets = (int) Math.ceil(getValidTickValues().size() / (double) facetSize);
		}

		// This title is built only to measure it, since its bounds decide how much space the
		// content must skip; it is rebuilt at its final place after the scene is made.
		Shape legendTitle = makeLegendTitle(provider.getLabel(), width, height, boundsPadding.left, boundsPadding.top, aesthetic.element.grammar.getSpecifiedBounds());

		titlePadding = createPadding(legends[0].titleStyle, DEFAULT_PADDING, null, new Dim(width, height));
		// NaN stands for no title, and the checks below and in makeGrammarStyle test for it with
		// isNaN.
		double titleHeight = (legendTitle == null) ? Double.NaN : legendTitle.getBounds().height
				+ titlePadding.getVertical();
		double titleWidth = (legendTitle == null) ? Double.NaN : legendTitle.getBounds().width
				+ titlePadding.getHorizontal();

		// Vertical space above the content: the bounds padding, plus the title height and title
		// padding when there is a title.
		double legendTopHeightSkip = (Double.isNaN(titleHeight)) ? boundsPadding.getVertical()
				: boundsPadding.getVertical() + titleHeight;

		BoundsSpec legendBounds = new BoundsSpec();
		// The legend starts at the right edge minus its width (1000 wide with a 200 wide legend
		// gives 800), and its top lines up with the top of the chart grammar's bounds.
		legendBounds.left = size.width - getAvailableDim().width;
		legendBounds.top = aesthetic.element.grammar.getSpecifiedBounds().getRect(size).y;

		// Space around each swatch: none for a gradient or when the user gives item padding,
		// otherwise the 5 pixel default.
		double elementPaddingsInPixel = (continuousGradientLegend || (legends[0].itemStyle != null && legends[0].itemStyle.padding != null)) ? 0 : DEFAULT_PADDING;

		// An axis legend is as tall as the largest element plus padding on both sides plus the top
		// skip, but at least DEFAULT_TICK_SIZE. For example max size 20, padding 5 and skip 25
		// give 55. A horizontal axis legend uses the unskipped sum as its width.
		if (isLegendAxis) {
			double sumHeight = (elementMaxSize + elementPaddingsInPixel * 2);
			legendBounds.height = Math.max(DEFAULT_TICK_SIZE, sumHeight + legendTopHeightSkip);
			if (!verticalOrientation) {
				legendBounds.width = sumHeight;
			}
		}

		CoordinatesSpec coordSpec = new CoordinatesSpec();
		// Dimensions go in y, x order, matching the order of the position specs built by
		// makePositions and its siblings.
		DimensionSpec dimY = makeYDimension(provider.getCategories(), legendBounds);
		DimensionSpec dimX = makeXDimension();
		DimensionSpec[] dims = {dimY, dimX};
		coordSpec.dimensions = dims;

		// Horizontal gradient and axis legends are drawn vertically and then transposed.
		if ((continuousGradientLegend || isLegendAxis) && !verticalOrientation) {
			TransformSpec transSpec = makeTransposeTransform();
			TransformSpec[] transforms = {transSpec};
			coordSpec.transforms = transforms;
		}

		// The swatch is sized against the smaller side of the inner legend area.
		double heightLimit = Math.min(height, width);
		Dim symbolSize = getSymbolSize(aesthetic, heightLimit, dimY.scale);

		// One column stacks facetSize swatches plus padding; for example 4 swatches of 20 pixels
		// with 5 pixel padding need 100. A gradient holds one symbol with padding above and below.
		double defaultStaggerSpace = facetSize * (symbolSize.height + elementPaddingsInPixel);
		if (continuousGradientLegend) {
			defaultStaggerSpace = symbolSize.height + elementPaddingsInPixel * 2;
		}

		if (!isLegendAxis) {
			// Non-axis legends are at least as tall as DEFAULT_TICK_SIZE plus the top skip.
			legendBounds.height = Math.max(DEFAULT_TICK_SIZE + legendTopHeightSkip, defaultStaggerSpace + legendTopHeightSkip);
		}

		// Must follow the facet computation and makeYDimension, because makeData reads numFacets
		// and, for gradient and axis legends, the span min and max that makeYDimension wrote.
		Data legendData = makeData(field, legendVis, symbolSize, width, dimY.scale);
		legendVis.setData(new Data[] {legendData});

		// Swatches on a continuous scale get half a symbol height plus 3 pixels of scale padding;
		// a 20 pixel symbol gives 13.
		if (!continuousGradientLegend && !isLegendAxis && !provider.isCategorical()) {
			dimY.scale.padding = symbolSize.height / 2 + SINGLE_SIMBOL_PADDING_NOT_CATEGORICAL;
		}

		ElementsSpec elementSpec = new ElementsSpec();
		// The element is an interval spanning the value range for a gradient, and a point per tick
		// for swatch legends, placed in one column or in facet columns.
		if (continuousGradientLegend) {
			makeContinuousGradientPositions(elementSpec);
		} else {
			if (numFacets == 1) {
				makePositions(elementSpec);
			} else {
				makeFacetPositions(elementSpec);
			}
			// The aesthetic is added to the element spec only for swatch layouts; the gradient
			// shows colour through its fill instead.
			setElementAestheticSpec(elementSpec);
		}

		elementSpec.style = makeElementStyle(symbolSize, new Dim(width, height));
		if (continuousGradientLegend) {
			// A gradient gets a linear fill and no item labels; its values come from the axis that
			// makeYDimension places on the y dimension.
			updateElementFillStyle(elementSpec.style, dimY.scale);
		} else {
			ElementLabelSpec labelSpec = makeElementLabelStyle(DEFAULT_PADDING);
			elementSpec.label = new ElementLabelSpec[] {labelSpec};
		}

		GrammarSpec gramSpec = new GrammarSpec();
		// An axis legend has no elements; only the coordinates, with their axis, are drawn.
		if (isLegendAxis) {
			gramSpec.elements = null;
		} else {
			ElementsSpec[] elements = {elementSpec};
			gramSpec.elements = elements;
		}
		gramSpec.coordinates = coordSpec;

		// makeGrammarStyle writes its padding into legends[0].boundsStyle, which is why that
		// padding is restored at the start of the next build.
		StyleSpec boundStyleSpec = makeGrammarStyle(titleHeight);
		if (!continuousGradientLegend && !isLegendAxis) {
			// Columns come from a panel facet on two hidden-axis fields: the single-category
			// common field and the per-column field. The panel padding is the grammar padding.
			if (numFacets > 1) {
				FacetFieldSpec facet2Spec = new FacetFieldSpec();
				facet2Spec.field = new ReferenceSpec();
				facet2Spec.field.$ref = Facet1_Field;
				facet2Spec.axis = new AxisSpec();
				facet2Spec.axis.visible = false;
				FacetFieldSpec facet1Spec = new FacetFieldSpec();
				facet1Spec.field = new ReferenceSpec();
				facet1Spec.field.$ref = FacetCommon_Field;
				facet1Spec.axis = new AxisSpec();
				facet1Spec.axis.visible = false;
				FacetSpec facetSpec = new FacetSpec();
				facetSpec.method = "panel";
				FacetFieldSpec[] facetFields = {facet1Spec, facet2Spec};
				facetSpec.fields = facetFields;
				facetSpec.targetElement = null;
				facetSpec.padding = boundStyleSpec.padding;
				gramSpec.facet = facetSpec;
			}
		}
		JSONObject legendJSON = SpecUtil.toJSONObject(gramSpec);

		// The legend grammar is built from both the JSON and the spec objects, positioned by
		// legendBounds and styled by the bounds style.
		Grammar legendGrammar = new Grammar(legendBounds, boundStyleSpec, legendVis, legendJSON, gramSpec, 0);
		if (!continuousGradientLegend && !isLegendAxis) {
			// The legend element gets the chart's own Aesthetic instance, so swatches take their
			// values from the chart's mapping rather than from the copied spec alone.
			legendGrammar.elements[0].setAesthetics(new Aesthetic[] {aesthetic});
		}

		legendVis.setGrammar(new Grammar[] { legendGrammar });
		legendVis.getCurrentSpec().grammar = new GrammarSpec[] { gramSpec };
		// The current JSON is refreshed from the finished spec just before the scene tree is made.
		legendVis.setCurrentJSON(SpecUtil.toJSONObject(legendVis.getCurrentSpec()));
		JSONArray sceneGraph = legendVis.makeSceneTree(size);

		// The title gets one extra pixel of width, capped at the inner width, and is placed by
		// getTitleOffset.
		double titleSuggestedWidth = Math.min(titleWidth + 1, width);
		double titleXOffset = getTitleOffset(boundsPadding, titleSuggestedWidth, width);
		// add back legend title after creating scenetree since its size needs to be calculated
		Shape legendTitleShape = makeLegendTitle(provider.getLabel(), titleSuggestedWidth, titleHeight + 1, titleXOffset, boundsPadding.top, aesthetic.element.grammar.getSpecifiedBounds());
		if (legendTitleShape != null) {
			JSONObject titleJSON = legendTitleShape.toJSON();
			BasicFactory.put(titleJSON, "id", "LC0T0");
			BasicFactory.add(sceneGraph, titleJSON);
		}
		// The renaming pass runs after the title is appended, so the title node is renamed too.
		modifyLegendScene(sceneGraph, legendData.rows, field);
		return sceneGraph;
	}

	/**
	 * 1. If the destination styleSpec is null, create a new object, and clone the origin 
	 * to the destination.
	 * 2. If the destination styleSpec is not null, clone the origin to the destination.
	 * 3. If the origin is null, do nothing.
	 */
	private void cloneLegendStylePaddingAndStroke(StyleSpec origin, StyleSpec des) {
		// Padding given as a PaddingSpec is copied field by field and a new StrokeSpec is created,
		// so later edits to the destination do not reach the source; other padding forms are
		// shared by reference. A null padding or stroke in the origin clears the destination's.
		if (origin == null) {
			return;
		}
		if (des == null) {
			des = new StyleSpec();
		}
		
		if (origin.padding != null) {
			if (origin.padding instanceof PaddingSpec) {
				PaddingSpec orignPadding = (PaddingSpec)origin.padding;
				PaddingSpec padding = new PaddingSpec();
				padding.bottom = orignPadding.bottom;
				padding.left = orignPadding.left;
				padding.right = orignPadding.right;
				padding.top = orignPadding.top;
				des.padding = padding;
			} else {
				des.padding = origin.padding;
			}
		} else {
			des.padding = null;
		}
		
		if (origin.stroke != null) {
			StrokeSpec stroke = new StrokeSpec();
			stroke.cap = origin.stroke.cap;
			stroke.join = origin.stroke.join;
			stroke.style = origin.stroke.style;
			stroke.width = origin.stroke.width;
			des.stroke = stroke;
		} else {
			des.stroke = null;
		}
	}

	/**
	 * Assumes the item padding is a single number in pixels.
	 */
	public Dim getPreferredSize() {
		
		
		// Each call rebuilds the whole scene through getScene, which also refreshes boundsPadding
		// and legendVis for the measurements below.
		double visHeight1 = 0.0;
		double visWidth1 = 0.0;

		JSONArray legendScene = getScene();
		// axis and continuous gradient legends take their size from the scene.
		if (isAxisLegend() || isContinuousGradientLegend()) {
			Dim rst = getSizeFromScene(legendScene);
			return rst;
		}
		
		// calculate for legend tick items.
		int count = getValidTickValues().size();
		// Without stripes every item sits in one column; cols is the number of columns that count
		// items need.
		int stripes = legends[0].stripes == null ? count : legends[0].stripes.intValue();
		int cols = (int) Math.ceil(count / (double) stripes);

		// The element shapes are taken in tick order and indexed by item position below.
		Element element = legendVis.getGrammar()[0].elements[0];
		List elementShapes = element.getElementShapes();
		double maxColHeight = 0;
		double maxColWidth = 0;
		// The item padding is read as a plain number; any other type fails the cast. The default
		// is 5.
		double padding = (legends[0].itemStyle != null && legends[0].itemStyle.padding != null) ?  ((Number)legends[0].itemStyle.padding).doubleValue() : 5.0;
		// Vertical layout: the height is the tallest column sum plus padding, the width is the
		// widest item times the number of columns. For example columns of 60 and 40 pixels with
		// padding 5 give a height of 65.
		if (verticalOrientation) {
			double maxRowHeight = 0;
			for (int c = 0; c < cols; c++) {
				// 0 to letters in col 1, letters in col 1 to letters in col 2 etc.
				double colHeight = 0;
				// Column c covers items c*stripes up to (c+1)*stripes - 1, or up to the last item.
				for (int curIndex = c * stripes; curIndex < Math.min(count, (c + 1) * stripes); curIndex++) {
					Shape label = (Shape) elementShapes.get(curIndex);
					Dim rowDim = getTickSize(element, label);
					maxRowHeight = Math.max(maxRowHeight, rowDim.height);
					colHeight += rowDim.height;
					maxColWidth = Math.max(maxColWidth, rowDim.width);
				}
				visHeight1 = Math.max(visHeight1, colHeight + padding);
			}
			if (isConsistent) {
				visHeight1 = maxRowHeight * stripes + padding;
			}
			visWidth1 = maxColWidth * cols;
		} else {
			// Horizontal layout: per column, the item widths are summed and the width becomes the
			// larger of the running width plus padding and that sum. The height is the tallest
			// item plus padding, times the number of columns.
			double maxColHeight2 = 0;
			for (int c = 0; c < cols; c++) {
				// 0 to letters in col 1, letters in col 1 to letters in col 2 etc.
				double colHeight = 0;
				for (int curIndex = c * stripes; curIndex < Math.min(count, (c + 1) * stripes); curIndex++) {
					Shape label = (Shape) elementShapes.get(curIndex);
					Dim rowDim = getTickSize(element, label);
					maxColHeight2 = Math.max(maxColHeight2, rowDim.width);
					colHeight += rowDim.width;
					maxColHeight = Math.max(maxColHeight, rowDim.height + padding);
				}
				visWidth1 = Math.max(visWidth1 + padding, colHeight);
			}
			if (isConsistent) {
				visWidth1 = maxColHeight2 * stripes + padding;
			}
			visHeight1 = maxColHeight * cols;
		}

		// This returns null when there is no title; then only the bounds padding is added.
		Dim legendTitleDim = getLegendTitleFullBounds();
		// The full title bounds already include the bounds padding, so only one of the two is
		// added to the height; without a title the width gets no extra padding.
		double theHeight = visHeight1 + (legendTitleDim == null ? boundsPadding.getVertical() : legendTitleDim.height);
		// Both results are passed through MathUtil.r3 before they are returned.
		double legendWidth = MathUtil.r3(legendTitleDim == null ? visWidth1 : Math.max(visWidth1, legendTitleDim.width)).doubleValue();
		double legendHeight = MathUtil.r3(theHeight).doubleValue();
		return new Dim(legendWidth, legendHeight);

	}
	
	/**
	 * Looks up the renamed background nodes. L0LC0_backOutline wins and ends the search; otherwise
	 * the last L0LC0_back found is used. Returns null when neither exists or its shape lacks a
	 * width or height.
	 */
	private Dim getSizeFromScene(JSONArray scene) {
		JSONObject obj = null;
		JSONObject objBack = null;
		for (int i = 0; i < BasicFactory.size(scene); i++) {
			JSONObject child = (JSONObject) BasicFactory.getArrayItem(scene, i);
			String id = (String) BasicFactory.getItem(child, "id");
			if (id != null && id.equals("L0LC0_backOutline")) {
				obj = child;
				break;
			} else if (id != null && id.equals("L0LC0_back")) {
				objBack = child;
			}
		}
		if (obj != null || objBack != null) {
			JSONObject shape = (JSONObject) BasicFactory.getItem(obj == null ? objBack : obj, "shape");
			Number x = (Number) BasicFactory.getItem(shape, "width");
			Number y = (Number) BasicFactory.getItem(shape, "height");
			if (x != null && y != null) {
				return new Dim(x.doubleValue(), y.doubleValue());
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Measures the title with the same label producer settings as makeLegendTitle and adds bounds
	 * and title padding. Because it reads boundsPadding and titlePadding, it needs a prior
	 * getScene.
	 */
	private Dim getLegendTitleFullBounds() {
		Object[] contentArray = getTitleContent(aesthetic.valueProvider.getLabel());
		if (contentArray == null) {
			return null;
		}
		LabelProducer labelProducer = LabelProducer.makeSimpleInside(grammars[0].vis, this.titleStyle, null, "middle", "start");
		Dim origionalSize = labelProducer.calculateLabelSize(labelProducer.makeLabelString(contentArray, -1));
		double totalWidth = boundsPadding.getHorizontal() + origionalSize.width + titlePadding.getHorizontal();
		double totalHeight = boundsPadding.getVertical() + origionalSize.height + titlePadding.getVertical();
		return new Dim(totalWidth, totalHeight);
	}

	/**
	 * For each label producer, paired by index with element.spec.label, the width is symbol width
	 * plus horizontal label padding plus label width, and the height is the larger of symbol
	 * height and label height plus vertical padding. For example a 20 by 20 symbol and a 40 by 14
	 * label with 5 pixels on each side give 70 by 24. With no producers the result is 0 by 0.
	 */
	private Dim getTickSize(Element element, Shape symbol) {
		ArrayList labelMakers = element.labelProducers;
		double symbolWidth = 0;
		double symbolHeight = 0;
		double hightTemp;
		double widthTemp;
		double temp;
		// find the largest tick width and height over all labels
		for (int i = 0; i < labelMakers.size(); i++) {
			LabelProducer labelMaker = (LabelProducer) labelMakers.get(i);
			Dim labelSize = labelMaker.calculateLabelSize(labelMaker.makeStringFor(element.spec.label[i].content, symbol));
			/*
			 * this enables control over the padding within the shape
			 * area
			 */
			double padding = symbol.getBounds().width + labelMaker.padding.getHorizontal();
			hightTemp = labelSize.height + labelMaker.padding.getVertical();
			widthTemp = padding + labelSize.width;

			// get largest tick width
			temp = Math.max(widthTemp, symbolWidth);
			symbolWidth = temp;
			// get largest tick height
			temp = Math.max(symbolHeight, Math.max(symbol.getBounds().height, hightTemp));
			symbolHeight = temp;
		}
		return new Dim(symbolWidth, symbolHeight);
	}

	/**
	 * Returns the left bounds padding in the default case.
	 */
	private double getTitleOffset(Insets boundsPadding, double titleWidth, double availableWidth) {
		// Vertical gradient and axis legends whose labels are not mirrored get a right-aligned
		// title; for example width 150, title 60 and right padding 5 give 85. A non-positive
		// difference falls back to the left padding.
		if ((continuousGradientLegend || isLegendAxis) && verticalOrientation && !mirroredLabels) {
			double diff = availableWidth - titleWidth - boundsPadding.right;
			if (diff > 0) {
				return diff;
			}
		}
		return boundsPadding.left;
	}
	
	/**
	 * create two stop color array for new created legend color scale if it's continuous gradient legend.
	 */
	private List<ColorOffsetSpec> getColorArrayForDefaultAestheticMapping(ScaleSpec spanSpec) {
		// Two stops at offsets 0 and 1. Without reverse, each stop takes the producer's default
		// colour for 1 minus its offset, so offset 0 shows the colour for 1.0; with reverse the
		// colour for the offset itself is used.
		List<ColorOffsetSpec> colorOffsetList = new ArrayList<ColorOffsetSpec>(2);// we know need 2 color offets.
		double[] color2stops = null;
		// 1st color stop.
		ColorOffsetSpec colorStop = new ColorOffsetSpec();
		colorStop.offset = 0.0;
		// Reverse counts only when the legend scale sets it to true; a null scale or null flag
		// means not reversed.
		if (legends[0].scale != null && legends[0].scale.reverse != null && legends[0].scale.reverse) {
			color2stops = ((ColorNew)aesthetic.getProducer().getDefaultForNumeric(colorStop.offset.doubleValue())).getRGBA();
		} else {
			color2stops = ((ColorNew)aesthetic.getProducer().getDefaultForNumeric(1.0 - colorStop.offset.doubleValue())).getRGBA();
		}
		colorStop.color = convertToColorSpec(color2stops);
		colorOffsetList.add(colorStop);
		
		// 2nd color stop.
		colorStop = new ColorOffsetSpec();
		colorStop.offset = 1.0;
		if (legends[0].scale != null && legends[0].scale.reverse != null && legends[0].scale.reverse) {
			color2stops = ((ColorNew)aesthetic.getProducer().getDefaultForNumeric(colorStop.offset.doubleValue())).getRGBA();
		} else {
			color2stops = ((ColorNew)aesthetic.getProducer().getDefaultForNumeric(1.0 - colorStop.offset.doubleValue())).getRGBA();
		}
		colorStop.color = convertToColorSpec(color2stops);
		colorOffsetList.add(colorStop);
		
		return colorOffsetList;
	}

	/**
	 * Fills the element style for the continuous gradient legend.
	 */
	private void updateElementFillStyle(StyleSpec elementStyle, ScaleSpec dimYScale) {
		List<ColorOffsetSpec> colorOffsetList = null;
		// Finds the indexes of the smallest and largest mapping stops; their colours serve as the
		// ends for stops outside 0 to 1.
		if (aesthetic.getMapping() != null) {
			int maxIndex = 0;
			double actualMinValue = aesthetic.getMapping().getStop(0);
			double actualMaxValue = aesthetic.getMapping().getStop(0);
			int minIndex = 0;
      		for (int i = 1; i < aesthetic.getMapping().size(); i++) {
				double currentValue = aesthetic.getMapping().getStop(i);
				if (currentValue < actualMinValue) {
					actualMinValue = currentValue;
					minIndex = i;
				}
				if (currentValue > actualMaxValue) {
					actualMaxValue = currentValue;
					maxIndex = i;
				}
			}
			ColorNew cnMin = (ColorNew) aesthetic.getMapping().getValue(minIndex);
			ColorNew cnMax = (ColorNew) aesthetic.getMapping().getValue(maxIndex);
			int size = aesthetic.getMapping().size();
			colorOffsetList = new ArrayList<ColorOffsetSpec>();
			for (int i = 0; i < size; i++) {
				ColorOffsetSpec colorOffset = new ColorOffsetSpec();
				double curStopValue = aesthetic.getMapping().getStop(i);
				ColorNew cn = (ColorNew) aesthetic.getMapping().getValue(i);
				// A stop below 0 is pinned to offset 0 and gets a colour interpolated between the
				// min and max colours with weight (0 - stop) / (max - min); for stops from -0.2 to
				// 1.2 that weight is 0.2 / 1.4, about 0.14.
				if (curStopValue < 0.0) {
					// create new color based on the first color stop.
					cn = cnMin.interpolateWithColor(cnMax, (0.0 - curStopValue) / (actualMaxValue - actualMinValue));
					curStopValue = 0.0;
				} else if (curStopValue > 1.0) { //If the value of the color stop is above the initial object space
					cn = cnMin.interpolateWithColor(cnMax, 1 / (actualMaxValue - actualMinValue));
					curStopValue = 1.0;
				}
				// Offsets are flipped unless the legend scale is reversed, as in the default
				// stops; for example stop 0.25 becomes offset 0.75.
				if (legends[0].scale != null && legends[0].scale.reverse != null && legends[0].scale.reverse) {
					colorOffset.offset = curStopValue;
				} else {
					colorOffset.offset = 1.0 - curStopValue;
				}
				colorOffset.color = convertToColorSpec(cn.getRGBA());
				colorOffsetList.add(colorOffset);
			}
		} else {
			colorOffsetList = getColorArrayForDefaultAestheticMapping(dimYScale);
		}
		FillSpec fill = new FillSpec();
		// The angle follows orientation and the fill is always linear, with one colour stop per
		// mapping stop or the two default stops.
		fill.angle = verticalOrientation? VERTICAL_GRADIENT : HORIZONTAL_GRADIENT;// orientation
		fill.type = LINEAR_FILL;
		fill.colors = colorOffsetList.toArray(new ColorOffsetSpec[colorOffsetList.size()]);
		elementStyle.fill = fill;
	}

	/**
	 * Expects at least four components in r, g, b, a order, as returned by getRGBA.
	 */
	private ColorSpec convertToColorSpec(double[] color2stops) {
		ColorSpec colorSpec = new ColorSpec();
		colorSpec.r = color2stops[0];
		colorSpec.g = color2stops[1];
		colorSpec.b = color2stops[2];
		colorSpec.a = color2stops[3];
		return colorSpec;
	}

	/**
	 * The base insets come from the style's padding, resolved against the available size and the
	 * visualization size, or else are defaultEdge on every side; a null style returns this base
	 * without any stroke. The stroke of strokeStyle, which may be a different style, adds half its
	 * width when outlineMethod is null, nothing for "inside", and the full width otherwise. For
	 * example a 4 pixel stroke with no method adds 2 on each side.
	 */
	private Insets createPadding(StyleSpec style, double defaultEdge, StyleSpec strokeStyle, Dim available) {
		Insets left;
		if (style != null && style.padding != null) {
			left = Insets.makeForStylePadding(style.padding, available, size);
		} else {
			left = new Insets(defaultEdge, defaultEdge, defaultEdge, defaultEdge);
		}
		if (style == null) {
			return left;
		}
		Insets right;
		if (strokeStyle != null && strokeStyle.stroke != null && strokeStyle.stroke.width != null) {
			double strokeSpecWidth = UnitConverter.convertLength(strokeStyle.stroke.width, size.width, size.width);
			if (strokeStyle.outlineMethod == null) {
				strokeSpecWidth /= 2;
			} else if ("inside".equals(strokeStyle.outlineMethod)) {
				strokeSpecWidth = 0;
			}
			right = new Insets(strokeSpecWidth, strokeSpecWidth, strokeSpecWidth, strokeSpecWidth);
		} else {
			right = new Insets(0, 0, 0, 0);
		}
		return Insets.combine(left, right);
	}

	public Aesthetic getAesthetic() {
		return aesthetic;
	}
	
	/**
	 * Explicit legend aesthetics come first: a result is kept only when exactly one LegendSpec
	 * lists aesthetics and it lists at most one, and the reference is resolved by id through the
	 * chart's Vis. Otherwise the chart's legendable aesthetics are used when there is exactly one
	 * single-member group; a pair or several groups give null and so no legend.
	 */
	private Aesthetic getTargetAesthetic() {
		if (legends == null) {
			return null;
		}
		Aesthetic rst = null;
		int cnt = 0;
		for (LegendSpec legendSpec : legends) {
			if (legendSpec.aesthetics != null) {
				if (++cnt <= 1 && legendSpec.aesthetics.length <= 1) {
					rst = (Aesthetic)grammars[0].vis.getByID(legendSpec.aesthetics[0].aesthetic.$ref);
				} else {
					return null; // this is most likely a convoluted case.
				}
			}
		}
		if (rst != null) {
			return rst;
		}
		ArrayList<Aesthetic[]> legendableAesthetics = getLegendableAesthetics();
		if (legendableAesthetics.size() == 1 && legendableAesthetics.get(0).length == 1)
			rst = legendableAesthetics.get(0)[0];
		return rst;
	}
	
	/**
	 * Collects the legendable aesthetics of all elements in all grammars.
	 *
	 * @return array of AestheticSpec objects grouped together on the same aesthetic
	 */
	private ArrayList<Aesthetic[]> getLegendableAesthetics() {
		// Each aesthetic is a group of one, unless the element's pointOnLineAesthetic reads the
		// same base field object, compared by identity; then the two form a pair. Meta and split
		// aesthetics are never listed, and the point-on-line aesthetic itself only when it is the
		// element's only aesthetic. Every aesthetic of every label producer is listed as its own
		// group.
		ArrayList<Aesthetic[]> legendableAesthetics = new ArrayList<Aesthetic[]>();
		for (Grammar g : grammars) {
			Element[] elements = g.elements;
			for (Element e : elements) {
				Aesthetic[] eAesthetics = e.getAesthetics();
				for (Aesthetic a : eAesthetics) {
					if (ignoreAesthetic(a))
						continue;

					Aesthetic pos = null;
					// for now we allow max 2 group member for a given aesthetic
					String aType = a.type;
					if (e.pointOnLineAesthetic != null && a.valueProvider.getBaseField() != null &&
						e.pointOnLineAesthetic.valueProvider.getBaseField() != null && a.valueProvider.getBaseField() == e.pointOnLineAesthetic.valueProvider.getBaseField()) {
						pos = e.pointOnLineAesthetic;
					}
					Aesthetic[] key = (pos == null) ? new Aesthetic[] { a } : new Aesthetic[] { a, pos };
					// handle case of split(G1), split(G2) combo. The group and pathOrder fake aesthetics
					// have the same type 'split', but we don't want to treat that as duplication
					if (!aType.equals("meta") && !aType.equals("split") && (a != pos || eAesthetics.length == 1)) {
						legendableAesthetics.add(key);
					}
				}
				// collect legendable aesthetics on the labels
				ArrayList<LabelProducer> labsAraray = e.labelProducers;
				for (LabelProducer lab : labsAraray) {
					Aesthetic[] aestList = lab.getAesthetics();
					if (aestList == null)
						continue;
					for (Aesthetic aest : aestList) {
						// !!! can't merge with other group; otherwise we might generate 2 entries for prime field
						legendableAesthetics.add(new Aesthetic[] { aest});
					}
				}
				
			}
		}
		return legendableAesthetics;
	}
	/**
	 * Aesthetics with a local scale are skipped only when some grammar is a facet chart; all
	 * global ones are kept.
	 */
	private boolean ignoreAesthetic(Aesthetic a) {
		// if there is a facet chart, then we use local scale for facet chart.
		if (!a.scale.localScale) {
			return false;
		}
		for (Grammar grammar : grammars) {
			if (grammar.isFacetChart())
				return true;
		}
		return false;
	}

	/**
	 * Three cases. Categorical with span categories keeps the scale ticks whose value is in that
	 * list, in tick order. Categorical with local set to false lists the indexes 0 to n - 1.
	 * Otherwise every scale tick is used. The list is rebuilt on each call.
	 */
	private DoublePrimitiveArrayList getValidTickValues() {
		DoublePrimitiveArrayList tickValues = new DoublePrimitiveArrayList();
		String[] cats = aesthetic.valueProvider.getCategories();
		if (cats != null && legends[0].scale != null && legends[0].scale.spans != null && legends[0].scale.spans[0].categories != null) {
			DoublePrimitiveArrayList spanValus = new DoublePrimitiveArrayList(legends[0].scale.spans[0].categories.length);
			for (Number categoryEntry : legends[0].scale.spans[0].categories) {
				spanValus.add(categoryEntry.doubleValue());
			}
			for (Tick tick : aesthetic.scale.getAllTicks()) {
				if (spanValus.contains(tick.value)) {
					tickValues.add(tick.value);
				}
			}
		} else if (cats != null && legends[0].scale != null && legends[0].scale.local != null && !legends[0].scale.local) {
			//local aesthetic for facet chart, not global aesthetic
			for (int i = 0; i < cats.length; i++) {
				tickValues.add(i);
			}
		} else {
			for (Tick tick : aesthetic.scale.getAllTicks()) {
				tickValues.add(tick.value);
			}
		}
		return tickValues;
	}

	/**
	 * Points placed by tick value on y and the constant x field, in the same y, x order as the
	 * coordinate dimensions.
	 */
	private void makePositions(ElementsSpec elementSpec) {
		elementSpec.type = "point";
		PositionSpec y = new PositionSpec();
		y.field = new ReferenceSpec();
		y.field.$ref = Y_Field;
		PositionSpec x = new PositionSpec();
		x.field = new ReferenceSpec();
		x.field.$ref = X_Field;
		PositionSpec[] positions = { y, x };
		elementSpec.position = positions;
	}

	/**
	 * In faceted columns, y uses the position within the column, so each column starts again at
	 * its first slot.
	 */
	private void makeFacetPositions(ElementsSpec elementSpec) {
		elementSpec.type = "point";
		PositionSpec y = new PositionSpec();
		y.field = new ReferenceSpec();
		y.field.$ref = Pos_Field;
		PositionSpec x = new PositionSpec();
		x.field = new ReferenceSpec();
		x.field.$ref = X_Field;
		PositionSpec[] positions = { y, x };
		elementSpec.position = positions;
	}

	/**
	 * One interval from the min field to the max field at the constant x position.
	 */
	private void makeContinuousGradientPositions(ElementsSpec elementSpec) {
		elementSpec.type = "interval";
		PositionSpec minY = new PositionSpec();
		minY.field = new ReferenceSpec();
		minY.field.$ref = MIN_Y_Field;
		PositionSpec y = new PositionSpec();
		y.field = new ReferenceSpec();
		y.field.$ref = Y_Field;
		PositionSpec x = new PositionSpec();
		x.field = new ReferenceSpec();
		x.field.$ref = X_Field;
		PositionSpec[] positions = { minY, y, x };
		elementSpec.position = positions;
	}

	/*
	 * Style of enclosing box.
	 */
	private StyleSpec makeGrammarStyle(double titleSuggestedHeight) {
		StyleSpec gramBoundStyle;
		if (legends[0].boundsStyle != null) {
			gramBoundStyle = legends[0].boundsStyle;
		} else {
			gramBoundStyle = new StyleSpec();
		}

		if (gramBoundStyle.fill == null) {
			gramBoundStyle.fill = "transparent";
		}

		if (!Double.isNaN(titleSuggestedHeight) && titleSuggestedHeight > 0) {
			PaddingSpec newPadding = new PaddingSpec();

			if (gramBoundStyle.padding == null) {

				newPadding.top = titleSuggestedHeight;

				if (continuousGradientLegend || isLegendAxis) {
					if (verticalOrientation) {
						newPadding.bottom = DEFAULT_PADDING;
					} else {
						newPadding.left = DEFAULT_PADDING;
						newPadding.right = DEFAULT_PADDING;
					}
				}
			} else {
				Insets padding = Insets.makeForStylePadding(gramBoundStyle.padding, getAvailableDim(), size);
				if (continuousGradientLegend || isLegendAxis) {
					newPadding.bottom = padding.bottom + DEFAULT_PADDING;
				} else {
					newPadding.bottom = padding.bottom;
				}
				newPadding.top = padding.top + titleSuggestedHeight;
				if (verticalOrientation) {
					newPadding.left = padding.left;
					newPadding.right = padding.right;
				} else {
					newPadding.left = padding.left + DEFAULT_PADDING;
					newPadding.right = padding.right + DEFAULT_PADDING;
				}
			}
			gramBoundStyle.padding = newPadding;
		} else if (continuousGradientLegend || isLegendAxis) {
			PaddingSpec newPadding = new PaddingSpec();
			if (gramBoundStyle.padding == null) {
				newPadding.top = DEFAULT_PADDING;
				newPadding.bottom = DEFAULT_PADDING;
				newPadding.left = DEFAULT_PADDING;
				newPadding.right = DEFAULT_PADDING;
			} else {
				Insets padding = Insets.makeForStylePadding(gramBoundStyle.padding, getAvailableDim(), size);
				newPadding.bottom = padding.bottom + DEFAULT_PADDING;
				newPadding.top = padding.top + DEFAULT_PADDING;
				newPadding.left = padding.left + DEFAULT_PADDING;
				newPadding.right = padding.right + DEFAULT_PADDING;
			}
			gramBoundStyle.padding = newPadding;
		}
		return gramBoundStyle;
	}

	/**
	 * The label shows the Y_Field value. The caller's labelStyle, else tickStyle, is used
	 * directly, so the forced end alignment and the default padding are written into that spec.
	 */
	private ElementLabelSpec makeElementLabelStyle(double padding) {
		ElementLabelSpec labelSpec = new ElementLabelSpec();
		ReferenceSpec lab = new ReferenceSpec();
		lab.$ref = Y_Field;
		ReferenceSpec[] labs = { lab };
		labelSpec.content = labs;
		StyleSpec labelStyle;
		if (legends[0].labelStyle != null) {
			labelStyle = legends[0].labelStyle;
		} else if (legends[0].tickStyle != null) {
			labelStyle = legends[0].tickStyle;
		} else {
			labelStyle = new StyleSpec();
		}
		labelStyle.align = "end"; // only mode supported for now
		if (labelStyle.padding == null) {
			labelStyle.padding = padding;
		}
		labelSpec.style = labelStyle;
		return labelSpec;
	}

	/**
	 * Axis legends get an empty style. Otherwise a copy of itemStyle takes the chart element's
	 * fill, stroke, outline and outline method where it sets none, and a symbol only from point
	 * elements; a symbolStyle symbol overrides that. Without a chart element style the outline is
	 * black, and lines with points get a transparent outline.
	 */
	private StyleSpec makeElementStyle(Dim callOutSize, Dim dim) {
		if (isLegendAxis) {
			return new StyleSpec();
		}
		StyleSpec brushStyle;
		if (legends[0].itemStyle != null) {
			brushStyle = (StyleSpec) legends[0].itemStyle.copy();
		} else {
			brushStyle = new StyleSpec();
		}
		Object symbol = null;
		if (this.aesthetic.element.spec.style != null) {
			if (brushStyle.fill == null) {
				brushStyle.fill = this.aesthetic.element.spec.style.fill;
			}
			if (brushStyle.stroke == null) {
				brushStyle.stroke = this.aesthetic.element.spec.style.stroke;
			}
			if (brushStyle.outline == null) {
				brushStyle.outline = this.aesthetic.element.spec.style.outline;
			}
			if (brushStyle.outlineMethod == null) {
				brushStyle.outlineMethod = this.aesthetic.element.spec.style.outlineMethod;
			}
			if (aesthetic.element.type.equals("point")) {
				symbol = this.aesthetic.element.spec.style.symbol;
			}
		} else {
			brushStyle.outline = "black";
		}
		if (aesthetic.element.isLineWithPoints) {
			brushStyle.outline = "transparent";
		}

		if (this.aesthetic.element.spec.symbolStyle != null) {
			symbol = this.aesthetic.element.spec.symbolStyle.symbol;
		}

		brushStyle.symbol = getCustomSymbol(aesthetic.element.type, symbol, callOutSize, dim);
		// The style's width and height are set to the computed symbol size, which also scales the
		// custom symbol built just above.
		brushStyle.width = callOutSize.width;
		brushStyle.height = callOutSize.height;
		return brushStyle;
	}

	/**
	 * Only the copy is pointed at Y_Field. The aesthetic type picks the element slot, and a type
	 * outside the listed ones leaves every slot empty.
	 */
	private void setElementAestheticSpec(ElementsSpec elementSpec) {
		AestheticSpec[] s = { (AestheticSpec) aesthetic.spec.copy() };
		// The field reference is rewritten on a copy, so the chart's own aesthetic spec keeps its
		// field while the legend's element refers to the legend's y field.
		s[0].field.$ref = Y_Field;
		if (aesthetic.type.equals("color")) {
			elementSpec.color = s;
		} else if (aesthetic.type.equals("size")) {
			elementSpec.size = s;
		} else if (aesthetic.type.equals("dashing")) {
			elementSpec.dashing = s;
		} else if (aesthetic.type.equals("symbol")) {
			elementSpec.symbol = s;
		} else if (aesthetic.type.equals("meta")) {
			elementSpec.meta = s;
		} else if (aesthetic.type.equals("styleBy")) {
			elementSpec.styleBy = s;
		} else if (aesthetic.type.equals("visibility")) {
			elementSpec.visibility = s;
		} else if (aesthetic.type.equals("split")) {
			elementSpec.split = s;
		}
	}

	/**
	 * Only gradient and axis legends get an x scale; it is reversed unless labels are mirrored.
	 * Swatch legends get a default dimension.
	 */
	private DimensionSpec makeXDimension() {
		DimensionSpec dim = new DimensionSpec();
		if (continuousGradientLegend || isLegendAxis) {
			dim.scale = new ScaleSpec();
			if (mirroredLabels) {
				dim.scale.reverse = false;
			} else {
				dim.scale.reverse = true;
			}
		}
		return dim;
	}

	private TransformSpec makeTransposeTransform() {
		TransformSpec transSpec = new TransformSpec();
		transSpec.type = "transpose";
		return transSpec;
	}

	/**
	 * Uses the caller's legend scale object when present, so reverse (taken from the aesthetic's
	 * scale when unset), local (true when unset) and new spans are written into it. A null cats
	 * marks a continuous value provider.
	 */
	DimensionSpec makeYDimension(String[] cats, BoundsSpec boundsSpec) {
		DimensionSpec dim = new DimensionSpec();
		ScaleSpec scaleSpec;
		if (legends[0].scale != null) {
			scaleSpec = legends[0].scale;
		} else {
			scaleSpec = new ScaleSpec();
		}
		if (scaleSpec.reverse == null && this.aesthetic.scale != null) {
			scaleSpec.reverse = this.aesthetic.scale.reverse;
		}
		if (scaleSpec.local == null) {
			scaleSpec.local = true;
		}
		SpanSpec spanSpec = null;
		if (scaleSpec.spans != null && scaleSpec.spans.length >= 1) {
			spanSpec = scaleSpec.spans[0];
		}
		if (cats == null) {
			SpanSpec sSpec = new SpanSpec();
			sSpec.fit = "exact";
			if (continuousGradientLegend) {
				DoublePrimitiveArrayList values = getValidTickValues();
				// A gradient spans the smallest to the largest valid tick unless the user span
				// sets min, max or tickDelta. The default delta is floor((max - min) / (count -
				// 1)); for example ticks 0, 25, 50, 75, 100 give 25.
				double minValue = values.get(0);
				double maxValue = values.get(0);

				for (int i = 1; i < values.size(); i++) {
					minValue = Math.min(minValue, values.get(i));
					maxValue = Math.max(maxValue, values.get(i));
				}

				if (spanSpec != null && spanSpec.min != null) {
					sSpec.min = spanSpec.min;
				} else {
					sSpec.min = minValue;
				}
				if (spanSpec != null && spanSpec.max != null) {
					sSpec.max = spanSpec.max;
				} else {
					sSpec.max = maxValue;
				}
				if (spanSpec != null && spanSpec.tickDelta != null) {
					sSpec.tickDelta = spanSpec.tickDelta;
				} else {
					sSpec.tickDelta = Math.floor((maxValue - minValue) / (values.size()-1));
				}
				dim.axis = new AxisSpec[1];
				dim.axis[0] = new AxisSpec();
				// The axis is drawn on the opposite side unless labels are mirrored, the same rule
				// the x scale reverse follows.
				if (mirroredLabels) {
					dim.axis[0].opposite = false;
				} else {
					dim.axis[0].opposite = true;
				}
				SpanSpec[] spanArray = {sSpec};
				scaleSpec.spans = spanArray;
			} else if (isLegendAxis) {
				SpanSpec newSpanSpec = new SpanSpec();

				// The tick count is the fraction of the height covered by the size range, divided
				// by DEFAULT_TICK_SIZE. For example height 90 with sizes 10 to 40 gives 90 * 30 /
				// 40 / 30 = 2.25, so 2 ticks and a delta of 20.
				double maxNumberOfTicks = (Double) boundsSpec.height * ((Math.ceil(elementMaxSize) - Math.ceil(elementMinSize)) / Math.ceil(elementMaxSize)) / DEFAULT_TICK_SIZE;
				newSpanSpec.fit = "exact";
				newSpanSpec.min = 0.0;
				newSpanSpec.max = Math.ceil(elementMaxSize);
				// The delta spreads the rounded-up max size over the whole number of ticks. For
				// example, max 40 and 3 ticks give a delta of about 13.33. If fewer than one tick
				// fits, one tick is used.
				newSpanSpec.tickDelta = Math.ceil(elementMaxSize) / Math.max(1, Math.floor(maxNumberOfTicks));
				SpanSpec[] nSpanArray = { newSpanSpec };
				scaleSpec.spans = nSpanArray;
				dim.axis = new AxisSpec[1];
				dim.axis[0] = new AxisSpec();

				if (mirroredLabels) {
					dim.axis[0].opposite = false;
				} else {
					dim.axis[0].opposite = true;
				}
			} else {
				// Other continuous swatch legends keep only an exact fit span, dropping any spans
				// the user gave.
				SpanSpec[] span = { sSpec };
				scaleSpec.spans = span;
			}
		}
		// check case for stack chart
		else if (this.isStackedChart(aesthetic.element.grammar.coordinates.transforms)) {
			scaleSpec.reverse = true;
			scaleSpec.local = true;
		}
		dim.scale = scaleSpec;
		return dim;
	}

	/**
	 * The legend fields start at the chart field's index, after empty placeholder specs, so data
	 * rows and label lookups use the same index as in the chart. The x range is min(6, width /
	 * symbol width) + 1; for example 150 / 20 = 7.5 gives 7.
	 */
	private Data makeData(Field field, Vis vis, Dim symSize, double width, ScaleSpec scaleSpec) {
		int fieldIndex = field.getIndex();
		FieldSpec x = new FieldSpec();
		x.id = X_Field;
		x.min = 0;
		x.max = Math.min(6, width / symSize.width) + 1;
		FieldSpec y = new FieldSpec();
		y.id = Y_Field;
		y.granularity = 1;
		y.categories = field.categories;
		y.label = field.label;

		FieldSpec[] fields = null;
		if (!continuousGradientLegend && !isLegendAxis) {
			// Layouts after the placeholders: one column is [y, x]; faceted is [y, x, column
			// facet, common facet, position]; gradient and axis are [min, max, x].
			if (numFacets == 1) {
				fields = new FieldSpec[fieldIndex + 2];
				for (int i = 0; i < fieldIndex; i++) {
					fields[i] = new FieldSpec();
				}
				fields[fieldIndex] = y;
				fields[fieldIndex + 1] = x;
			} else {
				FieldSpec y1 = new FieldSpec();
				y1.id = Pos_Field;
				y1.categories = field.categories;

				FieldSpec facet1 = new FieldSpec();
				facet1.id = FacetCommon_Field;
				
				facet1.categories = new String[1];
				facet1.categories[0] = "FacetColm1";

				FieldSpec facet = new FieldSpec();
				facet.id = Facet1_Field;
				facet.categories = new String[numFacets];

				for (int i = 0; i < numFacets; i++) {
					facet.categories[i] = "colm" + i;
				}

				fields = new FieldSpec[fieldIndex + 5];
				for (int i = 0; i < fieldIndex; i++) {
					fields[i] = new FieldSpec();
				}
				fields[fieldIndex + 4] = y1;
				fields[fieldIndex + 3] = facet1;
				fields[fieldIndex + 2] = facet;
				fields[fieldIndex + 1] = x;
				fields[fieldIndex] = y;
			}
		} else {
			FieldSpec minY = new FieldSpec();
			minY.id = MIN_Y_Field;

			fields = new FieldSpec[fieldIndex + 3];
			for (int i = 0; i < fieldIndex; i++) {
				fields[i] = new FieldSpec();
			}

			fields[fieldIndex] = minY;
			fields[fieldIndex + 1] = y;
			fields[fieldIndex + 2] = x;
		}

		DataSpec dSpec = new DataSpec();
		dSpec.fields = fields;
		if (!continuousGradientLegend && !isLegendAxis) {
			if (numFacets == 1) {
				dSpec.rows = makeRows(getValidTickValues(), fieldIndex);
			} else {
				dSpec.rows = makeFacetRows(getValidTickValues(), fieldIndex);
			}
		} else {
			// The single gradient or axis row reads the span that makeYDimension put in the scale
			// spec, with x at x.min + 1, which is 1.
			dSpec.rows = makeSingleRow(scaleSpec.spans[0].min.doubleValue(), scaleSpec.spans[0].max.doubleValue(), fieldIndex, x.min.doubleValue() + 1);
		}

		Data data = new Data("legendData", vis, dSpec);
		// The Data field at fieldIndex takes the chart field's categories, unit, label and
		// formatter, so legend values are labelled like the chart.
		data.fields[fieldIndex].categories = field.categories;
		data.fields[fieldIndex].unit = field.unit;
		data.fields[fieldIndex].label = field.label;
		data.fields[fieldIndex].setSpecifiedFormatter(field.getSpecifiedFormatter());
		vis.getCurrentSpec().data = new DataSpec[] { dSpec };
		return data;
	}

	private Shape makeLegendTitle(String suggested, double availableWidth, double availableHeight, double x, double y, Bounds bandBounds) {
		Object[] contentArray = getTitleContent(suggested);
		if (contentArray == null) {
			return null;
		}
		// The title rectangle is placed in visualization coordinates: legend left plus x, and the
		// top of the chart bounds plus y.
		Rect brushBounds = new Rect(size.width - getAvailableDim().width + x, bandBounds.getRect(size).y + y, availableWidth, availableHeight);
		LabelProducer labelProducer = LabelProducer.makeSimpleInside(grammars[0].vis, this.titleStyle, null, "middle", "start");
		Shape result = labelProducer.makeLabel(contentArray, brushBounds);
		return result;
	}

	/**
	 * An explicit legend title wins; otherwise the suggested label is wrapped in an array, and
	 * null means no title.
	 */
	private Object[] getTitleContent(String suggested) {
		if (legends[0].title != null) {
			return legends[0].title;
		} else if (suggested == null) {
			return null;
		} else {
			return new String[] { suggested };
		}
	}

	/**
	 * True when at least one transform stacks and none is polar; a polar transform returns false
	 * as soon as it is reached.
	 */
	private boolean isStackedChart(CoordinateTransform[] transforms) {
		boolean stacked = false;
		for (CoordinateTransform transform : transforms) {
			if (transform.isStacking()) {
				stacked = true;
			} else if (transform.isPolar()) {
				return false;
			}
		}
		return stacked;
	}

	private double getContinuousGradientLegendHeight(ScaleSpec scaleSpec) {
		// Twenty pixels for each tick step of the span, counting both ends; 0 to 100 with delta 25
		// gives 5 * 20 = 100.
		double heightTemp = (Math.floor((scaleSpec.spans[0].max.doubleValue() - scaleSpec.spans[0].min.doubleValue()) / scaleSpec.spans[0].tickDelta.doubleValue()) + 1) * 20;
		return heightTemp;
	}
	
	/**
	 * Starts with the item box and item paddings, each including the share of the other style's
	 * stroke. It then adds the size from itemStyle, or from itemBoxStyle, or a default by type: a
	 * gradient is 20 wide and as tall as its span, dashed lines and edges are 35 by 15, points
	 * take their size (capped at 20 unless the aesthetic is size), and anything else is 20 by 20.
	 */
	private Dim getSymbolSize(Aesthetic aest, double defaultValue, ScaleSpec scaleSpec) {
		double suggestedSymbolWidth = 0;
		double suggestedSymbolHeight = 0;

		// Must run before the padding below, because it can give itemStyle the stroke that
		// createPadding measures.
		setStyle(aest);

		Insets boxPadding = createPadding(legends[0].itemBoxStyle, 0, legends[0].itemStyle, new Dim(defaultValue, defaultValue));
		suggestedSymbolWidth += boxPadding.getHorizontal();
		suggestedSymbolHeight += boxPadding.getVertical();

		Insets swatchPadding = createPadding(legends[0].itemStyle, 0, legends[0].itemBoxStyle, new Dim(defaultValue, defaultValue));
		suggestedSymbolWidth += swatchPadding.getHorizontal();
		suggestedSymbolHeight += swatchPadding.getVertical();

		Dim sizeFromStyle = getSizeFromStyle(legends[0].itemStyle, defaultValue);
		if (sizeFromStyle != null) {
			if (continuousGradientLegend) {
				suggestedSymbolHeight += getContinuousGradientLegendHeight(scaleSpec);
				suggestedSymbolWidth += sizeFromStyle.width;
			} else {
				suggestedSymbolWidth += sizeFromStyle.width;
				suggestedSymbolHeight += sizeFromStyle.height;
			}
			return new Dim(suggestedSymbolWidth, suggestedSymbolHeight);
		}
		sizeFromStyle = getSizeFromStyle(legends[0].itemBoxStyle, defaultValue);
		if (sizeFromStyle != null) {
			if (continuousGradientLegend) {
				suggestedSymbolHeight += getContinuousGradientLegendHeight(scaleSpec);
				suggestedSymbolWidth += sizeFromStyle.width;
			} else {
				suggestedSymbolWidth += sizeFromStyle.width;
				suggestedSymbolHeight += sizeFromStyle.height;
			}
			return new Dim(suggestedSymbolWidth, suggestedSymbolHeight);
		}
		if (continuousGradientLegend) {
			// calculate continuous gradient scale.
			suggestedSymbolHeight += getContinuousGradientLegendHeight(scaleSpec);
			suggestedSymbolWidth += 20;
		} else if ((aesthetic.type.equals("dashing") && aesthetic.element.type.equals("line")) || aesthetic.element.type.equals("edge")) {
			suggestedSymbolWidth += 35;
			suggestedSymbolHeight += 15;
		} 
		else if (aesthetic.element.type.equals("point") && aesthetic.element.size != null) {
			if (aesthetic.type.equals("size")) {
				suggestedSymbolWidth += aesthetic.element.size.width;
				suggestedSymbolHeight += aesthetic.element.size.height;
			} else {
				suggestedSymbolWidth += Math.min(20, aesthetic.element.size.width);
				suggestedSymbolHeight += Math.min(20, aesthetic.element.size.height);
			}
		} else {
			suggestedSymbolWidth += 20;
			suggestedSymbolHeight += 20;
		}
		return new Dim(suggestedSymbolWidth, suggestedSymbolHeight);
	}

	/**
	 * Fills unset stroke, outline and outline method of the caller's itemStyle from the chart
	 * element style; nothing happens without an itemStyle.
	 */
	private void setStyle(Aesthetic aest) {
		if (aest.element.spec.style != null) {
			if (legends[0].itemStyle != null) {
				if (legends[0].itemStyle.stroke == null) {
					legends[0].itemStyle.stroke = aest.element.spec.style.stroke;
				}
				if (legends[0].itemStyle.outline == null) {
					legends[0].itemStyle.outline = aest.element.spec.style.outline;
				}
				if (legends[0].itemStyle.outlineMethod == null) {
					legends[0].itemStyle.outlineMethod = aest.element.spec.style.outlineMethod;
				}
			}
		}
	}

	/**
	 * Width and height each fall back to size and then to each other, so size 12 alone gives 12 by
	 * 12. Returns null for a null style or when nothing resolves.
	 */
	private Dim getSizeFromStyle(StyleSpec itemStyle, double defaultValue) {
		if (itemStyle != null) {
			Double width = UnitConverter.convertLength(itemStyle.width, defaultValue, defaultValue);
			Double height = UnitConverter.convertLength(itemStyle.height, defaultValue, defaultValue);
			if (width == null) {
				width = UnitConverter.convertLength(itemStyle.size, defaultValue, defaultValue);
			}
			if (height == null) {
				height = UnitConverter.convertLength(itemStyle.size, defaultValue, defaultValue);
			}
			if (width == null) {
				width = height;
			}
			if (height == null) {
				height = width;
			}

			if (width != null && height != null) {
				return new Dim(width.doubleValue(), height.doubleValue());
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * The first pass walks backwards so removals do not shift the nodes still to be visited.
	 * Background and coordinate nodes are dropped, and every remaining id is rewritten with an L0
	 * prefix; for example G0E0S3 becomes L0LC0LE0SW3 and a missing id becomes L0LC0.
	 */
	private void modifyLegendScene(JSONArray nodeList, Row[] rows, Field field) {
		for (int i = BasicFactory.size(nodeList) - 1; i >= 0; i--) {
			JSONObject child = (JSONObject) BasicFactory.getArrayItem(nodeList, i);
			String childID = (String) BasicFactory.getItem(child, "id");
			if (childID != null && (childID.equals("Back") || SceneIdUtil.isCoordsId(childID))) {
				BasicFactory.removeFromArray(nodeList, child);
			}
		}
		for (int i = 0; i < BasicFactory.size(nodeList); i++) {
			JSONObject child = (JSONObject) BasicFactory.getArrayItem(nodeList,i);

			String childID = (String) BasicFactory.getItem(child, "id");
			if (childID == null) {
				childID = "LC0";
			} else if (childID.equals("G0Out")) {
				childID = "LC0_back";
			} else if (childID.equals("G0Outline")) {
				childID = "LC0_backOutline";
			} else if (childID.startsWith("G0E0S")) {
				childID = "LC0LE0SW" + childID.substring(5);
			} else if (childID.startsWith("G0E0L")) {
				childID = "LC0LE0T" + childID.substring(5);
			} // else childID builds off itself
			childID = "L0" + childID;
			BasicFactory.put(child, "id", childID);

			String nodeType = (String) BasicFactory.getItem(child, "type");
			// Element nodes are retyped as legend nodes.
			if (nodeType != null && nodeType.equals("element")) {
				BasicFactory.put(child, "type", "legend");
			}

			JSONArray childRows = (JSONArray) BasicFactory.getItem(child, "rows");
			if (childRows != null) {
				// A node with rows gets the chart field value of its first row, passed through
				// MathUtil.r3, plus the field id; the row bookkeeping keys are then removed.
				BasicFactory.put(child, "value", MathUtil.r3(rows[((Integer) BasicFactory.getArrayItem(childRows, 0)).intValue()].data[field.getIndex()].doubleValue()));
				BasicFactory.put(child, "field", field.id);
			}
			BasicFactory.remove(child, "elementType");
			BasicFactory.remove(child, "key");
			BasicFactory.remove(child, "rows");
			JSONArray childCldn = (JSONArray) BasicFactory.getItem(child, "children");
			if (childCldn != null) {
				// Children get the same renaming, depth first.
				modifyLegendScene(childCldn, rows, field);
			}
		}
	}

	/**
	 * Gradient legends, and legends with neither item nor box style, use the plain symbol.
	 * Otherwise the symbol is rebuilt in unit coordinates shrunk by both insets; for example 4
	 * pixels of total horizontal inset on a 20 pixel swatch give a scale of 0.8.
	 */
	private Object getCustomSymbol(String elementType, Object symbol, Dim dim, Dim availableSize) {
		Object mainSymbol = getMainPart(elementType, symbol);
		if (continuousGradientLegend ||(legends[0].itemBoxStyle == null && legends[0].itemStyle == null)) {
			return mainSymbol;
		}
		SymbolSpec symbolSpec = new SymbolSpec();

		Insets insets = createPadding(legends[0].itemBoxStyle, 0, legends[0].itemStyle, dim);
		Insets insets2 = createPadding(legends[0].itemStyle, 0, legends[0].itemBoxStyle, dim);

		double widthScale = 1 - (insets.getHorizontal() + insets2.getHorizontal()) / dim.width;
		double heightScale = 1 - (insets.getVertical() + insets2.getVertical()) / dim.height;

		if (BasicFactory.isString(mainSymbol)) {

			String shapeName = (String) mainSymbol;

			// Centre of the inner area as a fraction; with 2 pixels left inset and 4 in total on
			// 20 pixels it is (2 + 8) / 20 = 0.5.
			double midPointX = (insets.left + insets2.left + (dim.width - insets.getHorizontal() - insets2.getHorizontal()) / 2) / dim.width;
			double midPointY = (insets.top + insets2.top + (dim.height - insets.getVertical() - insets2.getVertical()) / 2) / dim.height;

			Shape shape = SymbolBuilder.makeSymbol((String) mainSymbol, midPointX, midPointY, widthScale, heightScale, legends[0].itemStyle);
			if (shape instanceof Poly) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

				Poly poly = (Poly) shape;

				// Polygons become closed path strings.
				String pathStr = poly.makePath(true) + "Z";
				shapeSpec.path = pathStr;
				shapeSpec.type = "path";
				SymbolShapeSpec[] ss = { shapeSpec };

				symbolSpec.shape = ss;
			} else if (shape instanceof Path && shapeName.startsWith("rect")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

				Path path = (Path) shape;

				String pathStr = path.getPathString() + "Z";
				shapeSpec.path = pathStr;
				shapeSpec.type = "path";

				SymbolShapeSpec[] ss = { shapeSpec };

				symbolSpec.shape = ss;
			} else if (shapeName.equals("circle")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				double x = ((Circle) shape).x * dim.width;
				double y = ((Circle) shape).y * dim.height;
				// The radius uses the larger scale times half the smaller side; a scale of 0.8 on
				// 20 by 20 gives 8.
				double r = Math.max(widthScale, heightScale) / 2 * Math.min(dim.width, dim.height);
				BoundsSpec bounds1 = new BoundsSpec();
				bounds1.left = x - r;
				bounds1.top = y - r;
				bounds1.width = 2 * r;
				bounds1.height = 2 * r;
				shapeSpec.bounds = bounds1;

				shapeSpec.type = "circle";
				SymbolShapeSpec[] ss = { shapeSpec };
				symbolSpec.shape = ss;
			} else if (shapeName.startsWith("rect")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
				BoundsSpec bounds2 = new BoundsSpec();
				bounds2.left = ((Rect) shape).x * dim.width;
				bounds2.top = ((Rect) shape).y * dim.height;
				bounds2.width = ((Rect) shape).width * dim.width;
				bounds2.height = ((Rect) shape).height * dim.height;

				shapeSpec.bounds = bounds2;
				shapeSpec.type = "rectangle";

				SymbolShapeSpec[] ss = { shapeSpec };

				symbolSpec.shape = ss;
			} else if (shapeName.equals("square")) {
				SymbolShapeSpec shapeSpec = new SymbolShapeSpec();

				BoundsSpec bounds3 = new BoundsSpec();
				bounds3.left = (midPointX - widthScale / 2) * dim.width;
				bounds3.top = (midPointY - heightScale / 2) * dim.height;
				bounds3.width = widthScale * dim.width;
				bounds3.height = heightScale * dim.height;

				shapeSpec.bounds = bounds3;
				shapeSpec.type = "rectangle";

				SymbolShapeSpec[] ss = { shapeSpec };
				symbolSpec.shape = ss;
			}
			else {
				// An unrecognised symbol name keeps no shapes, so only the box is drawn if there
				// is one.
				symbolSpec.shape = new SymbolShapeSpec[0];
			}
		} else
		{
			// A given SymbolSpec's shape array is reused, so converted shapes replace the entries
			// of that same array.
			symbolSpec.shape = ((SymbolSpec) mainSymbol).shape;

			// The inset offsets are fractions of the swatch; shapes are scaled into the inner area
			// and then moved by these offsets times the swatch size.
			double x_delta_offSet = (insets.left + insets2.left) / dim.width;
			double y_delta_offSet = (insets.top + insets2.top) / dim.height;

			for (int i = 0; i < symbolSpec.shape.length; i++) {
				/**
				 * TODO: 1. not deal with default value of width, height,x,y yet.
				 * 2. we can reuse code with customGlyphBuilder.
				 */

				JSONObject jsonShape = SpecUtil.toJSONObject(symbolSpec.shape[i]);

				if ("circle".equals(BasicFactory.getItem(jsonShape, "type"))) {
					double x = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "x", dim.width * widthScale, availableSize.width) + x_delta_offSet * dim.width;
					double y = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "y", dim.height * heightScale, availableSize.height) + y_delta_offSet * dim.height;

					double r = CustomGlyphBuilder.getConvertedRadiusValueForKey(jsonShape, "r", new Dim(dim.width * widthScale, dim.height * heightScale), availableSize);

					BoundsSpec bounds4 = new BoundsSpec();
					bounds4.left = x - r;
					bounds4.top = y - r;
					bounds4.width = 2 * r;
					bounds4.height = 2 * r;

					BasicFactory.put(jsonShape, "bounds", bounds4);
					symbolSpec.shape[i] = (SymbolShapeSpec) SpecUtil.createSpecObject(jsonShape, "com.ibm.vis.spec.SymbolShapeSpec");

				} else if ("rectangle".equals(BasicFactory.getItem(jsonShape, "type"))) {
					double x = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "x", dim.width * widthScale, availableSize.width) + x_delta_offSet * dim.width;
					double y = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "y", dim.height * heightScale, availableSize.height) + y_delta_offSet * dim.height;

					double w = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "width", dim.width * widthScale, availableSize.width);

					double h = CustomGlyphBuilder.getConvertedSizeValueForKey(jsonShape, "height", dim.height * heightScale, availableSize.height);

					BoundsSpec bounds5 = new BoundsSpec();
					bounds5.left = x;
					bounds5.top = y;
					bounds5.width = w;
					bounds5.height = h;

					BasicFactory.put(jsonShape, "bounds", bounds5);
					symbolSpec.shape[i] = (SymbolShapeSpec) SpecUtil.createSpecObject(jsonShape, "com.ibm.vis.spec.SymbolShapeSpec");

				} else if ("path".equals(BasicFactory.getItem(jsonShape, "type"))) {

					PolyGeom polyGeom = PolyGeom.makePolyGeom((String) BasicFactory.getItem(jsonShape, "path"));

					// Path points are assumed in unit coordinates and are mapped through an Affine
					// built from the two scale factors and the unit offsets.
					Affine affine = new Affine(widthScale, 0, x_delta_offSet, 0, heightScale, y_delta_offSet);

					polyGeom.applyPointTransform(affine);
					String pathStr = polyGeom.makePath();

					BasicFactory.put(jsonShape, "path", pathStr);
					symbolSpec.shape[i] = (SymbolShapeSpec) SpecUtil.createSpecObject(jsonShape, "com.ibm.vis.spec.SymbolShapeSpec");

				}

			}

		}

		// Apply Box
		MappedJSONObject boxShapeSpec = null;

		// An item box style adds a rectangle or rounded box, placed at index 0 ahead of the symbol
		// shapes.
		if (legends[0].itemBoxStyle != null) {
			if (legends[0].itemBoxStyle.cornerRadius == null) {
				boxShapeSpec = createRectangleShapeSpec(insets2, dim);
			} else {
				boxShapeSpec = createRoundedRectangleShapeSpec(insets2, dim);
			}
		}
		int flag = (boxShapeSpec != null) ? 1 : 0;
		SymbolShapeSpec[] shapeSpec = new SymbolShapeSpec[symbolSpec.shape.length + flag];

		if (flag == 1) {
			shapeSpec[0] = (SymbolShapeSpec) boxShapeSpec;
		}
		for (int i = flag; i < shapeSpec.length; i++) {
			shapeSpec[i] = symbolSpec.shape[i - flag];
		}
		symbolSpec.shape = shapeSpec;
		return symbolSpec;
	}

	/**
	 * Uses the caller's itemBoxStyle as the shape style, writing transparent fill and outline into
	 * it when unset. The bounds are the swatch minus the given padding; 20 wide with 2 on each
	 * side gives 16 wide at left 2.
	 */
	private MappedJSONObject createRectangleShapeSpec(Insets originalPadding, Dim dim) {
		SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
		shapeSpec.style = legends[0].itemBoxStyle;
		if (shapeSpec.style.fill == null) {
			shapeSpec.style.fill = "transparent";
		}
		if (shapeSpec.style.outline == null) {
			shapeSpec.style.outline = "transparent";
		}
		BoundsSpec bounds = new BoundsSpec();

		double heightWithBox = (1 - originalPadding.getVertical() / dim.height) * dim.height;
		double widthWidthBox = (1 - originalPadding.getHorizontal() / dim.width) * dim.width;
		double x = originalPadding.left;
		double y = originalPadding.top;
		double height = heightWithBox;
		double width = widthWidthBox;

		bounds.height = height;
		bounds.width = width;
		bounds.left = x;
		bounds.top = y;
		shapeSpec.bounds = bounds;
		shapeSpec.type = "rectangle";
		shapeSpec.part = "swatch box";

		return shapeSpec;
	}

	/**
	 * The same inner area as the plain box, passed in unit fractions to ItemBuilder.makeRectangle,
	 * whose result is read as a Path and closed.
	 */
	private MappedJSONObject createRoundedRectangleShapeSpec(Insets originalPadding, Dim dim) {
		SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
		shapeSpec.style = legends[0].itemBoxStyle;
		if (shapeSpec.style.fill == null) {
			shapeSpec.style.fill = "transparent";
		}
		if (shapeSpec.style.outline == null) {
			shapeSpec.style.outline = "transparent";
		}
		double x = originalPadding.left;
		double y = originalPadding.top;

		double widthWithBox = (1 - originalPadding.getHorizontal() / dim.width) * dim.width;
		double heightWithBox = (1 - originalPadding.getVertical() / dim.height) * dim.height;

		double width = widthWithBox;
		double height = heightWithBox;

		Shape shape = ItemBuilder.makeRectangle(x / dim.width, y / dim.height, width / dim.width, height / dim.height, legends[0].itemBoxStyle);
		Path path = (Path) shape;

		String pathStr = path.getPathString() + "Z";

		shapeSpec.path = pathStr;
		shapeSpec.type = "path";
		shapeSpec.part = "swatch box";

		return shapeSpec;
	}

	/**
	 * A gradient is always a rectangle and an itemStyle symbol overrides everything else. Points
	 * default to a circle, line-like elements to a horizontal stroke, areas to a jagged filled
	 * path, and every other element type to a square.
	 */
	private Object getMainPart(String elementType, Object symbol) {

		if (continuousGradientLegend) {
			return "rectangle";
		}

		if (legends[0].itemStyle != null && legends[0].itemStyle.symbol != null) {
			return legends[0].itemStyle.symbol;
		}

		if (elementType.equals("point")) {
			return symbol == null ? "circle" : symbol;
		} else if (elementType.equals("edge") || elementType.equals("path") || elementType.equals("line")) {
			if (symbol != null) {
				return symbol;
			}
			SymbolSpec symbolSpec = new SymbolSpec();
			SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
			// Unit coordinates: a line across the vertical middle from 2% to 98% of the width.
			shapeSpec.path = "M0.02,0.5L0.98,0.5";
			shapeSpec.type = "path";
			SymbolShapeSpec[] ss = { shapeSpec };
			symbolSpec.shape = ss;
			return symbolSpec;
		} else if (elementType.equals("area")) {
			SymbolSpec symbolSpec = new SymbolSpec();
			SymbolShapeSpec shapeSpec = new SymbolShapeSpec();
			shapeSpec.path = "M0.05,0.95L0.3,0.2L0.6,0.75L0.95,0.05L0.95,0.95Z";
			shapeSpec.type = "path";
			SymbolShapeSpec[] ss = { shapeSpec };
			symbolSpec.shape = ss;
			return symbolSpec;
		} else {
			return "square";
		}
	}

	/**
	 * One row per tick: the value at fieldIndex and a constant 1.0 x position after it.
	 */
	private Number[][] makeRows(DoublePrimitiveArrayList values, int fieldIndex) {
		int size = values.size();
		Number[][] rows = new Number[size][];
		for (int i = 0; i < size; i++) {
			Number[] subRow = new Number[fieldIndex + 2];
			subRow[fieldIndex] = values.get(i);
			subRow[fieldIndex + 1] = 1.0;
			rows[i] = subRow;
		}
		return rows;
	}

	/**
	 * The column index advances every facetSize rows; with facetSize 3, rows 0 to 2 are column 0
	 * and rows 3 to 5 column 1. The common facet is always 0.
	 */
	private Number[][] makeFacetRows(DoublePrimitiveArrayList values, int fieldIndex) {
		int size = values.size();
		Number[][] rows = new Number[size][];
		double posInc = 0D;
		int facetID = 0;
		for (int i = 0; i < size; i++) {
			Number[] sub = new Number[fieldIndex + 5];
			double value = values.get(i);

			if (i > 0 && i % facetSize == 0) {
				facetID++;
			}
			sub[fieldIndex] = value;
			sub[fieldIndex + 1] = 1.0;
			sub[fieldIndex + 2] = facetID;
			sub[fieldIndex + 3] = 0.0;
			// The position inside a facet is taken from the row index modulo facetSize. For
			// example, row 4 with facetSize 3 gives position 1.
			sub[fieldIndex + 4] = i % facetSize;
			rows[i] = sub;
		}
		return rows;
	}

	/**
	 * The caller passes 1 as the increment, which becomes the x value of the only row.
	 */
	private Number[][] makeSingleRow(double start, double end, int fieldIndex, double increment) {
		Number[][] rows = new Number[1][];
		Number[] sub = new Number[fieldIndex + 3];
		// for continuous gradient legend, we only need 1 row.
		// row: [min, max, x position]
		sub[fieldIndex] = start;
		sub[fieldIndex + 1] = end;
		sub[fieldIndex + 2] = increment;
		rows[0] = sub;
		return rows;
	}
	
	/**
	 * True when the first span's adjusted input range has equal min and max; false without a scale
	 * or spans.
	 */
	private boolean isSingleValueAesthetic() {
		if (aesthetic.scale == null || aesthetic.scale.spans == null ||aesthetic.scale.spans.size() < 1) return false;
		if (aesthetic.scale.spans.get(0).getAdjustedInputRange().max == 
				aesthetic.scale.spans.get(0).getAdjustedInputRange().min) return true;
		return false;
	}

	/*
	 * Returns true if the legend should be a continuous gradient legend.
	 * By default returns false.
	 */
	private boolean isContinuousGradientLegend() {
		// A gradient needs the continuous method, a colour producer, a non-categorical provider
		// and more than one input value; anything else falls back to swatches. The aesthetic must
		// be resolved before this runs.
		if (legends != null && legends[0].method != null && legends[0].method.equals(CONTINUOUS_LEGEND)) {
			return ((aesthetic.getProducer() instanceof ColorAestheticValueProducer) && !(aesthetic.valueProvider.isCategorical())
					&& !isSingleValueAesthetic()) ? true : false;
		}
		return false;
	}

	/*
	 * Returns true if the legend method is one that will be used to generate a series of item "swatches"
	 */
	private boolean isSwatchBasedLegend() {
		// False for gradient, stagger and axis methods; true for a null method or any other
		// method.
		if (legends != null && legends[0].method != null && (continuousGradientLegend || legends[0].method.equals(STAGGER_LEGEND) || legends[0].method.equals(AXIS_LEGEND))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the legend labels should be mirrored for an axis legend.
	 *
	 * By default, they don't.
	 */
	private boolean areLabelsMirrored() {
		if (legends != null && legends[0].mirroredLabels != null && legends[0].mirroredLabels) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * Returns true if the legend method is which to draw an axis for each legend.
	 *
	 * By default returns false.
	 *
	 */
	private boolean isAxisLegend() {
		if (legends != null && legends[0].method != null && legends[0].method.equals(AXIS_LEGEND)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the minimum size of an element so as to compute the tick interval of Axis legend.
	 */
	public final void setElementMinSize(double minSize) {
		this.elementMinSize = minSize;
	}

	/**
	 * Sets the maximum size of an element so as to compute the tick interval of Axis legend.
	 */
	public final void setElementMaxSize(double maxSize) {
		this.elementMaxSize = maxSize;
	}

	/**
	 * Vertical is the default; only the horizontal value turns it off.
	 */
	private boolean isOrientationVertical() {
		if (legends != null && legends[0].orientation != null && legends[0].orientation.equals(HORIZONTAL_ORIENTATION)) {
			return false;
		}
		return true;
	}

	/**
	 * Valid only after getScene has run; 0 before that.
	 */
	public int getNumFacets() {
		return numFacets;
	}

	public int getFacetSize() {
		return facetSize;
	}

	/**
	 * Get legend location. Will return default value "right" if not set by user.
	 */
	public Object getLocation() {
		// Default legend location is "right"
		if (legends != null && legends[0].location != null) {
			// The configured location is returned as given, whatever its type.
			return legends[0].location;
		}
		return "right";
	}

	public LegendSpec getLegendSpec() {
		return legends[0];
	}

	/**
	 * Recomputes the tick list on each call; it matches the swatch count in one column or across
	 * all facets.
	 */
	public int getValidTickCount() {
		return this.getValidTickValues().size();
	}

	/**
	 * Replaces the default width share; it takes effect only for builds run after this call.
	 */
	public void setSize(Dim size) {
		this.legendSize = size;
	}

}
