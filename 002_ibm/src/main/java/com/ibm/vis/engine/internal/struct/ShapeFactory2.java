package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.RoundedRect;
import com.ibm.vis.geom.Wedge;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class ShapeFactory2
{
    private ShapeFactory2()
    {
    }
    
    /**
     * Create a rectangle Shape. Since after creation, its fill, stroke etc. attributes should be optionally added.
     *
     * @param x The x coordinate of the rectangle.
     * @param y The y coordinate of the rectangle.
     * @param w The width of the rectangle.
     * @param h The height of the rectangle.
     * @return The created shape.
     */
    public static Shape CreateRect(double x, double y, double w, double h)
    {
        Shape shape = new Shape();
        // ShapeType.rect is shared with CreateRoundedRect; the geom class tells the two apart.
        shape.shapeType = ShapeType.rect;
        shape.geom = new Rect(x, y, w, h);
        return shape;
    }
    
    /**
     * Create an arc Shape. Since after creation, its fill, stroke etc. attributes should be optionally added.
     *
     * @param cx The x coordinate of the centre of the arc.
     * @param cy The y coordinate of the centre of the arc.
     * @param rad The radius of the arc.
     * @param start The start angle of the arc in radians.
     * @param end The end angle of the arc in radians.
     * @return The created shape.
     */
    public static Shape CreateArc(double cx, double cy, double rad, double start, double end)
    {
        Shape shape = new Shape();
        shape.shapeType = ShapeType.wedge;
        // NaN as the first radius, rather than an inner radius, marks this wedge as an arc.
        shape.geom = new Wedge(new Point(cx, cy), Double.NaN, rad, start, end);
        return shape;
    }
    
    
    /**
     * Create a rounded rectangle.
     * @param x The x coordinate of the rounded rectangle.
     * @param y The y coordinate of the rounded rectangle.
     * @param w The width of the rounded rectangle.
     * @param h The height of the rounded rectangle.
     * @param rad The radius of the joins of the rounded rectangle.
     * @param isRadiusFixed  a boolean describes if the corners should be fixed size.
     * @return The created shape.
     */
    public static Shape CreateRoundedRect(double x, double y, double w, double h, double rad, boolean isRadiusFixed)
    {
        Shape shape = new Shape();
        shape.shapeType = ShapeType.rect;
        shape.geom = new RoundedRect(x, y, w, h, rad);
        ((RoundedRect)shape.geom).setRadiusFixed(isRadiusFixed);
        return shape;
    }

    /**
     * Create a circle Shape. Since after creation, its fill, stroke etc. attributes should be optionally added.
     *
     * @param cx The x coordinate of the position of the circle.
     * @param cy The y coordinate of the position of the circle.
     * @param rad The radius of the circle.
     * @return The created shape.
     */
    public static Shape CreateCircle(double cx, double cy, double rad)
    {
        Shape shape = new Shape();
        shape.shapeType = ShapeType.circle;
        shape.geom = new Circle(cx, cy, rad);
        return shape;
    }

    /**
     * Creates a WedgeShape.
     *
     */
    public static WedgeShape createWedge(double cx, double cy, double rad, double rw, double start, double end)
    {
        return new WedgeShape(cx, cy, rad, rw, start, end);
    }
    
    /**
     * Creates the smoothing path maker for the given path kind.
     * @param pathKind the kind of path
     * @return the path maker, or null if the kind is not supported
     */
    public static PolyPathMaker createPolyPathMakerFromType(int pathKind)
    {
        // Only kinds smoothpoly and smootharea are supported; any other value gives null, so
        // callers must check the result.
        switch (pathKind) {
            case PathMakerType.smoothpoly:
                return new SmoothPolyPathMaker();
            case PathMakerType.smootharea:
                return new SmoothAreaPathMaker();
        }
        return null;
    }
 }
