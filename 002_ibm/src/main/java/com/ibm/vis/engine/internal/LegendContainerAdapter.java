/*
 * Wraps a legend container as a content frame, so the frame draws the background and the container
 * draws the legend inside it. The constructor names the frame "L" plus the index and builds the
 * container with a copy of the alignment whose fill and outline are transparent. Layout runs in a
 * fixed order: the frame lays itself out, then the container gets bounds at the origin sized to
 * the frame, is set up with the vis extent, and is laid out. Content is the frame's shapes
 * followed by the container's shapes under the same "L" id.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.oldlegendlayout.OldFlow;
import com.ibm.vis.engine.internal.oldlegends.LegendContainer;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.List;

/**
 * Content Frame that renders a LegendContainer
 */
public class LegendContainerAdapter extends ContentFrame {

	private final LegendContainer container;	

	private final OldFlow flow;
	private final int index;
	private final Vis vis;

	public LegendContainerAdapter(Bounds specifiedBounds, BoundsSpec containerBoundsSpec, StyleSpec specifiedStyle, Vis vis,
			LegendSpec specifiedLegend, List<Aesthetic> categoryAestheticMap, OldFlow flow, final int index) {

		this.setSpecifiedBounds(specifiedBounds);
		this.setStyle(specifiedStyle);
		// Index 3 gives the id "L3"; createContent passes the same string to the container, so
		// frame and legend shapes share one prefix.
		this.setId("L" + String.valueOf(index));
		this.setBackgroundIdSuffixes("-backoutline", "-back");
		this.setRequiresBackgroundShape(true);
		this.flow = flow;
		this.index = index;
		this.vis = vis;
		// With no style given, the container gets a null style; otherwise only align and valign
		// carry over from the given style.
		StyleSpec containerStyle = null;
		if (specifiedStyle != null) {
			containerStyle = new StyleSpec();
			containerStyle.align = specifiedStyle.align;
			containerStyle.valign = specifiedStyle.valign;
			// say the background of the container is transparent and leave the fill to ContentFrame to draw
			containerStyle.fill = "transparent"; 
			containerStyle.outline = "transparent";
		}
		// A null category map passes null aesthetics to the container rather than an empty array.
		Aesthetic[] aesthetics = null;
		if (categoryAestheticMap != null) {
			aesthetics = categoryAestheticMap.toArray(new Aesthetic[categoryAestheticMap.size()]);
		}
		container = new LegendContainer(containerBoundsSpec, containerStyle, vis, specifiedLegend, aesthetics, flow);
	}

	@Override
	protected Size getContentPreferredSize() {
		// The result of this call is not used; the preferred size comes only from the flow.
		container.getPreferredSize();

		// Horizontal flow prefers 400 by 60; any other flow value, null included, takes the
		// vertical 100 by 400.
		if (flow == OldFlow.horizontal) {
			return Size.makeFixed(400.0, 60.0);
		}
		else { // flow == vertical
			return Size.makeFixed(100.0, 400.0);
		}
	}

	@Override
	protected Size getContentMinimumSize() {
		return Size.ZERO;
	}

	@Override
	protected Size getContentMaximumSize() {
		return Size.UNLIMITED;
	}

	@Override
	public void layoutWithBounds(final Rect frame, final Dim bgThickness, final Dim frameMbp) {
		super.layoutWithBounds(frame, bgThickness, frameMbp);

		// A 300 by 50 frame gives container bounds of left 0, top 0, width 300, height 50.
		final BoundsSpec containerBounds = new BoundsSpec();
		containerBounds.left = 0;
		containerBounds.top = 0;
		containerBounds.width = frame.width;
		containerBounds.height = frame.height;

		container.setOuterBounds(new Bounds(containerBounds, vis.getLogger()));
		container.setUp(vis.getExtent());

		container.layoutWithBounds(frame.getExtent().makeRect());
	}


	public final LegendContainer getContainer() {
		return container;
	}
	
	@Override
	protected JSONArray createContent() {
		// The frame's own content comes first, and the legend shapes are appended to the same
		// array.
		JSONArray res = super.createContent();
		container.createShapesInScene(res, "L" + String.valueOf(index), getExtent().makeRect());

		return res;
	}

}
