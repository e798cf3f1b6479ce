/*
 * Builds a legend as a small chart of its own. From the legend spec and the aesthetics it shows,
 * it assembles a separate legend visualization with its own dimensions, elements, styles and data,
 * renders it to a scene tree, then drops and retypes scene nodes so they draw as legend content.
 * The content-frame hooks drive it: the preferred size comes from the subclass once and is cached,
 * createContent asks getScene for the scene, and the scene is rebuilt whenever the current size
 * differs from that cached size. makeScene fixes the order of steps and calls abstract hooks for
 * positions, symbol size, spans, styles and data. The constructor snapshots the bounds-style
 * padding and stroke so that each rebuild can restore them before insets are computed.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.extension.internal.RAVEExtensionManager;
import com.ibm.vis.spec.AxisSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.CoordinatesSpec;
import com.ibm.vis.spec.DimensionSpec;
import com.ibm.vis.spec.ElementLabelSpec;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.GrammarSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.PreferredSizeSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.ScaleSpec;
import com.ibm.vis.spec.SpanSpec;
import com.ibm.vis.spec.StrokeSpec;
import com.ibm.vis.spec.StyleSpec;
import com.ibm.vis.spec.TransformSpec;
import com.ibm.vis.spec.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Legend abstract class.
 * It extends from ContentFrame in order to utilize its Insets management.  Its content is the scene graph for the legend.
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright IBM Corp. 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n" + 
		"")
public abstract class NewLegend extends ContentFrame {

	/**
	 * Spec the legend is drawn from; scene creation writes into its scale, label or tick style and
	 * title style objects, so those changes stay visible in the spec.
	 */
	protected final LegendSpec legendSpec;

	/**
	 * Filled on the first getContentPreferredSize call with whole-unit values; getScene also
	 * compares the current size with it to decide whether to rebuild.
	 */
	private Dim                 preferredSize = null;

	/**
	 * Valid Display Options for Continuous Legends
	 */
	protected static final String STAGGER_LEGEND   = "stagger";
	protected static final String CONTINUOUS_LEGEND   = "continuous";
	protected static final String AXIS_LEGEND = "axis";
	
	protected static final String LINEAR_FILL   = "linear";
	protected static final String LOG_FILL      = "log";
	protected static final String HORIZONTAL_ORIENTATION      = "horizontal";
	
	/**
	 * Reference names for the legend data fields; Y_Field is also the element label content set by
	 * makeElementLabelStyle.
	 */
	protected static final String X_Field = "xForLegend";
	protected static final String Y_Field = "yForLegend";
	
	/**
	 * Returned by getDefaultPadding only when the item style sets no padding.
	 */
	protected static final double DEFAULT_PADDING = 5.0;
	
	
	/**
	 * First non-null aesthetic given to initAesthetics; while it is null, makeScene returns null.
	 */
	private Aesthetic defaultAesthetic;

	protected final Dim defaultSize;
	protected final Vis vis;

	protected final boolean verticalOrientation;
	protected final boolean mirroredLabels;

	/**
	 * Replaced by a fresh Vis on each makeScene call; hooks called after its creation can read it.
	 */
	protected Vis legendVis;
	
	protected boolean isConsistent = false;

	protected StyleSpec titleStyle = null;
	
	protected Insets boundsPadding = null;
	protected Insets titlePadding = null;
	
	/**
	 * Holds copies of the constructor-time bounds padding and stroke; makeScene copies them back
	 * into the spec before computing insets.
	 */
	private final StyleSpec originalBoundsStyle = new StyleSpec();
	
	/**
	 * Aesthetics keyed by type, each list in input order.
	 */
	private Map<String, List<Aesthetic>> aestheticMap;

	private int legendIndex = 0;
	
	// The scene.
	private JSONArray theScene;
	
	/**
	 * Assigned in makeScene before symbol size, data and styles are computed, so the hooks that
	 * run later can read both.
	 */
	protected DimensionSpec xDimension;
	protected DimensionSpec yDimension;
	
	//Number of categorical values we'd like to show
	protected double tickCount;
	
	/**
	 * Added to half the symbol height for the y scale padding of non-categorical legends; a symbol
	 * height of 10 gives padding 5 + 3 = 8.
	 */
	private static final int SINGLE_SYMBOL_PADDING_NOT_CATEGORICAL = 3;
	
	@Override
	protected final Size getContentPreferredSize() {
		// Computed only once, so later changes to the spec do not alter the preferred size.
		if (preferredSize == null) {
			preferredSize = computePreferedSize();
			// Round the preferred size up to whole units.
			preferredSize.height = Math.ceil(preferredSize.height);
			preferredSize.width = Math.ceil(preferredSize.width);
		}
		// For example, a computed 40.2 x 17.5 becomes a fixed 41 x 18.
		return Size.makeFixed(preferredSize.width, preferredSize.height);
	}

	protected abstract Dim computePreferedSize();

	/**
	 * Order matters: legendSpec must be assigned before the orientation and mirrored-label flags
	 * are derived, since both helpers read it, and aesthetics are grouped before anything asks for
	 * the default aesthetic.
	 */
	protected NewLegend(LegendSpec legendSpec, Aesthetic[] aestheticList, Dim defaultSize, Vis vis) {

		this.legendSpec = legendSpec;
		if(legendSpec != null){
			setStyle(legendSpec.boundsStyle);
		}
		initAesthetics(aestheticList);

		this.defaultSize = defaultSize;

		this.vis = vis;
		this.verticalOrientation = isOrientationVertical();		
		this.mirroredLabels = areLabelsMirrored();
		
		if (legendSpec != null && legendSpec.boundsStyle != null) {
			// Snapshot of the spec's padding and stroke, taken before any scene creation changes
			// them.
			cloneLegendStylePaddingAndStroke(legendSpec.boundsStyle, originalBoundsStyle);
		}
		initTitleStyle();
	}

	// If the content bounds do not exist, then return the default size.
	protected Dim getSize() {
		Rect cBounds = getBounds();
		// Content bounds are consulted only when frame bounds exist; if either is missing, a copy
		// of defaultSize is returned.
		if (cBounds != null)
			cBounds = getContentBounds();
		if (cBounds == null)
			return new Dim(defaultSize.width, defaultSize.height);

		// Bounds without extent yield 0 x 0 rather than the default size.
		if (!cBounds.hasExtent())
			return new Dim(0.0, 0.0);

		return new Dim(cBounds.width, cBounds.height);
	}

	/*
	 * Groups the aesthetics by type. The first non-null aesthetic becomes the default aesthetic.
	 */
	protected void initAesthetics(Aesthetic[] alist) {
		// Each call builds a new map; null entries are skipped, and alist itself must be non-null
		// for the loop.
		aestheticMap = new HashMap<String, List<Aesthetic>>();
		for (Aesthetic a : alist) {
			if (a == null)
				continue;

			assert (a.type != null);
			List<Aesthetic> list = aestheticMap.get(a.type);
			if (list == null) {
				list = new ArrayList<Aesthetic>();
				aestheticMap.put(a.type, list);
			}
			list.add(a);
			// Set only while still null, so a repeated call keeps the earlier default.
			if (defaultAesthetic == null) {
				defaultAesthetic = a;
			}
		}
	}

	protected Aesthetic getDefaultAesthetic() {
		return defaultAesthetic; 
	}

	
	public int getLegendIndex() {
		return legendIndex;
	}

	public void setLegendIndex(int legendIndex) {
		this.legendIndex = legendIndex;
	}

	/**
	 * Registers the default legend extensions, then asks the extension manager for "defaultLegend"
	 * with spec, vis, default size and aesthetic array in that order, and casts the result.
	 */
	public static NewLegend makeLegend(Vis vis, LegendSpec spec, List<Aesthetic> list, Dim defaultDim) {
		DefaultLegendFactory.registerExtensions();
		Object[] args = {spec, vis, defaultDim, list.toArray(new Aesthetic[0])};
		return (NewLegend) RAVEExtensionManager.INSTANCE.newInstance
				("defaultLegend", args);
	}

	public List<Aesthetic> getAestheticsByType(String type) {
		return aestheticMap.get(type);
	}

	/**
	 * Flattened copy; the order across types follows the HashMap's iteration, not the input order.
	 */
	public List<Aesthetic> getAllAesthetics() {
		List<Aesthetic> aestheticList = new ArrayList<Aesthetic>();
		for(List<Aesthetic> typeList : aestheticMap.values()){
			aestheticList.addAll(typeList);
		}
		return aestheticList;
	}

	/**
	 * Obtain the scene representation of the data.
	 * 
	 * @return The scene representation of the data.
	 */
	protected final JSONArray getScene() {
		// Built on first use, rebuilt whenever the current size is not equal to the cached
		// preferred size, and otherwise reused.
		if (theScene == null) {
			theScene = makeScene(getSize());
		}
		else if (!getSize().equals(preferredSize)){
			theScene = makeScene(getSize());
		}

		return theScene;
	}

	// For subclasses to override.
	protected JSONArray makeScene(Dim sceneSize) {
		JSONArray array = null;

		Aesthetic aesthetic = getDefaultAesthetic();
		if (aesthetic == null)
			return null;
		
		//reset the bounds style padding and stroke so we do not get negative values below.		
		cloneLegendStylePaddingAndStroke(originalBoundsStyle,legendSpec.boundsStyle);
		
		ValueProvider valueProvider = aesthetic.valueProvider;
		// A new legend-only Vis per call, copying the host vis context settings so rendering
		// matches the host.
		legendVis = new Vis(null);
		
		legendVis.setLegendVis(true);
		legendVis.copyVisContextSettings(vis.getVisContext());
		
		double availHeight = getAvailableDim().height;
		double availWidth = getAvailableDim().width;
		
		// Spec padding with a default of 0 plus stroke insets, resolved against the available
		// size; the result is taken off the width and height passed to later steps.
		boundsPadding = createPadding(legendSpec.boundsStyle,0,legendSpec.boundsStyle, new Dim(availWidth,availHeight));
		
		availWidth -= boundsPadding.getHorizontal();
		availHeight -= boundsPadding.getVertical();
		
		
		VisJSONSpec visJSONSpec = new VisJSONSpec();
		legendVis.setCurrentSpec(visJSONSpec);
		
		BoundsSpec bSpec = new BoundsSpec();
		
		// tickSize feeds label padding and the grammar style; frameMargin is passed to the bounds
		// hooks.
		double tickSize = 5.0;
		double frameMargin = 30.0;
		double defaultSpacing = getDefaultPadding();
		
		// initForSceneCreation runs before any dimension is built, and the default
		// updateBoundsForCreatingDimension does nothing.
		initForSceneCreation();
		updateBoundsForCreatingDimension(defaultSpacing, 0, bSpec, frameMargin);
		
		CoordinatesSpec coordSpec = new CoordinatesSpec();
		// The y dimension is built first; for categories it throws unless the aesthetic's grammar
		// is a stacked chart.
		yDimension = makeYDimension(valueProvider.getCategories(), bSpec);
		xDimension = makeXDimension();
		coordSpec.dimensions = new DimensionSpec[] {yDimension, xDimension};
		
		TransformSpec[] transforms = makeTransforms();
		if (transforms != null && transforms.length > 0){
			coordSpec.transforms = transforms;
		}	
		

		/**
		 * Compute the symbol size for the legend.
		 */
		Dim symbolSize = getSymbolSize(aesthetic, Math.min(availHeight, availWidth), yDimension.scale);
		
		// Grammar bounds depend on the symbol height, so the symbol size must be known first.
		computeGrammarBounds(bSpec, symbolSize.height, defaultSpacing, 0, frameMargin);

		//
		// Create the data for the legend vis from the base field of the original data.
		//
		Data legendData = makeData(valueProvider.getBaseField(),legendVis,symbolSize,availWidth,yDimension.scale);
		// makeData runs before the scale padding below is set, so it sees the unpadded y scale.
		legendVis.setData(new Data[]{legendData});
		
		//
		// Padding of 3 pixels is added because we want some padding between the first symbol and the axis.
		//
		if (!valueProvider.isCategorical() && shouldPadScale()) { 
			yDimension.scale.padding = symbolSize.height / 2 + SINGLE_SYMBOL_PADDING_NOT_CATEGORICAL;
		}

		//
		// Element Location and Size. 
		//
		ElementsSpec eSpec = new ElementsSpec();
		// Positions, element aesthetics, element style and label are set on the same ElementsSpec
		// before it is placed in the grammar.
		makePositions(eSpec);
		setElementAestheticSpec(eSpec);
		
		eSpec.style = makeElementStyle(symbolSize,new Dim(availWidth,availHeight),yDimension.scale);
		
		if (usesElementLabel()) {
			//
			//Label
			//
			ElementLabelSpec elementLabelSpec = makeElementLabelStyle(tickSize);
			
			eSpec.label = new ElementLabelSpec[] { elementLabelSpec};
		}
		
		//Grammar
		GrammarSpec gSpec = new GrammarSpec();
		if (usesElementSpec()){
			gSpec.elements = new ElementsSpec[] {eSpec};
		}
		gSpec.coordinates = coordSpec;
		StyleSpec grammarStyle = makeGrammarStyle(tickSize);
		gSpec.style = grammarStyle;
		
		setFacetSpec(gSpec,grammarStyle);

		// set the aesthetics and grammar
		JSONObject gjson_obj = SpecUtil.toJSONObject(gSpec);
		// The grammar gets both the JSON form and the spec object; the default aesthetic goes on
		// its first element only when usesAesthetic says so.
		Grammar grammar = new Grammar(bSpec,grammarStyle,legendVis,gjson_obj,gSpec,0);
		if (usesAesthetic())
		{
			grammar.elements[0].setAesthetics(new Aesthetic[] { aesthetic });
		}
		legendVis.setGrammar(new Grammar[] { grammar });        
		
		//
		// This is a clean way to update the Vis to match what the Legend object has been constructed for
		//
		legendVis.getCurrentSpec().grammar = new GrammarSpec[] {gSpec};
		
		// Set after the grammar spec is stored, so the vis specification matches the grammar just
		// built.
		legendVis.setSpecificationInternal(SpecUtil.toJSONObject(legendVis.getCurrentSpec()));
		
		// Rendered at the requested size, then passed to the subclass hook, then cleaned by
		// modifyLegendScene.
		array = legendVis.makeSceneTree(sceneSize);
		
		postProcessScene(array);
		
		modifyLegendScene(array,legendData.rows,valueProvider.getBaseField(),yDimension);
		return array;
	}

	/**
	 * Default does nothing; subclasses may adjust the rendered scene before node cleanup.
	 */
	protected  void postProcessScene(JSONArray array) {
		
	
	}

	public Aesthetic getAesthetic() {
		return defaultAesthetic;
	}

	protected abstract void initForSceneCreation();

	protected abstract TransformSpec[] makeTransforms();

	protected abstract void makePositions(ElementsSpec eSpec);

	protected abstract Dim getSymbolSize(Aesthetic aesthetic, double max, ScaleSpec scale);

	protected abstract void setFacetSpec(GrammarSpec gSpec, StyleSpec bounds_style);

	protected abstract boolean shouldPadScale();

	protected abstract boolean usesAesthetic();

	protected abstract boolean usesElementLabel();

	protected abstract boolean usesElementSpec();

	protected abstract void computeGrammarBounds(BoundsSpec bounds, double stagger2, double defaultSpacing, double marginTop, double marginBottom);

	protected abstract StyleSpec makeGrammarStyle(double tickSize);

	protected abstract StyleSpec makeElementStyle(Dim symbolSize,Dim availSize,ScaleSpec scale);

	protected abstract void setElementAestheticSpec(ElementsSpec eSpec);

	protected abstract AxisSpec buildYAxisSpec();

	protected abstract Data makeData(Field baseField, Vis vis, Dim symbolSize, double availWidth, ScaleSpec ySpecScale);
	

	/**
	 * Without a padding style, every side gets defaultPadding and the stroke is ignored; otherwise
	 * padding is resolved by Insets.makeForStylePadding against pRange and the current size, and
	 * merged with stroke insets by Insets.combine.
	 */
	protected Insets createPadding(StyleSpec padding, 
								   double defaultPadding, 
								   StyleSpec stroke, 
								   Dim pRange) {
		
		Insets padInsets ;
		if (padding == null || padding.padding == null) {
			padInsets = new Insets(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		} else {
			padInsets =  Insets.makeForStylePadding(padding.padding, pRange, getSize());
		}
		if(padding == null){
			return padInsets;
		}
		
		Insets strokeInsets = null;
		if (stroke != null && stroke.stroke != null && stroke.stroke.width != null) {
			// Stroke width is resolved against the current width; with no outline method half the
			// width counts, "inside" counts none, any other method the full width. Width 4 gives
			// 2, 0 or 4.
			double width = UnitConverter.convertLength(stroke.stroke.width, getSize().width, getSize().width);
			if(stroke.outlineMethod == null){
				width = width /2;
			}
			else{
				if("inside".equals(stroke.outlineMethod)){
					width = 0.0;
				}
			}
			strokeInsets = new Insets(width, width, width, width);
		} else {
			strokeInsets = new Insets(0.0,0.0,0.0,0.0);
		}
		
		return Insets.combine(padInsets,strokeInsets);		
	}

	/**
	 * Returns a fresh copy of getSize, so callers may modify it.
	 */
	protected Dim getAvailableDim() {
		return new Dim(getSize().width, getSize().height);
	}

	
	/**
	 * Chooses tick values in four cases, checked in order: span anchors, category indices, all
	 * scale ticks, or only the ticks for the data.
	 */
	protected DoublePrimitiveArrayList getValidTickValues(){
		DoublePrimitiveArrayList allTicks = new DoublePrimitiveArrayList();
		
		Aesthetic aesthetic = getDefaultAesthetic();
		String[] categories = aesthetic.valueProvider.getCategories();
		
		// Keeps the scale ticks whose value appears among the first span's categories; anchors {0,
		// 2} with ticks 0, 1, 2 give 0 and 2.
		if(categories != null && legendSpec.scale != null && legendSpec.scale.spans != null && legendSpec.scale.spans[0].categories != null) {
			DoublePrimitiveArrayList anchors = new DoublePrimitiveArrayList(legendSpec.scale.spans[0].categories.length);
			for(Number number: legendSpec.scale.spans[0].categories){
				anchors.add(number.doubleValue());
			}
			
			Tick absoluteTicks[] = aesthetic.scale.getAllTicks();
			for (Tick absoluteTick : absoluteTicks) {
				if(anchors.contains(absoluteTick.value)){
					allTicks.add(absoluteTick.value);
				}
			}
		}
		else if(categories != null && isScaleLocal()) {
			for (int i = 0; i < categories.length; i++) {
				allTicks.add(i);
			}
		}
		else if(isScaleLocal()){
			Tick absoluteTicks[] = aesthetic.scale.getAllTicks();
			for(Tick absolute : absoluteTicks){
				 allTicks.add(absolute.value);
			}
		}
		else{
			// Otherwise only the ticks for the data are used.
			Tick absoluteTicks[] = aesthetic.scale.getTicksForData();
			for(Tick absoluteTick : absoluteTicks){
				 allTicks.add(absoluteTick.value);
			}			
		}
		
		return allTicks;		
	}

	private boolean isScaleLocal() {
		// True only when local is explicitly false; null or true gives false.
		return legendSpec.scale != null && legendSpec.scale.local != null && !legendSpec.scale.local; 
	}

	protected abstract DimensionSpec makeXDimension();

	protected TransformSpec makeTransposeTransform() {
		TransformSpec transform = new TransformSpec();
		transform.type = "transpose";
		return transform;
	}

	protected DimensionSpec makeYDimension(String[] categories, BoundsSpec bspec) {
		DimensionSpec d = new DimensionSpec();
		// When the spec has a scale, that object itself is modified below, so its reverse and
		// local values stay in the spec.
		ScaleSpec scale = legendSpec.scale == null ? new ScaleSpec() : legendSpec.scale;
		
		Aesthetic aesthetic = getDefaultAesthetic();
		// reverse comes from the aesthetic's scale only when the spec leaves it unset.
		if(scale.reverse == null && aesthetic.scale != null){
			scale.reverse = aesthetic.scale.reverse;
		}
		
		// Set before tick counting, so with a spec scale getValidTickValues sees local as true.
		if (scale.local == null)
			scale.local = true;

		//
		// Only the first span is used.
		//
		SpanSpec span0 = null;
		if(scale.spans != null && scale.spans.length >= 1){
			span0 = scale.spans[0];
		}
		
		
		// Continuous case: spans are sized to a tick count that the subclass may lower until the
		// layout fits.
		if (categories == null){
			
			//Start with the number of valid tick values
			tickCount = getValidTickValues().size();
			
			// Spans are built at least once; while reduceTickCount holds, the count is halved
			// rounding up, 9 to 5 to 3 to 2 to 1, stopping at 1. Spans are built before each
			// halving, so they use the count from before the last reduction.
			do {
				SpanSpec[] tmpSpans =  buildSpansForContinuousYDimension(span0, bspec, tickCount);
				scale.spans = tmpSpans;
				
				if(reduceTickCount()){
					tickCount = Math.ceil(tickCount / 2);
				}

			} while(tickCount > 1 && reduceTickCount());
			  
			
			AxisSpec axis = buildYAxisSpec();
			setPreferredSizeIfAbsent(axis);
			if (axis != null) {
				d.axis = new AxisSpec[1];
				d.axis[0] = axis;
			}
			
			
		} else {
			// Categorical scales are accepted only for stacked charts, where reverse and local are
			// forced true.
			if (isStackedChart(aesthetic.element.grammar.coordinates.transforms)) {
				scale.reverse = true;
				scale.local = true;
			} else {
				throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE, "Legend method:axis is not supported for categorical scale.", null,null,null,null);
			}
		}
		d.scale = scale;

		return d;
	}


	/**
	 * Only a missing preferred size is filled, with "100%" for preferred, min and max; an existing
	 * one is left as is.
	 */
	protected static void setPreferredSizeIfAbsent(AxisSpec axis) {
		if (axis == null) {
			return;
		}
		// If the axis's preferredSize is absent, add 100% for preferred;
		if (axis.preferredSize == null) {
			axis.preferredSize = new PreferredSizeSpec();
			axis.preferredSize.preferred = HUNDRED_PERCENT;
			axis.preferredSize.min =  HUNDRED_PERCENT;
			axis.preferredSize.max =  HUNDRED_PERCENT;

		}
	}
	
	/**
	 * When the item style sets padding, the default spacing is 0 so it is not added on top.
	 */
	protected double getDefaultPadding() {
		if(legendSpec.itemStyle != null && legendSpec.itemStyle.padding != null){
			return 0.0;
		}
		return DEFAULT_PADDING;
	}

	
	private final static Object HUNDRED_PERCENT = "100%";




	/**
	 * Default does nothing; subclasses may adjust the bounds before dimensions are built.
	 */
	protected void updateBoundsForCreatingDimension(double spacing,
			double margin, BoundsSpec bounds, double frameMargin) {

	}

	/**
	 * Label content refers to the Y_Field value.
	 */
	private ElementLabelSpec makeElementLabelStyle(double tickSize) {
		//
		//Label
		//
		ElementLabelSpec elementLabelSpec = new ElementLabelSpec();
		ReferenceSpec reference = new ReferenceSpec();
		reference.$ref = Y_Field;
		
		elementLabelSpec.content = new ReferenceSpec[] {
			reference
		};
	

		// Uses the label style, else the tick style, else a new style; the chosen spec object is
		// changed, aligned to "end" and padded by tickSize when it has no padding.
		StyleSpec labelStyle = legendSpec.labelStyle == null ?  (legendSpec.tickStyle == null ? new StyleSpec() : legendSpec.tickStyle) : legendSpec.labelStyle;
		labelStyle.align = "end";
		if(labelStyle.padding == null)
			labelStyle.padding = tickSize;
		elementLabelSpec.style = labelStyle;
		return elementLabelSpec;
	}
	
	/**
	 * With a spec present, its title style is changed: always placed inside, given a bold size-12
	 * font and top and left padding of 5 when those are absent.
	 */
	private void initTitleStyle() {
		if (legendSpec == null)
			return;

		titleStyle = legendSpec.titleStyle == null ? new StyleSpec(): legendSpec.titleStyle;
		titleStyle.location = "inside";

		if (titleStyle.font == null) {
			FontSpec font = new FontSpec();
			font.weight = "bold";
			font.size = "12";
			titleStyle.font = font;
		}
		if (titleStyle.padding == null) {
			PaddingSpec pad = new PaddingSpec();
			pad.top = 5.0;
			pad.left = 5.0;
			titleStyle.padding = pad;
		}
	}
	
	
	/**
	 * Copies padding into a new PaddingSpec and the stroke's cap, join, style and width into a new
	 * StrokeSpec, so later changes to the target's padding or stroke object leave the source
	 * alone; padding that is not a PaddingSpec is shared.
	 */
	private static void cloneLegendStylePaddingAndStroke(StyleSpec source, StyleSpec target){
		
		if(source == null){
			target = null;
			return;
		}
		
		if(target == null){
			target = new StyleSpec();
		}
		
		if(source.padding != null){
			if(source.padding instanceof PaddingSpec){
				PaddingSpec s = (PaddingSpec)source.padding;
				PaddingSpec t = new PaddingSpec();
				t.bottom = s.bottom;
				t.left = s.left;
				t.right = s.right;
				t.top = s.top;
				
				target.padding = t;
			}
			else{
				target.padding = source.padding;
			}
		}
		else{
			target.padding = null;
		}
		
		if(source.stroke != null){
			StrokeSpec t = new StrokeSpec();
			t.cap = source.stroke.cap;
			t.join = source.stroke.join;
			t.style = source.stroke.style;
			t.width = source.stroke.width;
			
			target.stroke = t;
		}
		else{
			target.stroke = null;
		}
	}
	
	
	private boolean isOrientationVertical() {		
		
		// Any orientation other than exactly "horizontal", null included, is vertical.
		if (HORIZONTAL_ORIENTATION.equals(legendSpec.orientation)){
			return false;
		} else {
			return true;
		}

	}
	
	private boolean areLabelsMirrored(){
		// True only when mirroredLabels is set and true.
		if(legendSpec.mirroredLabels != null && legendSpec.mirroredLabels){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns false as soon as a polar transform is met and true only if a stacking transform came
	 * earlier: [stack] is true, [stack, polar] and [polar, stack] false, empty false.
	 */
	private static boolean isStackedChart(CoordinateTransform[] transforms) {
		boolean foundCartesianStacking = false;
		for (CoordinateTransform thisTransform : transforms) {
			if (thisTransform.isStacking()) {
				foundCartesianStacking = true;
			} else if (thisTransform.isPolar()) {
				return false;
			} 
		}
		return foundCartesianStacking;
	}
	
	
	/**
	 * Walks the scene tree, drops back, coords and frame nodes, and retypes the rest through
	 * processSceneItem, recursing into children.
	 */
	@SuppressWarnings("unchecked")
	private void modifyLegendScene(JSONArray array,Row[] rows,Field baseField,DimensionSpec yDimensionSpec){
		
		for(int i=0;i < BasicFactory.size(array); i++){
			JSONObject item = (JSONObject)BasicFactory.getArrayItem(array,i);
			String id = (String)BasicFactory.getItem(item,"id");
			
			// remove back & coords & frame
			if(SceneIdUtil.isBackId(id) || SceneIdUtil.isCoordsId(id) || isFrameId(id)){
				BasicFactory.removeFromArray(array,item);
				// After a removal the next item moves into slot i, so the index is stepped back to
				// avoid skipping it.
				i--;
			}
			else{
				processSceneItem(item,rows,baseField,yDimensionSpec);
				JSONArray children = (JSONArray)BasicFactory.getItem(item,"children");
				if(children != null){
					modifyLegendScene(children,rows,baseField,yDimensionSpec);
				}
			}
		}
	}

	private boolean isFrameId(String id) {
		// Frame ids are taken as those containing both 'G' and "Out".
		return id != null && id.indexOf('G') > -1 && id.indexOf("Out") > -1;
	}

	/**
	 * Element and axis nodes become "legend", with the element baseline removed; axis marks and
	 * labels become "legendContent"; other types are left as they are.
	 */
	protected void processSceneItem(JSONObject item,Row[] rows,Field baseField,DimensionSpec yDimensionSpec) {
		String type = (String)BasicFactory.getItem(item,"type");
		if("element".equals(type)){
			
			BasicFactory.put(item,"type","legend");
			BasicFactory.remove(item,"baseline");
			
		}
		else if("axis".equals(type)){
			BasicFactory.put(item,"type","legend");
			
		}
		else if("axis-mark".equals(type) || "axis-label".equals(type)){
			
			BasicFactory.put(item,"type","legendContent");
		}
	}

	
	@Override
	protected JSONArray createContent() {
		/*
		 * Nothing to draw when the bounds have no extent.
		 */
		if (!getBounds().hasExtent()) {
			// With extent, the cached or rebuilt scene from getScene is returned.
			return BasicFactory.createJSONArray();
		} else {
			return getScene();
		}
	}

	@Override
	protected Size getContentMinimumSize() {
		// Minimum zero and an unlimited maximum leave the preferred size as the only size
		// constraint.
		return Size.ZERO;
	}

	@Override
	protected Size getContentMaximumSize() {
		return Size.UNLIMITED;
	}


	
	/**
	 * Asked on each pass of the tick-count loop in makeYDimension, both to halve the count and to
	 * keep looping.
	 */
	protected abstract boolean reduceTickCount();
	
	protected abstract SpanSpec[] buildSpansForContinuousYDimension(SpanSpec span0, BoundsSpec bspec, double tickCount);
	
	/**
	 * The count after any reductions in makeYDimension.
	 */
	public double getTickCount(){
		return tickCount;
	}
}
