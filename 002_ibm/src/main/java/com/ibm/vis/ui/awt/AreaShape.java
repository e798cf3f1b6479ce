package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.SceneItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class associates two properties with a scene tree <code>SceneItem</code>
 * representing the associated <code>AreaShape</code>. The <code>type
 * </code> and <code>subType</code> reference an area shape label and <code>target</code>
 * is defined for axis that interact with each other when selected.
 * @deprecated Replaced by {@link com.ibm.vis.ui.awt.internal.ImageMap#createShapes(com.ibm.vis.scenetree.provisional.SceneTree)}
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class AreaShape {

    private final SceneItem sceneItem;
    private final RaveMainType type;
    private final RaveSubType subType;
    private final RaveSubType target;
    private final Point[] pointsArray;
    private final List<Point> pointsList;
    
    /**
     * An area shape in the scene tree.
     * @param sceneItem <code>SceneItem</code> corresponding to the shape
     * @param type the <code>RaveMainType</code> of the shape
     * @param subType the <code>RaveSubType</code> which identifies the area shape
     *        label
     * @param target identifies axis that should interact with each other when 
     *        selected. Can be XAXIS, YAXIS, or NONE. The target is associated
     *        with its mainType and subType axis label.
     */
    public AreaShape(SceneItem sceneItem, RaveMainType type,
            RaveSubType subType, RaveSubType target) {
        // Asserts run only with assertions enabled; otherwise null arguments are kept as passed.
        assert sceneItem != null;
        assert type != null;
        assert subType != null;
        // Null is not among the allowed targets, so a null target fails this assert.
        assert (RaveSubType.XAXIS.equals(target) || RaveSubType.YAXIS
                .equals(target) || RaveSubType.NONE.equals(target));

        this.sceneItem = sceneItem;
        this.type = type;
        this.subType = subType;
        this.target = target;
        // The array is stored as returned; getPointsArray hands out that same array.
        this.pointsArray = sceneItem.getHitOutlinePoints();
        // The list is filled once, so changes to the array after construction do not reach it.
        pointsList = new ArrayList<Point>();
        for(int index = 0; index < pointsArray.length; index++){
            pointsList.add(pointsArray[index]);
        }
    }

    public RaveMainType getType() {
        return type;
    }

    public RaveSubType getSubType() {
        return subType;
    }

    public RaveSubType getTarget() {
        return target;
    }

    /**
     * Get the outline points of image map item, which are in pixels relative to component
     * in which Vis is rendered
     * @return array of points, pixel coordinates relative to component in which Vis is rendered
     * @see #getPoints()
     */
    public Point[] getPointsArray() {
        return pointsArray;
    }

    /**
     * Get the outline points of image map item, which are in pixels relative to component
     * in which Vis is rendered
     * @return list of points, pixel coordinates relative to component in which Vis is rendered
     */
    public List<Point> getPoints() {
        return pointsList;
    }

    
    public int getDataIndex() {
        // A missing data index becomes -1.
        Number index = sceneItem.getDataIndex();
        return index == null ? -1 : index.intValue();
    }

    public String[] getCoordinateFields() {
        return sceneItem.coordinateFields();
    }

    public int[]  getRows() {
        return sceneItem.getRows();
    }
    
    public int[]  getOriginalRows() {
        return sceneItem.getOriginalRows();
    }

}
