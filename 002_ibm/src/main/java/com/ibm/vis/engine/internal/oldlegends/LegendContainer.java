/*
 * Wraps one legend and an optional title in a single frame laid out along the legend's flow
 * direction. The constructor resolves the flow, and addItems then chooses the aesthetics: spec
 * references first, otherwise the ones passed in. It adds a title from the spec or from the first
 * aesthetic's label, then a Legend. addContent puts every item into one OldContentFrame and
 * shrinks the title to fit next to the measured legend. calculateExtent defaults the cross-axis
 * size to a fifth of the parent, and createShapesInScene wraps the shapes in a "legend" scene
 * node.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.ContentLayoutSpec;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayout;
import com.ibm.vis.engine.internal.oldlegendlayout.OldContentLayoutFactory;
import com.ibm.vis.engine.internal.oldlegendlayout.OldFlow;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.spec.AestheticReferenceSpec;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LegendContainer extends LegendContent {
	/**
	 * The title, when present, comes before the legend; hasContents checks this list.
	 */
	final ArrayList<LegendContent> content;
	/**
	 * Sets the default cross-axis share of the parent and the smallest share the title may take.
	 */
	private final static double DEFAULT_LEGEND_SIZE_MODIFIER = 0.2;
	
	private final boolean isHorizontalFlow;
	private Legend legend;
	/**
	 * Contents of the grid layout for this legend container
	 */
	private ContentLayoutSpec layoutSpec;
	private LegendTitle legendTitle;

	public LegendContainer(BoundsSpec bounds, StyleSpec style, Vis vis, LegendSpec legendSpec, Aesthetic[] lefts, OldFlow defaultFlow) {
		super(bounds, style, vis);
		if (legendSpec.orientation != null )
			this.isHorizontalFlow = OldFlow.valueOf(legendSpec.orientation) == OldFlow.horizontal;
		else
			this.isHorizontalFlow = defaultFlow == OldFlow.horizontal;

		layoutSpec = new ContentLayoutSpec();
		// Only the flow is set, so the frame layout gets no rows or columns.
		layoutSpec.flow = (isHorizontalFlow) ? OldFlow.horizontal.toString() : OldFlow.vertical.toString();
		content = new ArrayList<LegendContent>();
		this.addItems(vis, legendSpec, lefts);
	}

	/**
	 * Returns with the content left empty when neither the spec nor the caller supplies
	 * aesthetics; if the spec's references are all ignored, the passed aesthetics are used
	 * instead.
	 */
	private void addItems(Vis vis, LegendSpec legendSpec, Aesthetic[] aesthetics) {
		Object[] titleArray = legendSpec.title;
		
		Aesthetic[] specAesthetics = (getAestheticsFromSpec(vis, legendSpec.aesthetics) );
		
		// fall back to the given aesthetics when the spec names none
		if ( (specAesthetics == null) || (specAesthetics.length == 0) ) {
			if (aesthetics == null || aesthetics.length == 0)
				return;
		} else
			aesthetics = specAesthetics;
		
		// An empty title array adds no title; only a null array falls back to the first
		// aesthetic's label.
		if (titleArray!= null){
			if (titleArray.length > 0) {
				this.legendTitle = new LegendTitle(null, legendSpec.titleStyle, vis, titleArray, isHorizontalFlow);
				content.add(this.legendTitle);
			}
		} else if (aesthetics[0] != null) { // fallback to an aesthetics based title
				String title = aesthetics[0].valueProvider.getLabel();
				this.legendTitle = new LegendTitle(null, legendSpec.titleStyle, vis, new Object[]{title}, isHorizontalFlow);
				content.add(this.legendTitle);
		}

		// The spec is always non-null here, so this legend is never built in the spec-less local
		// mode.
		this.legend = new Legend(null, this.getStyle(), vis, aesthetics, legendSpec, isHorizontalFlow);
		content.add(legend);
	}

	private Aesthetic[] getAestheticsFromSpec(Vis vis,
			AestheticReferenceSpec[] aesSpec) {
		if (aesSpec == null)
			return null;
		ArrayList<Aesthetic> aesArray = new ArrayList<Aesthetic>();
		for (int i = 0; i < aesSpec.length; i++) {
			// Each reference is resolved by id through the vis.
			Aesthetic aes = (Aesthetic) vis.getByID(aesSpec[i].aesthetic.$ref);
			if (!ignoreAesthetic(aes))
				aesArray.add(aes);
		}
		return aesArray.toArray(new Aesthetic[aesArray.size()]);
	}

 	
	@Override
	public JSONArray getShapes(Dim size, String path, MutableInt nextPathId) {
		// Content is laid out inside the padded bounds, with paths prefixed by path plus "LC".
		return layoutShapes(getPaddedBounds(new Rect(0,0,size.width, size.height)), content, "legendContent", path+"LC");
	}

 	
	/**
	 * Does this contain legend items
	 * @return true if there is at least one content item
	 */
	public boolean hasContents(){
		return content.size() > 0;
	}
	
	private boolean ignoreAesthetic(Aesthetic aes) {
		// An aesthetic is dropped only when its scale is local and some grammar of the vis is a
		// facet chart.
		if (aes.scale.localScale && vis != null) {
			Grammar[] grammar = vis.getGrammar();
			for(Grammar grammarItem : grammar){
				if(grammarItem.isFacetChart()){
					return true;
				}
			}
			return false;
		} else 
			return false;
	}

	@Override
	protected void addContent() {
		Dim s = this.getPreferredSize();
		Rect rect = new Rect(0,0, s.width, s.height);

		rect = this.getPaddedBounds(rect);
		OldContentLayout layout = OldContentLayoutFactory.makeLayout(getLayoutSpec());
		OldContentFrame frame = new OldContentFrame();
		frame.setPreferredSize(rect.getExtent());
		frame.setLayout(layout);
		frame.setResizeToFit(true);
		this.add(frame);
		for (LegendContent item : this.content) {
			// Each item is set up against the padded extent before it joins the frame.
			item.setUp(rect.getExtent());
			frame.add(item);
		}
		// Runs after every item is set up, because it measures the legend.
		resizeLegendTitle(rect);
	}

	private ContentLayoutSpec getLayoutSpec() {
		return layoutSpec;
	}

	private void resizeLegendTitle(Rect rect) {
		if (this.legendTitle == null || this.legend == null) {
			return;
		}
		// The legend is laid out at its preferred size only to read its bounds, and the layout is
		// then reset.
		legend.layoutWithBounds(new Rect(0,0,legend.getPreferredSize().width, legend.getPreferredSize().height));
		Rect b = legend.getBounds();
		legend.resetLayout();
		Dim s = new Dim(0,0);
		Dim psize = this.legendTitle.getPreferredSize();
		if (isHorizontalFlow){
			s.height = psize.height;
			// For example, a width of 400 with a legend 350 wide gives max(50, 80) = 80. This is
			// raised to at least the ellipsis width and capped at the title's preferred width.
			s.width = Math.max(rect.width - b.width, rect.width*DEFAULT_LEGEND_SIZE_MODIFIER);
			s.width = Math.max(this.legendTitle.textLabeler.font.getEllipsisSize(), s.width);
			s.width = Math.min(psize.width, s.width);
		} else {
			// Vertical flow applies the same rule to heights, with the font height as the floor.
			s.height = Math.max(rect.height - b.height, rect.height*DEFAULT_LEGEND_SIZE_MODIFIER);
			s.width = psize.width;
			s.height = Math.max(this.legendTitle.textLabeler.font.getHeight(), s.height);
			s.height = Math.min(psize.height, s.height);
		}
		legendTitle.setPreferredSize(s);
	}
	
	/**
	 * Modify default legend size based on flow
	 */
	
	@Override
	public Dim calculateExtent(Dim parentSize){
		// Applies only without positional bounds and with no explicit cross-axis size. It changes
		// the passed Dim in place, so horizontal flow with a 600x400 parent makes the height 80
		// before the superclass call. The result is then clamped to the changed parent size.
		if (!isDefinedPositionalBounds()){
			Bounds b = this.getOuterBounds();
			Object width = b.getValue("width");
			Object height = b.getValue("height");
			if (isHorizontalFlow){
				if (height == null)
					parentSize.height = parentSize.height*DEFAULT_LEGEND_SIZE_MODIFIER;
			}
			else if (width == null)
				parentSize.width = parentSize.width*DEFAULT_LEGEND_SIZE_MODIFIER;
		}
		Dim s = super.calculateExtent(parentSize);
		s.width = Math.min(parentSize.width, s.width);
		s.height = Math.min(parentSize.height, s.height);
		return s;
	}
 	
	@Override
	public void createShapesInScene(JSONArray scene, String path, Rect bounds) {
		// Uses the translated bounds when none are passed, and emits nothing when both are null.
		Rect b =(bounds == null) ? getTranslatedBounds() : bounds;
		if (b == null)
			return;
		Point pos = b.getTopLeft();
		MutableInt nextPath = new MutableInt();
		JSONArray children = getShapes(b.getExtent() ,path, nextPath);
		JSONObject child = BasicFactory.createJSONObject();
		BasicFactory.put(child, "type", "legend");
		BasicFactory.put(child, "children", children);
		// The style translation moves pos after the shapes are built; pos then offsets the whole
		// legend node.
		translateByStyle(pos, getPaddedBounds(b).getExtent() );
		pos.translate(child);
		BasicFactory.add(scene, child);
		
		
	}
}
