package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.ContinuousScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Create a stagger legend (continuous values)
 */
final class StaggerLegend extends AbstractAxisLegend {
	public final static String METHOD = "stagger"; //$NON-NLS-1$
	
	private final static int MAX_DESIRED_TICKS = 15;
	
	// Cached value for grammar size sans title
	private Dim grammarSizeWithoutTitle;
	private SizeInfo cachedSizeInfo;

	/**
	 * This constructor is package level access.
	 * @param parentVis
	 * @param legendSpec
	 * @param legendIndex
	 * @param aesthetics
	 */
	StaggerLegend(Vis parentVis, LegendSpec legendSpec, int legendIndex, List<Aesthetic> aesthetics) {
		super(parentVis, legendSpec, legendIndex, aesthetics);
		
		// Validate Aesthetics
		validateContinuousColorAesthetics(METHOD, false);
		cachedSizeInfo = null;
	}

	@Override
	public SizeInfo getContentSizeInfo(Double widthHint, Double heightHint) {
		// The size is computed once and reused on later calls whatever the hints are, because the
		// hints are never read.
		if (cachedSizeInfo != null) {
			return cachedSizeInfo;
		}
		Vis legendVis = parentVis.getLegendVis();
		VisState visSpec = setLegendVisSpec();
		SceneTree sceneTree = legendVis.makeSceneTree(null, visSpec).getSceneTree();
		Dim dim = sceneTree.getSize();
		// prepare the size info
		Size size = Size.makeFixed(dim.getWidth(),dim.getHeight());
		// Handle the case where the legend is given a size that is too small to fit - if we don't do this, then we are basically
		// producing legend sizes that exceed the minimum available
		Dim availSize = this.getAvailableSize();
		// If the natural size does not fit the available size in either dimension, the legend
		// reports a zero size instead of asking for more room than exists.
		if (availSize != null && (dim.getWidth() > availSize.getWidth() || dim.getHeight() > availSize.getHeight())) {
			this.cachedSizeInfo = new SizeInfo(Size.ZERO, Size.ZERO, Size.ZERO);
		} else {
			// The cross-axis dimension stays at its natural size, and the stagger direction is
			// unlimited so it can be scrolled.
			Size max = verticalLegend
					// can be scrolled horizontally if mustBeScrolled
					? new Size(size.getWidth(), Lengths.UNLIMITED)
					// can be scrolled vertically if mustBeScrolled
					: new Size(Lengths.UNLIMITED, size.getHeight());
			this.cachedSizeInfo = new SizeInfo(size, Size.ZERO, max);
		}
		return this.cachedSizeInfo;
	}

	@Override
	protected List<SceneNode> makeScene() {
		// Create the vis required for the legend
		Vis legendVis = parentVis.getLegendVis();
		VisState visSpec = setLegendVisSpec();
		// Get extent we want for the legend
		Dim extent = getExtent();
		// Create the scene tree...
		visSpec = updateForExtent(extent, visSpec);
		SceneTree sceneTree = legendVis.makeSceneTree(extent, visSpec).getSceneTree();
		
		// Deduce base field ID
		String baseFieldID = firstAesthetic.valueProvider.getBaseField() == null ? null : firstAesthetic.valueProvider.getBaseField().id;
		// Convert the scene tree to a legend (and return)
		GroupSceneNode groupNode = new SceneToLegendConverter((GroupSceneNode)sceneTree.getRoot(), this.legendIndex, baseFieldID, METHOD).getLegend();
		ArrayList<SceneNode> nodes = new ArrayList<SceneNode>();
		nodes.add(groupNode);
		return nodes;
	}
	
	/*
	 * Produce a modified spec that caters for the extent
	 */
	private VisState updateForExtent(Dim extent, VisState visSpec) {
		int swatchSize = 20; // default to 20px block size
		double scrollExtraSpace = 0;
		double maxTextWidth = 0;
		double minimumCellSize = getSwatchSize(swatchSize);
		double allowedLength;
		if (verticalLegend) {
			Dim titleSize = getTitleSize(extent.getWidth(), null);
			// Length left for cells is the extent minus the title height and a 2px margin, floored
			// to whole pixels.
			allowedLength = Math.floor(extent.getHeight() - titleSize.getHeight() - 2); // fudge factor
		} else {
			maxTextWidth = getMaxAxisLabelWidth();
			// Horizontal legends reserve room for the widest axis label plus a 5px margin.
			allowedLength = Math.floor(extent.getWidth() - maxTextWidth - 5); // fudge factor
		}
		return updateVisGivenLength(visSpec, extent, allowedLength, minimumCellSize, maxTextWidth);
	}
	
	private VisState updateVisGivenLength(final VisState visSpec,
			Dim extent, double allowedLength, double minimumCellSize,
			double maxTextWidth) {
		Vis legendVis = parentVis.getLegendVis();
		// Two cells is the minimum needed for at least one colour band between two ticks. Below
		// that, the incoming spec is returned unchanged, and makeScaleForTicks is never reached,
		// so it never sees maxLevels below 2.
		if (allowedLength < minimumCellSize*2) {
			// keep the existing spec if there is no room for at least two cells
			return visSpec;
		}
		// Pick a tick count that fits in the allowed length
		Scale scale = makeScaleForTicks(extent, allowedLength, minimumCellSize);
		
		// Get the tick values
		DoublePrimitiveArrayList ticks = getValidTicksNumerical(scale);
		// The grammar size cache depends on the tick count. Clearing it here makes
		// makeGrammarBounds compute the size again for the new ticks instead of reusing the size
		// from setLegendVisSpec.
		this.grammarSizeWithoutTitle = null;
		// Form the actual vis spec for the data
		final int overflowColumnSpec = verticalLegend ? 1 : (int)Math.ceil(((maxTextWidth+2)/minimumCellSize));
		VisJSONSpec spec = makeVisSpec(minimumCellSize, ticks, false, overflowColumnSpec);
		addColorPaletteAndUpdateElement(ticks, spec);
		if(verticalLegend) {
			// set an offset to put the first label inside the bounds
			double fontHeightOffset = Math.ceil(getLabelFont().getSize() / 2.0);
			spec.grammar[0].bounds.top = fontHeightOffset;
		}
		return legendVis.setTypedSpecification(spec);
	}

	private Scale makeScaleForTicks(Dim extent, double allowedLength,
			double minimumCellSize) {
		// Create vis to discover how many ticks we need to support
		Scale overallScale = this.firstAesthetic.scale;
		
		ScaleSpec ticksScaleSpec = new ScaleSpec();
		ticksScaleSpec.reverse = overallScale.reverse;
		// Scales for each aesthetic may have different local scaling set
		// Also because this is taking the scale of one particular aesthetic, this mechanism may fall over if the scales/domains across multiple aesthetics of the same type are different.
		// Ticks are produced per top aesthetic, then the others share exactly those ticks.
		ticksScaleSpec.local = overallScale.localScale; 
		ContinuousScaleSpan originalContinuousSpan = (ContinuousScaleSpan)overallScale.getSpans().get(0);
		
		// maxLevels is how many minimum-size cells fit in the allowed length, capped at
		// MAX_DESIRED_TICKS. For example, 130px of length and 20px cells give floor(6.5) = 6
		// levels; 400px gives 20, capped to 15.
		int maxLevels = Math.min((int)Math.floor(allowedLength/minimumCellSize), MAX_DESIRED_TICKS);
		// The large sentinel makes the loop run at least once whenever maxLevels is positive. If
		// maxLevels is 0, the loop never runs and null is returned.
		int ticksCount = 1000000;
		double currentPct = 1.0d;
		Scale sc = null;
		int currentLevels = maxLevels; 
		// Reduce the requested tick count by 10% steps until the scale fits
		while (ticksCount > maxLevels && currentLevels > 0) {
			// A fresh scale is built on each pass because initializeForRequiredTickCount is
			// applied to a new span copy that carries no tick info from earlier passes.
			sc = makeScale(extent, ticksScaleSpec, originalContinuousSpan);
			currentLevels = (int)Math.floor(maxLevels*currentPct);
			sc.initializeForRequiredTickCount(currentLevels);
			ticksCount = getNumberOfTicksInScale(sc);
			currentPct -= 0.1;
		}
		return sc;
	}
	
	private Scale makeScale(Dim extent, ScaleSpec scaleSpec, ContinuousScaleSpan originalContinuousSpan) {
		Scale sc = new Scale(scaleSpec, extent);
		ContinuousScaleSpan continuousSpan = originalContinuousSpan.makeCopyWithoutTickInfo();
		sc.addSpan(continuousSpan);
		
		return sc;
	}

	protected VisState setLegendVisSpec() {
		if (this.firstAesthetic == null) {
			return null;
		}
		// Create the vis required for the legend
		Vis legendVis = parentVis.getLegendVis();
		
		// Get tick values
		DoublePrimitiveArrayList tickValues = this.getValidTickValues();
		
		// Create spec to make a vis to render the legend for the color scale
		VisJSONSpec spec = makeVisSpec(getSwatchSize(20), tickValues, true, 1);
		addColorPaletteAndUpdateElement(tickValues, spec);
        VisState vs = legendVis.setTypedSpecification(spec);
		return vs;
	}


	protected void addColorPaletteAndUpdateElement(
			DoublePrimitiveArrayList tickValues, VisJSONSpec spec) {
		/// XXX - do we need to consider other aesthetics?
		StyleSpec nullableStyle = this.firstAesthetic.element.spec.style;
		if (nullableStyle == null) {
			nullableStyle = new StyleSpec();
		}
		// One palette colour is made for each band between adjacent ticks, and the colours are
		// read in the same order as the data rows.
		spec.grammar[0].elements[0].color[0].palette = makePalette(tickValues, nullableStyle, this.aesthetics);
		copyElementStyle(spec, nullableStyle);
	}
	
	private void copyElementStyle(VisJSONSpec spec, StyleSpec baseSpec) {
		ElementsSpec elSpec = spec.grammar[0].elements[0];
		StyleSpec style = new StyleSpec();
		style.size = elSpec.style.size;
		style.fill = baseSpec.fill;
		style.stroke = baseSpec.stroke;
		
		// we will not allow color modifiers in the legend
		style.outline = "transparent"; //$NON-NLS-1$
		elSpec.style = (StyleSpec)style.copy();
	}
	
	private ColorSpec[] makePalette(DoublePrimitiveArrayList tickValues, StyleSpec nullableCommonBaseStyleSpec, List<Aesthetic> aesthetics) {
		// create the ticks for the continuous scale. The number of ticks is length of the palette. 
		double[] continuousTickMidPoints = makeLinearTicks(tickValues);
		
		StyleSpec commonBaseStyleSpec = null;
		if (nullableCommonBaseStyleSpec == null) {
			commonBaseStyleSpec  = new StyleSpec();
		} else if (nullableCommonBaseStyleSpec.fill instanceof FillSpec){			
			commonBaseStyleSpec = (StyleSpec)nullableCommonBaseStyleSpec.copy();
			commonBaseStyleSpec.fill = null;
		} else {
			commonBaseStyleSpec = nullableCommonBaseStyleSpec;
		}
		Aesthetic firstAestheticInfo = aesthetics.get(0);
		// If the aesthetic modifies the outline, the colour is read from the shape outline instead
		// of its solid fill.
		boolean modifiesOutline = "outline".equals(firstAestheticInfo.getModifiesType());
		Field field = firstAestheticInfo.valueProvider.getBaseField();

		ColorSpec[] colors = null;		
		colors = new ColorSpec[continuousTickMidPoints.length];

		// Without a base field, the value is placed at column 0 of the synthetic row.
		int baseFieldIndex = field == null ? 0 : field.getIndex();
		
		for (int i = 0; i < colors.length; ++i) {
			// A row to apply the value onto
			Row row = SwatchSizer.makeRow(baseFieldIndex, continuousTickMidPoints[i]);
			// Shape to apply aesthetic stuff on
			Shape shape = ShapeFactory2.CreateRect(0, 0, 20, 20);
			
			// Turn shape into a filled thing (we just want one RGBA - 'solid')
			StyleBuilder.setFilled(shape, commonBaseStyleSpec);
			
			// Every aesthetic is applied to the same row and shape, so later aesthetics can
			// override earlier ones.
			for (Aesthetic aesInfoXXX : aesthetics) {
				aesInfoXXX.apply(shape, row);
			}
			
			// Bit of a logic shortcut here.. (can check color range to work out this)
			colors[i] = convertToColorSpec(modifiesOutline ? shape.getOutline() : shape.getFill().getSolid());
		}	
		return colors;
	}

	/*
	 * Make midpoints for linear positioning elements
	 */
	private double[] makeLinearTicks(DoublePrimitiveArrayList ticks) {
		// This needs at least one tick. Zero ticks makes the array size negative, and ticks.get(0)
		// fails. With n ticks it returns n-1 midpoints; for example, ticks 0, 10 and 30 give 5 and
		// 20.
		int numLevels = ticks.size();

		double colourNodes[] = new double[numLevels-1];
		double startVal = ticks.get(0);
		for (int i=1;i<numLevels;i++) {
			double endVal = ticks.get(i);
			colourNodes[i-1] = (startVal + endVal)/2;
			startVal = endVal;
		}
		return colourNodes;
	}


	/**
	 * Make spec for the vis used to generate the scene graph for the legend
	 * @param cellWidth size of a single cell
	 * @param ticks 
	 * @param legendOnly whether or not we are using this vis for legend only
	 * @param overflowColumnSpec number of overflow columns for the coordinates
	 * @return
	 */
	VisJSONSpec makeVisSpec(double cellWidth, DoublePrimitiveArrayList ticks, boolean legendOnly, int overflowColumnSpec) {
		VisJSONSpec spec = new VisJSONSpec();
		// Data
		spec.data = makeDataSpecs(ticks);
		// Grammar
		GrammarSpec grammarSpec = new GrammarSpec();
		grammarSpec.axisPadding = false;
		boolean isPolar = false;
		grammarSpec.coordinates = this.makeCoordSpec(ticks, isPolar, true, false, legendOnly, overflowColumnSpec);
		grammarSpec.bounds = this.makeGrammarBounds(cellWidth, ticks);
		grammarSpec.elements = makeElementSpecs(cellWidth);
		grammarSpec.style = makeGrammarStyle();
		spec.grammar = new GrammarSpec[]{grammarSpec};
		// Titles
		spec.titles = makeTitles();
		// Vis Style
		// XXX: This should come from configuration
		boolean noTitles = spec.titles == null;
		spec.style = makeVisStyle(true, 5, noTitles, 5.0, noTitles, false);
		
		this.addVersion(spec);
		
		return spec;
	}
	
	@Override
	protected double getAxisWidth() {
		return this.getDefaultAxisWidth(0);
	}

	/**
	 * Form the element spec required for this legend. This elements spec consists
	 * of a series of position specs that builds a linear tick for the legend.
	 * This is an interval element (rather than a line element).
	 * @param cellWidth size of a single cell
	 * @return
	 */
	private ElementsSpec[] makeElementSpecs(double cellWidth) {
		// Element 0 is the filled colour bands between consecutive tick values. Element 1 is a
		// single outlined interval that spans the whole axis from 0% to 100%.
		ElementsSpec[] spec = new ElementsSpec[2];
		// for the filled interval
		spec[0] = this.makeBaseElementSpec(cellWidth, "minYForLegend", "yForLegend", true); //$NON-NLS-1$ //$NON-NLS-2$
		// for the line (outlined interval)
		spec[1] = makeBaseElementSpec(cellWidth, "0%", "100%", false);
		StrokeSpec stroke = new StrokeSpec();
		// A zero-width stroke on the bands keeps band edges from being drawn over by the outline
		// element.
		stroke.width = 0;
		spec[0].style.stroke = stroke;
		spec[1].style.fill = "transparent"; //$NON-NLS-1$
		
		this.modifyOutlineElementStyle(spec[1].style);
		
		AestheticSpec as1 = new AestheticSpec();
		as1.field = new FieldValueRefSpec();
		as1.field.$ref = "color"; //$NON-NLS-1$
		spec[0].color = new AestheticSpec[] {as1};
		return spec;
	}

	/*
	 * XXX: hack, we need to allow modifiers in Element style
	 */
	private void modifyOutlineElementStyle(StyleSpec lineElementStyle) {
		StyleSpec itemStyle = this.legendSpec.itemStyle;
		if (itemStyle == null) {
			// With no item style, the outline defaults to black.
			lineElementStyle.outline = "black"; //$NON-NLS-1$
			return;
		}
		/* XXX: basic support for modifying
		 */
		lineElementStyle.outline = itemStyle.outline;
		lineElementStyle.outlineMethod = itemStyle.outlineMethod;
		lineElementStyle.stroke = itemStyle.stroke;
	}

	private ElementsSpec makeBaseElementSpec(double cellWidth, String minPositionHeight, String maxPositionHeight, boolean createLegendShape) {
		ElementsSpec es = new ElementsSpec();
		es.type = "interval"; //$NON-NLS-1$
		if (createLegendShape) {
			es.position = makePositionSpecsWithFields(minPositionHeight, maxPositionHeight);
		} else {
			es.position = makePositionSpecsWithValues(minPositionHeight, maxPositionHeight);
		}
		es.style = new StyleSpec();
		es.style.size = cellWidth;
		return es;
	}

	/**
	 * Get the position spec to represent the lower and upper values
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	private PositionSpec[] makePositionSpecsWithValues(String minValue, String maxValue) {
		PositionSpec ps1 = new PositionSpec();
		ps1.value = minValue;
		
		PositionSpec ps2 = new PositionSpec();
		ps2.value = maxValue;
		
		return new PositionSpec[] {ps1, ps2};
	}

	/**
	 * Get the grammar bounds based on the number of ticks
	 * @param cellWidth size of a single cell
	 * @param ticks
	 * @return
	 */
	protected BoundsSpec makeGrammarBounds(double cellWidth,
			DoublePrimitiveArrayList ticks) {
		BoundsSpec bounds = new BoundsSpec();
		Dim contentSize = getGrammarSizeWithoutTitle(ticks.size());
		bounds.width = contentSize.getWidth();
		bounds.height = contentSize.getHeight();
		return bounds;
	}

	/*
	 * Get the size of the grammar, not including the title
	 */
	private Dim getGrammarSizeWithoutTitle(int numberOfTicks) {
		// This is cached on first use and keyed by nothing. A later call with a different tick
		// count returns the old size unless the cache has been cleared.
		if (this.grammarSizeWithoutTitle == null) {
			this.grammarSizeWithoutTitle = this.computeGrammarSizeWithoutTitle(numberOfTicks);
		}
		return this.grammarSizeWithoutTitle;
	}

	
	private Dim computeGrammarSizeWithoutTitle(int numberOfTicks) {
		double contentWidth, contentHeight;
		double cellWidth = this.getSwatchSize(20);
		// legend axis width - computed based on labels
		double axisWidth = this.getAxisWidth();
		// legend tick width - computed based on the number of ticks
		double grammarLengthWithoutAxis = (numberOfTicks-1) * cellWidth;
		if (this.verticalLegend) {
			// The extra 1px sits between the swatch and the axis. Both dimensions are rounded up
			// to whole pixels.
			contentWidth = cellWidth + axisWidth + 1;
			contentHeight = grammarLengthWithoutAxis;
		} else {
			contentWidth = grammarLengthWithoutAxis;
			contentHeight = axisWidth + cellWidth + 1;
		}
		return new Dim(Math.ceil(contentWidth), Math.ceil(contentHeight));
	}

	/**
	 * Make data specs where scene item ID is the tick value
	 * @param ticks
	 * @return
	 */
	DataSpec[] makeDataSpecs(DoublePrimitiveArrayList ticks) {
		final DataSpec[] specs = { new DataSpec() };
		addDataRows(ticks, specs[0]);
		int numOfTicks = ticks.size();
		addFields(numOfTicks, specs[0]);
		return specs;
	}

	private void addFields(int tickCount, DataSpec dataSpec) {
		FieldSpec fs1 = new FieldSpec();// color
		fs1.id = "color"; //$NON-NLS-1$
		String unit = this.getUnitForAestheticField();
		// The colour field needs one category per tick, so the categorical aesthetics line up with
		// the colour aesthetic. Every category is the same letter.
		fs1.categories = makeDummyCategories(tickCount);
		
		FieldSpec fs2 = new FieldSpec();// minval field
		fs2.id = "minYForLegend"; //$NON-NLS-1$
		fs2.unit = unit;
		FieldSpec fs3 = new FieldSpec();// max val field
		fs3.id = "yForLegend"; //$NON-NLS-1$
		fs3.unit = unit;
		
		dataSpec.fields = new FieldSpec[] {fs1, fs2, fs3};
	}

	/*
	 * Form an array of specs full of dummy categories (e.g. letter 'A' where in this case we have no category really)
	 * We need dummy categories for our categorical aesthetics (e.g. size) as all aesthetics (for the given
	 * aesthetic) must use the same field (e.g. color). So we need to increase the size of the color aesthetics
	 * accordingly.
	 */
	private static String[] makeDummyCategories(int numberOfTicks) {
		String[] catSpecs = new String[numberOfTicks];
		for (int idx = 0; idx < numberOfTicks; ++idx) {
			catSpecs[idx] = "A";
		}
		return catSpecs;
	}

	/**
	 * Form up the rows for the DataSpec.
	 * Each row has the columns index, minval, maxval, where index is a unique identifier
	 * for the scene item and minval/maxval are consecutive tick values.
	 * If the number of ticks is numTicks there will be numTicks-1 rows.
	 * @param ticks the tick values
	 * @param dataSpec the spec that receives the rows
	 */
	private static void addDataRows(DoublePrimitiveArrayList ticks, DataSpec dataSpec) {
		int numTicks = ticks.size();
		// Each row is {band index, lower tick, upper tick}. For example, ticks 0, 10 and 30 give
		// {0,0,10} and {1,10,30}. This needs at least one tick.
		double[][] rows = new double[numTicks-1][];
		double lowVal = ticks.get(0);
		double startVal = lowVal;
		for (int i = 1; i<numTicks; i++) {
			double endVal = ticks.get(i);
			double[] levelSpec = new double[] {i-1, startVal, endVal};
			rows[i-1] = levelSpec;
			startVal = endVal;
		}
		dataSpec.rows = rows;
	}
	
	private static ColorSpec convertToColorSpec(ColorNew colour) {
		ColorSpec spec = new ColorSpec();
		// The colour is assumed to return at least four components, in r, g, b, a order.
		double[] rgba = colour.getRGBA();
		spec.r = rgba[0];
		spec.g = rgba[1];
		spec.b = rgba[2];
		spec.a = rgba[3];
		return spec;
	}

	@Override
	protected double getPad() {
		return 2;
	}

	@Override
	public String getFieldKey() {
		// Legend items are keyed by the band's lower-bound field.
		return "minYForLegend"; //$NON-NLS-1$
	}
}
