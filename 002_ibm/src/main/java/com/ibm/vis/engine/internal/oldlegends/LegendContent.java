/*
 * Abstract base for legend pieces that draw themselves as scene JSON inside an old-style content
 * frame. A subclass supplies getShapes for a given extent. layoutShapes walks a list of children,
 * and each child's layoutShape wraps its shapes in a group, gives the group an id made from
 * id_base plus a shared counter, and shifts it by the container's top-left plus the child's own
 * bounds offset. createEllipsis adds one ellipsis label group at a frame's continued area.
 */
package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneUtil;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.StyleSpec;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class LegendContent extends OldContentFrame {
    /**
     * Label producer for text, set by subclasses; createEllipsis does nothing while it is null.
     */
    protected LabelProducer textLabeler;
    protected Vis vis;

    /**
     * Style and outer bounds go to the frame first; the Bounds is built from the vis context's log
     * context, so vis must not be null.
     */
    public LegendContent(BoundsSpec outerBounds, StyleSpec parentStyle, Vis vis) {
        this.setStyle(parentStyle);
        this.setOuterBounds(new Bounds(outerBounds, vis.getVisContext().logContext));
        this.vis = vis;
    }

    /**
     * Returns this entry's shapes drawn from the origin within the given extent; id is the shared
     * counter, whose current value a subclass may use in ids.
     */
    public abstract JSONArray getShapes(Dim bounds, String id_base, MutableInt id);

    protected JSONArray layoutShapes(Rect bounds, ArrayList<? extends LegendContent> children, String type, String id_base) {
        JSONArray array = BasicFactory.createJSONArray();
        // One counter serves all children and goes up after each one, so groups get ids id_base+0,
        // id_base+1 and so on in list order, and a child that adds nothing still uses up a number.
        MutableInt id = new MutableInt();
        for (LegendContent legend : children) {
            legend.layoutShape(bounds.getTopLeft(), array, type, id_base, id);
            id.value++;
        }
        return array;
    }

    protected JSONArray layoutShape(Point translation, JSONArray array, String type, String id_base, MutableInt id) {
        Rect outerBounds = getBounds();
        // Null bounds means the layout gave this entry no space, so nothing is added and null is
        // returned.
        if (outerBounds != null) {
            // Example: translation (10,5) and bounds at (3,4) place the group at (13,9).
            Point translated = new Point(translation.x + outerBounds.x, translation.y + outerBounds.y);
            Dim extent = outerBounds.getExtent();
            JSONArray shapes = getShapes(extent, id_base, id);
            JSONObject group = SceneUtil.createGroup(type, shapes);
            BasicFactory.put(group, "id", id_base + id.value);
            translated.translate(group);
            BasicFactory.add(array, group);
            return shapes;
        }
        return null;
    }

    protected void createEllipsis(OldContentFrame frame, JSONArray array, String type, String id_base, Rect bounds) {
        Rect bounds2;
        // Returns early when there is no frame, its continued area has no extent, there is no
        // labeler, no label could be made, or the frame has no bounds.
        if (frame == null)
            return;
        bounds2 = frame.getContinuedArea();
        if (!bounds2.hasExtent() || textLabeler == null)
            return;
        // These assignments change the shared labeler, so later labels made with it keep this
        // alignment.
        textLabeler.align = "middle";
        textLabeler.valign = "start";
        // The ellipsis box is at least the given bounds and at least the ellipsis glyph plus
        // padding; for example, bounds 4 wide, ellipsis size 9 and horizontal padding 2 give a
        // width of max(4, 11) = 11.
        double ellipsisWidth = Math.max(bounds.width, textLabeler.font.getEllipsisSize() + textLabeler.padding.getHorizontal());
        double ellipsisHeight = Math.max(bounds.height, textLabeler.font.getHeight() + textLabeler.padding.getVertical());
        Text text = textLabeler.makeSimpleLabel(Font.ELLIPSIS, new Rect(0, 0, ellipsisWidth, ellipsisHeight));
        // check frame bounds for null, and only add it if set
        if (text == null || frame.getBounds() == null)
            return;
        text.setID(id_base + "T");
        JSONArray item = BasicFactory.createJSONArray();
        BasicFactory.add(item, text.toJSON());
        JSONObject group = SceneUtil.createGroup(type, item);
        BasicFactory.put(group, "id", id_base);
        // The group sits at the continued area's origin, not at the bounds passed in.
        new Point(bounds2.x, bounds2.y).translate(group);
        BasicFactory.add(array, group);
    }
    
}
