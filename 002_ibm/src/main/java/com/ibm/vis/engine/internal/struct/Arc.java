package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright(
                "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class Arc extends Shape
{
    /* Arc Flags */
    public static final int
        ARC_FLAGS = 0;
    
    /* Arc Names */
    public static final String
        ARC_NAME = "arc";
    

    /**
     * Centre of the circle the arc lies on, its radius, and the start and end angles in radians as
     * fed to Math.cos and Math.sin.
     */
    public double
        x,
        y,
        r,
        a1,
        a2;
    
    /**
     * arc constructor
     * @param x The x coordinate
     * @param y The y coordinate
     * @param r The radius
     * @param a1 The first angle
     * @param a2 The second angle
     */
    public Arc( double x, double y, double r, double a1, double a2 ) {
        super();
        this.x = x;
        this.y = y;
        this.r = r;
        this.a1 = a1;
        this.a2 = a2;
    }

    //////////////////////////////////////////////
    // Shape Interface
    //////////////////////////////////////////////

    @Override
    public String getType() {
        return ARC_NAME;
    }

    @Override
    public GeomShape asBasic() {
        // Any caller that needs the basic geometry of an arc gets an exception, so arcs must be
        // kept off that path.
        throw new UnsupportedOperationException( "This method will need writing as part of Shape refactoring" );
    }
    
    /**
     * Checks whether the given name is the arc's type name
     * @param name The name to check
     * @return {@code true} if the name is the arc's name
     */
    @Override
    public boolean isTypeOf( String name ) {
        if (ARC_NAME.equals(name)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Gets info about the arc
     */
    @Override
    public boolean CheckFlag( int attr ) {
        // ARC_FLAGS is zero, so this returns false for every attribute until flags are added to
        // it.
        if ((ARC_FLAGS & attr) != 0) {
            return true;
        } else {
            return false;
        }
    }
  
    /**
     * Arcs cannot be simply point-transformed
     */
    @Override
    public PolyGeom applyPointTransform( SimplePointTransform xform )
    {
        assert false : "Cannot simply transform " + this;
        return null;
    }

    @Override
    public void affine( double sx, double dx, double sy, double dy, boolean uniform ) {
        if (uniform) {
            // The centre is scaled and shifted; the radius is rescaled by the mean of the two
            // scales.
            x = x * sx + dx;
            y = y * sy + dy;
            r *= (sx + sy) / 2.0;
        } else {
            assert false : "Cannot affine " + this;
        }
    }
    
    @Override
    public Shape makeGeometryClone() {
        return new Arc( x, y, r, a1, a2 );
    }
    
    @Override
    public Rect getBounds() {
        return computeBounds( x, y, r, a1, a2 );
    }
    
    /**
     * Example: r=1, a1=0, a2=PI gives a midpoint of (0,1), a start of (1,0) and rshift=sqrt(2), so
     * the box is centred on the arc midpoint with side 2*sqrt(2). The box is built from the start
     * point only, so it is symmetric only when the arc is.
     */
    private static Rect computeBounds( double x, double y, double r, double a1, double a2 ) {
        double amid = (a1 + a2) / 2;
        double mx = r * Math.cos(amid);
        double my = r * Math.sin(amid);
        
        double x1 = r * Math.cos(a1);
        double y1 = r * Math.sin(a1);
        // compute a conservative estimate of the bounds
        // by first estimating the circle containing the arc
        // and then computing the bounds of that circle (trivial)
        double rshift =
            Math.sqrt( Math.abs((x1 - mx) * (x1 - mx) + (y1 - my) * (y1 - my)) );

        // return conservative bound by shifting 
        return new Rect( x + mx - rshift, y + my - rshift, 2 * rshift, 2 * rshift );
    }
    

    @Override
    public Point getCenter() {
        // approximate the center by the midpoint of the arc

        double amid = (a1 + a2) / 2;
        
        // This lies on the arc itself, not at the circle centre, so callers treating it as a
        // centroid get a point on the curve.
        return new Point( x + r * Math.cos(amid), y + r * Math.sin(amid) );
    }

    @Override
    public boolean contains( double x, double y ) {
        // An arc is an open curve, so no point counts as inside it.
        return false;
    }

    @Override
    public boolean isFilled() {
        return false;
    }

    @Override
    public void reflect( Dim parent, boolean inY ) {
        assert false : "Cannot reflect " + this;
    }

    @Override
    public void setShapeParameters( JSONObject jobj ) {
        // The arc goes out as a generic path shape, and the bounds written next add the rectangle
        // keys to the same object.
        BasicFactory.put(jobj, "type", "path");
        BasicFactory.put(jobj, "path", ShapeFactory.makeArcPath(x, y, r, a1, a2));
        Point center = this.getCenter();
        BasicFactory.put( jobj, "cx", MathUtil.r3( snapValue(center.x) ) );
        BasicFactory.put( jobj, "cy", MathUtil.r3( snapValue(center.y) ) );
        
        Rect b = getBounds();
        b.setShapeParameters( jobj );
    }

    @Override
    public void transpose( Dim parent ) {
        assert false : "Cannot transpose " + this;
    }
}
