/*
 * Lets a shape that is not basic answer bounds, centre, area, containment, distance and
 * point-transform queries by handing them to a simpler geom built by the subclass's simplify().
 * That geom is built on first use and cached in simple, so a subclass must call invalidate() after
 * any change to its shape, or later queries keep answering for the old shape.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**Base class for geoms that can't be represented by BasicGeom; operations are delegated to a cached simplified version.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class NonBasicGeom extends Geom 
{
    /**The simple version of this geom.*/
    private Geom simple;
    
    /**Invalidate the cached data.*/
    protected final void invalidate() { simple = null; }

    /**Simplifies the geom to a suitable representation.*/
    protected abstract Geom simplify();

    @Override
    public final boolean isBasic() { return false; }

    @Override
    public final BasicGeom asBasic() { return asSimple().asBasic(); }
    
    public Geom asSimple()
    {
        // simplify() runs only when no cached geom is held, and asBasic reaches the basic form
        // through this same cached geom.
        if (simple == null)
            simple = simplify();
        return simple;
    }
    
    public Rect getBounds()
    {
        return asSimple().getBounds();
    }

    @Override
    public Circle getEnclosingCircle()
    {
        return asSimple().getEnclosingCircle();
    }
    
    @Override
    public Point getCenter()
    {
        return asSimple().getCenter();
    }
    
    @Override
    public double area()
    {
        // An unfilled shape reports zero area whatever the simplified geom would give.
        return filled() ? asSimple().area() : 0;
    }
    
    @Override
    public boolean containsPt(double x, double y)
    {
        return asSimple().containsPt(x, y);
    }
    
    @Override
    public double distanceToPt(double x, double y)
    {
        return asSimple().distanceToPt(x, y);
    }
    
    @Override
    public boolean containsGeom(Geom obj)
    {
        return asSimple().containsGeom(obj);
    }
    
    @Override
    public double distanceToGeom(Geom obj)
    {
        return asSimple().distanceToGeom(obj);
    }
    
    public Geom applyPointTransform(PointTransform transform)
    {
        return asSimple().applyPointTransform(transform);
    }
    
    
}
