package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Rect;

/**
 * This shape class represents a straight line section, possibly with arrow ends.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ShapeLine extends PolyShape
{

    public static ShapeLine make(double x0, double y0, double x1, double y1)
    {
        return new ShapeLine(new double[] {x0, x1}, new double[] {y0, y1}, false);
    }
    
    /**
     * Create a ShapeLine.
     * @param x the x-coords, should only have two elements.
     * @param y the y-coords, should only have two elements.
     */
    public ShapeLine(double[] x, double[] y, boolean closed)
    {
        super(x, y, closed);
        // The getters and bounds index only [0] and [1], so exactly two points are expected.
        assert x.length == 2 && y.length == 2;
        this.shapeType = ShapeType.line;
    }
    
    /**
     * When snapping, horizontal and vertical lines are rounded to whole pixels and moved by half a pixel.
     */
    @Override
    public Geom getRenderGeom(double zoom)
    {
        double x0 = x[0];
        double x1 = x[1];
        double y0 = y[0];
        double y1 = y[1];
        if (getSnap()) {
            // Exact equality only: a line off horizontal by any amount is not snapped.
            boolean isHorizontal = y0 == y1;
            boolean isVertical = x0 == x1;
            if (isHorizontal || isVertical) {
                // snap horizontal or vertical lines to the pixel grid
                x0 = (double)Math.round(x0);
                x1 = (double)Math.round(x1);
                y0 = (double)Math.round(y0);
                y1 = (double)Math.round(y1);
            }
            if (isHorizontal) {
                y0 += 0.5d;
                y1 += 0.5d;
            }
            if (isVertical) {
                x0 += 0.5d;
                x1 += 0.5d;
            }
        }
        return new Line(x0,y0,x1,y1);
    }

    @Override
    public int getType()
    {
        return ShapeType.line;
    }

    @Override
    public boolean contains(double px, double py)
    {
        // Lines have no area, so containment tests always fail.
        return false;
    }

    /**
     * The bounds of the two end points.
     */
    @Override
    protected Rect calculateBounds()
    {
        return new Rect(Math.min(x[0], x[1]), Math.min(y[0], y[1]), Math.abs(x[0]-x[1]), Math.abs(y[0]-y[1]));
    }
    

    /** 
     * Creates a copy of the line geometry, snapping and arrows, filled with the default stroke color. 
     */
    @Override
    public Shape makeGeometryClone()
    {
        ShapeLine that = make(this.x[0], this.y[0], this.x[1], this.y[1]);
        that.setSnap(this.getSnap());
        that.setStartArrowByName(this.getStartArrowName());
        that.setEndArrowByName(this.getEndArrowName());
        // The clone always takes the default stroke color, not this line's fill.
        that.setFill(Fill.makeSolid(ColorUtil.getDefaultStrokeColor()));
        return that;
    }

    public double getLength()
    {
      return Math.sqrt((x[0]-x[1])*(x[0]-x[1])+(y[0]-y[1])*(y[0]-y[1]));
    }
    
}
