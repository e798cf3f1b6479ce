/*
 * Turns the hit-detectable items of a scene tree into image map AreaShapes. createShapes runs hit
 * detection through an AreaShapeHitDetectionFilter built from the constructor's type arrays and
 * decorates every hit item. It then converts each item and its hit children into AreaShapes,
 * sorted into faceted, axis and other groups. The static getMainType and getSubType map scene type
 * strings to the enums and are also used by the filter.
 */
package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.HitDetection;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.ui.awt.AreaShape;
import com.ibm.vis.ui.awt.RaveMainType;
import com.ibm.vis.ui.awt.RaveSubType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds image map {@link AreaShape}s from the hit-detectable items of a scene tree.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ImageMap
{
    
    private final Vis vis;
    /**
     * Passed unchanged to the filter on every createShapes call. A null or empty types array
     * admits all main types, and subTypes is only consulted when types is non-empty.
     */
    private final RaveMainType[] types;
    private final RaveSubType[] subTypes;
    
    public ImageMap(Vis vis, RaveMainType[] types, RaveSubType[] subTypes)
    {
        this.vis = vis;
        this.types = types;
        this.subTypes = subTypes;
    }
    
    /**
     * create {@link AreaShape}s that are scoped by {@link RaveMainType} and {@link RaveSubType} as
     * specified in the given arrays from constructor
     * @param sceneTree the scene tree to collect the shapes from
     * @return list of ordered shapes: faceted first, then axis, then all others
     */
    public List<AreaShape> createShapes(SceneTree sceneTree)
    {
        HitDetection hitDetection = new HitDetection(vis, sceneTree);
        SceneItem[] hitItems = hitDetection.getFilteredItems(new AreaShapeHitDetectionFilter(types, subTypes));

        // All items are decorated in a first pass, before any AreaShape is built from them.
        for (SceneItem item : hitItems)
        {
            SceneItemImpl hitItemImpl = (SceneItemImpl) item;
            hitItemImpl.decorateItem(this.vis, 0, 0);
        }
        List<AreaShape> facetedAreaShapes = new ArrayList<AreaShape>();
        List<AreaShape> axisAreaShapes = new ArrayList<AreaShape>();
        List<AreaShape> otherAreaShapes = new ArrayList<AreaShape>();
        for (SceneItem hitItem : hitItems) {
            final SceneItemImpl item = (SceneItemImpl) hitItem;
            addAreaShape(item, axisAreaShapes, facetedAreaShapes, otherAreaShapes);
            // Hit children do not go through the filter; only the id and shape checks in
            // addAreaShape apply to them.
            if(item.getHitChildren() != null){
                SceneItem[] children = item.getHitChildren();
                for(SceneItem child : children){
                    addAreaShape((SceneItemImpl) child, axisAreaShapes, facetedAreaShapes, otherAreaShapes);
                }
            }
        }
        // The groups are concatenated as faceted, then axis, then other, and each group keeps the
        // order in which items and their children were visited.
        List<AreaShape> orderedAreaShapes = new ArrayList<AreaShape>();
        orderedAreaShapes.addAll(facetedAreaShapes);
        orderedAreaShapes.addAll(axisAreaShapes);
        orderedAreaShapes.addAll(otherAreaShapes);
        return orderedAreaShapes;
    }
    
    private static void addAreaShape(SceneItemImpl item, 
                                    List<AreaShape> axisAreaShapes, 
                                    List<AreaShape> facetAreaShapes,
                                    List<AreaShape> otherAreaShapes) {
        String id = item.getID();
        // An item with no id yields no shape, since the id is needed below to choose its group.
        if (id == null) {
            return;
        }
        // Skip areas are not interactive
        Shape shape = (Shape) item.getSceneNode().getShape();
        if (shape == null || shape instanceof Schema) {
            return;
        }
        AreaShape areaShape = new AreaShape(item, 
                                getMainType(item.getType()),
                                getSubType(item.subType()),
                                getTargetType(item.dimensionIndex() ));
        // Faceted is tested first, so an id that is both faceted and an axis goes to the faceted
        // group.
        if (SceneIdUtil.isFaceted(id)) {
            facetAreaShapes.add(areaShape);
        } else if(SceneIdUtil.isAxisID(id)){
            axisAreaShapes.add(areaShape);
        } else {
            otherAreaShapes.add(areaShape);
        }
    }

    /**
     * Returns null for null and for any string other than the four listed; the filter rejects hit
     * items whose type maps to null.
     */
    public static RaveMainType getMainType(String raveType) {
        if (raveType == null) {
            return null;
        }
        if ("element".equals(raveType)) {
            return RaveMainType.ELEMENT;
        } else if ("legend".equals(raveType)) {
            return RaveMainType.LEGEND;
        } else if ("axis".equals(raveType)) {
            return RaveMainType.AXIS;
        } else if (raveType.equals("title")) {
            return RaveMainType.TITLE;
        }
        return null;
    }

    /**
     * Null and unrecognised strings both map to NONE, never to null.
     */
    public static RaveSubType getSubType(String subType) {
        if (subType == null) {
            return RaveSubType.NONE;
        }
        if ("main".equals(subType)) {
            // Main axis per dimension
            return RaveSubType.MAIN;
        } else if ("label".equals(subType)) {
            // There are potentially multiple labels, but we take them all
            return RaveSubType.LABEL;
        } else if ("title".equals(subType)) {
            return RaveSubType.TITLE;
        } else if ("mark".equals(subType)) {
            return RaveSubType.MARK;
        } else if ("minorMark".equals(subType)) {
            return RaveSubType.MINORMARK;
        } else if ("line".equals(subType)) {
            return RaveSubType.LINE;
        } else if ("gridLine".equals(subType)) {
            return RaveSubType.GRIDLINE;
        } else if ("swatch".equals(subType)) {
            return RaveSubType.SWATCH;
        }
        // Note the legend item content is not supported
        return RaveSubType.NONE;
    }

    /**
     * Dimension 0 maps to YAXIS and 1 to XAXIS, null maps to NONE, and any other index leaves the
     * result null.
     */
    private static RaveSubType getTargetType(Integer dimensionIdx) {
        RaveSubType target = null;
        if (dimensionIdx == null) {
            target =  RaveSubType.NONE;
        } else if (dimensionIdx.intValue() == 0) {
            target = RaveSubType.YAXIS;
        } else if (dimensionIdx.intValue() == 1) {
            target = RaveSubType.XAXIS;
        }
        return target;
    }

}
