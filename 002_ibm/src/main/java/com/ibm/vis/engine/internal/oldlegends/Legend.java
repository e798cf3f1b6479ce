/*
 * Builds a legend's entries from the first aesthetic's scale ticks and arranges them as
 * swatch-plus-label items in a grid or flow. The constructor turns the optional legend spec into
 * layout settings, styles and a category filter. It then sets up one text labeler with padding and
 * alignment that every entry shares, and creates the entries. Stagger legends use
 * StaggerLegendEntry items, each paired with its neighbouring tick. Entry order comes from
 * isForwardTickOrder. Later, setLayoutMethod chooses the layout, addContent sizes and adds the
 * entries, and layoutShape hands the output and a padded swatch rectangle to createEllipsis.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.Alignment;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.element.Builder;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.ContentLayoutSpec;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.oldlegendlayout.OldAutoGridLayout;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayout;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayoutFactory;
import com.ibm.vis.engine.internal.oldlegendlayout.OldFlow;
import com.ibm.vis.engine.internal.oldlegendlayout.OldFlowLayout;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * A legend based on aesthetic information
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Legend extends LegendContent {
	/**
	 * Entries in display order; left null when aesthetics is null or its first slot is null.
	 */
	private ArrayList<LegendEntry> legendEntries;
	private final Aesthetic[] aesthetics;
	private final Dim swatchSize;
	/**
	 * True with no spec, no scale, or no explicit local flag; selects data ticks over full scale
	 * ticks in getModifiedScaleTicks.
	 */
	public final boolean local; 

	private StyleSpec swatchStyle;
	private StyleSpec textStyle;
	private final boolean isHorizontalFlow;
	private Number[] categories; //if provided, used to pick subset as well as order of ticks on legend

	/** drawing style for box around each legend item*/
	private StyleSpec swatchBoxStyle;
	/**
	 * Null makes the legend local, with no layout spec and no category filter.
	 */
	private final LegendSpec legendSpec;

	/**
	 * Contents of the grid layout for this legend
	 */
	private ContentLayoutSpec layoutSpec;

	/**
	 * With a null spec the legend is local, has no layout spec, and falls back to default styles;
	 * setLayoutMethod then falls back to the default layout for the flow direction.
	 */
	public Legend(BoundsSpec bounds, StyleSpec style, Vis vis, Aesthetic[] aesthetics, LegendSpec spec, boolean isHorizontalFlow) {
		super(bounds, style, vis);
		this.aesthetics = aesthetics;
		this.isHorizontalFlow = isHorizontalFlow;
		this.legendSpec = spec;
		if (legendSpec == null ){
			this.local = true;
		} else {
			// The layout spec exists only when a legend spec is given; stripes become columns for
			// horizontal flow and rows for vertical flow.
			this.layoutSpec = new ContentLayoutSpec();
			this.layoutSpec.flow = legendSpec.orientation;
			if (isHorizontalFlow)
				this.layoutSpec.columns = legendSpec.stripes;
			else
				this.layoutSpec.rows = legendSpec.stripes;
			this.layoutSpec.method = legendSpec.method;
			// Reverse defaults to false when the scale or its flag is missing; isForwardTickOrder
			// reads it.
			this.layoutSpec.reverse = (legendSpec.scale != null && legendSpec.scale.reverse != null) ? legendSpec.scale.reverse : false;
			this.swatchBoxStyle = (legendSpec.itemBoxStyle != null) ?
								legendSpec.itemBoxStyle :
								null;
			// Only the first span's categories are used as the filter.
			this.categories = (legendSpec.scale != null && legendSpec.scale.spans != null && legendSpec.scale.spans[0] != null) ? legendSpec.scale.spans[0].categories : null;
			this.swatchStyle = legendSpec.itemStyle;
			// A label style takes precedence over the tick style.
			this.textStyle = (legendSpec.labelStyle != null) ? legendSpec.labelStyle : legendSpec.tickStyle; 
			// Local unless the scale explicitly sets local to false.
			this.local = (legendSpec.scale == null || legendSpec.scale.local == null || legendSpec.scale.local == true);
		}
		// Runs after the branch so it also covers a null spec, which is passed straight through.
		swatchSize = LegendEntry.getSwatchSize(legendSpec, aesthetics);
		Insets padding = Insets.NONE;
		// Padding starts as none, so with swatch padding, vertical or staggered legends keep no
		// label padding and horizontal unstaggered ones get only 15 on the right.
		if (swatchStyle != null && swatchStyle.padding != null) {
			//Treat padding for swatch style as quick and dirty way of controlling spacing between swatch and label text
			//When flowing horizontally without staggering, add a bit more padding on the right side of the swatch.
			if (!isHorizontalFlow || isStaggered())
				;
			else 
				padding = new Insets(padding.top, padding.left, padding.bottom, padding.right+15);
			
		} else if (textStyle != null && textStyle.padding != null ) {
			// Label padding from the text style is resolved against the swatch size.
			padding = Insets.makeForStyle(textStyle, this.swatchSize);
		} else if (!isStaggered()){
			// Fallback when no style gives padding: left 5, plus right 15 for horizontal flow;
			// staggered legends keep none.
			padding = (isHorizontalFlow) ?
					new Insets(0, 5, 0, 15) :
						new Insets(0, 5, 0, 0);
		}
		
		// Uses a valid text-style align, otherwise "end" for staggered horizontal legends and
		// "start" for all others.
		String align = (textStyle != null && Alignment.isValidAlign(textStyle.align)) ?
			 	textStyle.align :
			 		(isStaggered() && isHorizontalFlow) ? "end" : "start";
		// create the text styler for any content in items
		if (this.textStyle == null)
			this.textStyle = new StyleSpec();
		// When a spec style was given, this writes the default valign into that same style object.
		if (!Alignment.isValidVAlign(this.textStyle.valign))
			textStyle.valign = "middleOfFirstLine";
		// One labeler serves every entry, so its padding and categorical flag apply to all of
		// them.
		textLabeler = LabelProducer.makeSimpleInside(vis, this.textStyle, null, align, this.textStyle.valign);
		textLabeler.padding = padding;

		// create all the legend entries
		makeLegendEntries(swatchStyle);

	}

	/**
	 * Is this a stagger-style legend?
	 * @return true if the legend uses the stagger.
	 */
	private boolean isStaggered(){
		// Only the exact method string "stagger" counts; a null spec or method means not
		// staggered.
		if (this.legendSpec != null && this.legendSpec.method != null)
			return "stagger".equals(this.legendSpec.method);
		return false;
	}
	
	
	
 	@Override
 	public JSONArray getShapes(Dim size, String path, MutableInt nextPathId) {
 		// The path prefix joins path, the current id and "LE", so path "p" with id 3 gives "p3LE".
 		return layoutShapes(new Rect(0,0, size.width, size.height),legendEntries,
 				"legendEntry", path+nextPathId.value+"LE"); 
 	}

	private void makeLegendEntries(StyleSpec swatchStyle) {
	 	// Only the first aesthetic supplies the element, scale and value provider; the whole array
	 	// is still passed to each entry.
	 	if ( (aesthetics == null) || (aesthetics[0] == null) ) 
	 		return;
		Element element = aesthetics[0].element;
		List<Tick> ticks = getModifiedScaleTicks(aesthetics[0].scale);
		ValueProvider vp = aesthetics[0].valueProvider;
		// A category filter makes the labels categorical even when the provider is not.
		this.textLabeler.isCategorical = categories != null || vp.isCategorical();
		
		legendEntries = new ArrayList<LegendEntry>();
		
		Builder swatchElement = element.makeBuilder(null, element.type, swatchSize, swatchSize, element.spec.style);
		Builder symbolElement = null;
		// Lines with points get a point symbol at half the swatch size, styled by the element's
		// symbol style; a 20x12 swatch gives a 10x6 symbol.
		if (element.isLineWithPoints){
			Dim swatchSize2 = new Dim(swatchSize.width/2, swatchSize.height/2);
			symbolElement = element.makeBuilder(null, "point", swatchSize2, swatchSize2, element.spec.symbolStyle);
		} else {
			//line element swatches with a symbol
			boolean useSymbol = "line".equals(element.type) 
					&& !element.isLineWithPoints
					&& this.swatchStyle != null && this.swatchStyle.symbol != null;
			// A plain line gets a symbol only when the swatch style names one, and that style then
			// draws it.
			if (useSymbol){
				Dim swatchSize2 = new Dim(swatchSize.width/2, swatchSize.height/2);
				symbolElement = element.makeBuilder(null, "point", swatchSize2, swatchSize2, this.swatchStyle);
			}
		}
	
		// Staggered legends skip the default padding of 2 below and start from the swatch style as
		// passed.
		if (isStaggered()){
			makeStaggeredLegendEntries(ticks, swatchElement, symbolElement, element);
			return;
		}
		
		boolean forward = isForwardTickOrder();
		// A missing style becomes an empty one; a given spec style object receives the default
		// padding directly.
		this.swatchStyle = (swatchStyle == null) ?
				new StyleSpec() :
					swatchStyle;
		// default padding around the swatch
		if (this.swatchStyle.padding == null)
			this.swatchStyle.padding = 2;
		
		if (forward){
			for (java.util.Iterator<Tick> it = ticks.iterator(); it.hasNext();) {
				LegendEntry entry = new LegendEntry(null, this.swatchStyle, vis, it.next(), swatchElement, aesthetics, textLabeler, element.spec.symbolStyle, symbolElement, this.swatchBoxStyle);
				legendEntries.add(entry);
			}
		}else {
			// Reverse order puts the last tick first.
			for (int i=ticks.size()-1; i >= 0; i--) {
				LegendEntry entry = new LegendEntry(null, this.swatchStyle, vis, ticks.get(i), swatchElement, aesthetics, textLabeler, element.spec.symbolStyle, symbolElement, this.swatchBoxStyle);
				legendEntries.add(entry);
			}
		}

	}

	/**
	 * Each staggered entry gets its tick and the next tick in display order, and the final entry
	 * gets null; ticks a,b,c give (a,b),(b,c),(c,null) forward and (c,b),(b,a),(a,null) reversed.
	 */
	private void makeStaggeredLegendEntries(List<Tick> ticks,
			Builder swatchElement, Builder symbolElement, Element element) {
		//no entries
		if (ticks.size() == 0)
			return;
		boolean forward = isForwardTickOrder();
		
		//setup special stagger changes to the swatch style
		swatchStyle = StyleBuilder.addStaggeredLegendDefaults(swatchStyle, isHorizontalFlow);
		
		int last=ticks.size()-1;
		//only one entry
		if (ticks.size()==1){
			LegendEntry en = new LegendEntry(
					null, swatchStyle, vis, ticks.get(0), 
					swatchElement, aesthetics, textLabeler,
					element.spec.symbolStyle, symbolElement, this.swatchBoxStyle);
			
			legendEntries.add(en);
			return;
		}
		
		if (forward){
			for (int i=0; i < last; i++){
				StaggerLegendEntry en = new StaggerLegendEntry(
							null, swatchStyle, vis, ticks.get(i), 
							swatchElement, aesthetics, textLabeler,
							element.spec.symbolStyle, symbolElement, this.swatchBoxStyle,
							this.isHorizontalFlow, ticks.get(i+1));
				legendEntries.add(en);
			}
			//last entry has no following tick
			StaggerLegendEntry en = new StaggerLegendEntry(
						null, swatchStyle, vis, ticks.get(last), 
						swatchElement, aesthetics, textLabeler,
						element.spec.symbolStyle, symbolElement, this.swatchBoxStyle,
						this.isHorizontalFlow, null);
			legendEntries.add(en);
		}else{
			for (int i=last; i > 0; i--){
				StaggerLegendEntry en = new StaggerLegendEntry(
							null, swatchStyle, vis, ticks.get(i), 
							swatchElement, aesthetics, textLabeler,
							element.spec.symbolStyle, symbolElement, this.swatchBoxStyle,
							this.isHorizontalFlow, ticks.get(i-1));
				legendEntries.add(en);
			}
			//last entry has no following tick
			StaggerLegendEntry en = new StaggerLegendEntry(
						null, swatchStyle, vis, ticks.get(0), 
						swatchElement, aesthetics, textLabeler,
						element.spec.symbolStyle, symbolElement, this.swatchBoxStyle,
						this.isHorizontalFlow, null);
			legendEntries.add(en);
		}
	}
	
	/**
	 * With a category filter, ticks follow the filter's order, matched by exact double equality on
	 * the first matching tick. Categories 2,0 over ticks 0,1,2 give ticks 2 then 0. Unmatched
	 * categories are dropped, and duplicate categories repeat a tick.
	 */
	List<Tick> getModifiedScaleTicks(Scale s) {
		List<Tick> ticks =  local ? 
				s.getTicksForData() :
				s.getTicks();
		if (categories != null) {
			List<Tick> modTicks = new ArrayList<Tick>();
			for (Number number : categories) for (Tick tick : ticks) if (tick.value == number.doubleValue()) {
				modTicks.add(tick);
				break;
			}
			return modTicks;
		} else 
			return ticks;
	}

	boolean isForwardTickOrder() {
		Aesthetic aes = aesthetics[0];
		// Stacked categorical scales flip to reverse under vertical flow, unless the coordinates
		// are polar or transposed with exactly one scale.
		boolean categorical = aes.valueProvider.isCategorical();
				if (categorical) {
					Coordinates coordinates = aes.element.grammar.coordinates;
					boolean stacked = coordinates.containsStacking();
					boolean horizontal = !this.isHorizontalFlow;
					//wedge and clock styles are reverse stacked
					boolean pie = coordinates.containsPolar() || coordinates.containsTranspose();
					boolean clock = pie && coordinates.scales.length == 1;
					
					horizontal = horizontal && !clock;
					if (stacked && horizontal)
						categorical = !categorical;
				}
		// With a layout spec, horizontal flow is always forward unless reverse is set. For
		// example, categorical, vertical flow, stacked cartesian and no reverse flip to false, so
		// ticks run backwards.
		if (!(getLayoutSpec() == null)) {
			boolean returnForward = isHorizontalFlow || categorical; 
			// check first if reversal is needed
			returnForward = (getLayoutSpec().reverse != null && getLayoutSpec().reverse.booleanValue()) ? !returnForward : returnForward;
			return returnForward;
		} else 
			return categorical;
	}

	
	
	private ContentLayoutSpec getLayoutSpec() {
		return layoutSpec;
	}

	@Override
	public void setLayoutMethod() {
		// The spec-built layout is kept only when it sets columns or rows; otherwise it is
		// replaced by a default for the flow direction.
		OldContentLayout layout = OldContentLayoutFactory.makeLayout(getLayoutSpec());
		if (getLayoutSpec() != null && ((getLayoutSpec().columns != null) || (getLayoutSpec().rows != null))) {
			// keep the layout built from the spec
		} else if (isHorizontalFlow){
			// Horizontal flow uses a 1x1 auto grid; stagger legends also fit height, and fit width
			// when the text has a valign.
			layout = new OldAutoGridLayout(OldFlow.horizontal, 1, 1);
			if (isStaggered()){ 
				layout.setAdjustHeight(true);
				layout.setAdjustWidth(this.textStyle != null && this.textStyle.valign != null);
			}
		} else {
			// Vertical flow stacks entries and fits width; a text valign turns height fitting off.
			layout = new OldFlowLayout(OldFlow.vertical);
			layout.setAdjustWidth(true);
			if (this.textStyle != null && this.textStyle.valign != null)
				layout.setAdjustHeight(false);
		}

		setLayout(layout);
	}

	@Override
	protected void addContent() {
		setMinimumSize(new Dim(0,0));
		setResizeToFit(true);

		Dim s = this.getPreferredSize();
		Rect rect = new Rect(0,0, s.width, s.height);
		//now figure the size to use for the legend entries
		double width = 0;
		double height = 0;
		double totalArea = rect.width * rect.height; //area over which to layout, just remember
		double currentArea = 0.0;
		Dim offset = new Dim(0,0);
		// Every entry is set up against the full preferred extent, while the widest and tallest
		// preferred sizes are tracked.
		for (LegendEntry entry : legendEntries) {
			entry.setUp(rect.getExtent());
			width = Math.max(entry.getPreferredSize().width, width);
			height = Math.max(entry.getPreferredSize().height, height);
			this.add(entry);
			// The first entry, added while the accumulated area is still zero, supplies the swatch
			// offset that later entries copy, so their swatches line up.
			if (currentArea > 0) {
				entry.setSwatchOffset(offset);
			} else {
				offset = entry.swatchOffset;
			}
			currentArea += entry.getPreferredSize().width * entry.getPreferredSize().height;
			// Entries stop being added once their total area exceeds twice the available area. For
			// a 100x50 area (5000) with 40x20 entries (800), the 13th entry reaches 10400 and ends
			// the loop.
			if (currentArea > (totalArea * 2.0)) {
				break;
			}
		} 
		
		// Every entry gets the same cell size, including entries skipped by the area cutoff.
		Dim alignSize = new Dim(width, height);
		for (LegendEntry entry : legendEntries) 
			entry.setAlignBounds(alignSize);
	}
 	
	/**
	 * Draws nothing on its own; shapes come from getShapes and layoutShape.
	 */
	@Override
	public void createShapesInScene(JSONArray scene, String path, Rect bounds) {
	}

 	
	@Override
	protected JSONArray layoutShape(Point pos, JSONArray scene, String parent, String path, MutableInt nextPath) {
		JSONArray output = super.layoutShape(pos, scene, parent, path, nextPath);
		Rect bounds = getBounds();
		if (output != null && bounds != null) {
			Insets padding = Insets.NONE;
			if (this.swatchStyle != null)
				padding = Insets.makeForStylePadding(this.swatchStyle.padding, bounds.getExtent(), bounds.getExtent());
			Rect rect = padding.expandRect(new Rect(0, 0, this.swatchSize.width, this.swatchSize.height));
			// The current output count goes into the path, so the ellipsis id differs from the
			// entry ids.
			int size = BasicFactory.size(output);
			createEllipsis(this, output, "legendEntry", path+nextPath.value+"LE"+size, rect);
		}
		return output;
	}
	
	/**
	 * Returns the live list, which is null when no entries were built.
	 */
	public ArrayList<LegendEntry> getEntries(){
		return legendEntries;
	}
}
