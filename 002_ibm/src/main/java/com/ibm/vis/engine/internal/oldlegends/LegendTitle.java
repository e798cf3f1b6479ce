/*
 * Legend title entry: it renders an array of title values as one label over a transparent
 * rectangle, sized to the label unless the spec gives explicit bounds. At construction it builds
 * its labeler from the parent style, adding default padding for horizontal flow and a temporary
 * bold font when none is set. During layout it stretches across the parent's occupied extent in
 * the cross direction, draws itself through the base class, and then asks for an ellipsis at the
 * parent's continued area.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.PaddingSpec;
import com.ibm.vis.spec.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class LegendTitle extends LegendContent {
	private final Object title[];
	/**
	 * Background rectangle style; the transparent fill set in the constructor lets the title take
	 * up space without a visible box.
	 */
	private final StyleSpec frameStyle = new StyleSpec();
	private final boolean isHorizontalFlow;

	public LegendTitle(BoundsSpec outerBounds, StyleSpec parentStyle,
			Vis vis, Object[] title, boolean isHorizontalFlow) {
		super(outerBounds, parentStyle, vis);
		frameStyle.fill = "transparent";
		this.title = title;
		this.isHorizontalFlow = isHorizontalFlow;

        // style is the caller's own object whenever parentStyle is not null, so the padding
        // written below changes that object.
        StyleSpec style = parentStyle;
        if (style == null) 
            style = new StyleSpec();
        // start is passed only when the style gives no vertical alignment; otherwise null is
        // passed.
        String verticalAlignment = style.valign == null ? "start" : null;
        
		// Default padding applies only in horizontal flow and only if the style has none: 1 left
		// and right, 4 top, 2 bottom.
		if (style.padding == null && isHorizontalFlow) {
		    PaddingSpec pad = new PaddingSpec();
		    pad.left = 1.0;
		    pad.right = 1.0;
		    pad.top = 4.0;
		    pad.bottom = 2.0;
			style.padding = pad;
		}

		// A bold font is set just long enough to build the labeler and then removed again, leaving
		// the style with no font.
		if (style.font == null) {
	        style.font = new FontSpec();
	        style.font.weight = "bold";
	        this.textLabeler = LabelProducer.makeSimpleInside(vis,
			    style, null, null, verticalAlignment);
            style.font = null;
		} else {
		    this.textLabeler = LabelProducer.makeSimpleInside(vis,
				    style, null, null, verticalAlignment);
		}
	}

	@Override
	public JSONArray getShapes(Dim bounds, String id_base, MutableInt id) {
		// The background gets idText + "-Back" and the label idText + "T", where idText is id_base
		// plus the counter's current value.
		String idText = id_base + id.value;
		JSONArray array = BasicFactory.createJSONArray();
		Shape shape = ItemBuilder.makeRectangle(0, 0, bounds.getWidth(),
				bounds.getHeight(), frameStyle);
		Text text = textLabeler.makeLabel(title, shape);
		// With no label, neither the label nor the background is added, so the array stays empty.
		if (text != null) {
			shape.setID(idText + "-Back");
			text.setID(idText + "T");
			BasicFactory.add(array, shape.toJSON());
			BasicFactory.add(array, text.toJSON());
		}
		return array;
	}

	@Override
	public Dim calculateExtent(Dim providedExtent) {
		// Without defined outer bounds the extent is the label's size, adjusted for alignment and
		// capped by the provided extent; for example, a 120x14 label within 100x50 gives 100x14,
		// and no label gives 0x0.
		Rect myBounds = getBoundsRect(providedExtent);
		if (myBounds == null) {
			Text text = textLabeler.makeLabel(title, new Rect(0, 0,
					providedExtent.getWidth(), providedExtent.getHeight()));
			double width = 0, height = 0;
			if (text != null) {
				Dim extent = textLabeler
						.getExtentAdjustedForAlignment(new Dim(text.getWidth(),
								text.getHeight()));
				width = extent.getWidth();
				height = extent.getHeight();
			}
			width = Math.min(providedExtent.getWidth(), width);
			height = Math.min(providedExtent.getHeight(), height);
			return new Dim(width, height);
		} else {
			return myBounds.getExtent();
		}
	}

	@Override
    protected JSONArray layoutShape(Point translation, JSONArray array,
            String type, String id_base, MutableInt id) {
        // A parent frame is required: it supplies the occupied extent for sizing and the continued
        // area for the ellipsis.
        OldContentFrame parent = (OldContentFrame) getParent();
        Rect bounds1 = getBounds();

        if (bounds1 != null) {
            // The bounds object itself is changed: in horizontal flow the title takes the parent's
            // full occupied height, otherwise its full occupied width.
            Dim allocatedSpace = parent.determineOccupiedExtent(null);

            if (isHorizontalFlow) {
                bounds1.height = allocatedSpace.height;
            } else {
                bounds1.width = allocatedSpace.width;
            }
        }

        JSONArray shapes = super.layoutShape(translation, array, type, id_base, id);
        // The parent's continued area sets both where the ellipsis goes and its minimum size;
        // createEllipsis returns early when that area has no extent.
        createEllipsis(parent, array, type, id_base, (parent.getContinuedArea()).getBounds());

        return shapes;
    }

	@Override
	protected void addContent() {
		return;
	}

	@Override
	public void createShapesInScene(JSONArray legendShapes,
			String legendDrawnType, Rect boundsOfLegend) {
		return;
	}

}
