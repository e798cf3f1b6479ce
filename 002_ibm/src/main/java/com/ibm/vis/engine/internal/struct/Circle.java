package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.GradientGeometry;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright(
                "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class Circle extends Shape implements GeomShape {
	
    /* Circle Flags */
    public static final int
        CIRCLE_FLAGS = 0;
    
    /* Circle Names */
    public static final String
        CIRCLE_NAME = "circle";
    
	/**
	 * Centre and radius in drawing units; insetForBorder keeps r from going negative.
	 */
	public double
		x,
		y,
		r;
	
	/**
	 * Class constructor
	 * 
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @param r Radius
	 */
	public Circle( double x, double y, double r ) {
		super();
		this.x = x;
		this.y = y;
		this.r = r;
	}

	public static JSONObject makeCircle( double x, double y, double r ) {
	    Circle circ = new Circle( x, y, r );
        JSONObject jobjOut = BasicFactory.createJSONObject();
        {
            BasicFactory.put( jobjOut, "type", circ.getType() );
            circ.setShapeParameters( jobjOut );
        }
        return jobjOut;
	}
	
    @Override
    public GeomShape asBasic() {
        return this;
    }

	//////////////////////////////////////////////
	// Shape Interface
	//////////////////////////////////////////////


    @Override
    public String getType() {
        return CIRCLE_NAME;
    }    	    
	
    /**
     * Gets attributes for the Circle
     */
    @Override
    public boolean CheckFlag( int attr ) {
        if ((CIRCLE_FLAGS & attr) != 0) {
            return true;
        } else {
            return false;
        }
    }
	    
        
	/**
	 * Checks whether the given name is the circle's type name
	 * @param name The name to check
	 * @return {@code true} if the name is the circle's name
	 */
    @Override
	public boolean isTypeOf( String name ) {
		if (CIRCLE_NAME.equals(name)) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public PolyGeom applyPointTransform( SimplePointTransform cflipTransform ) {
        // only the center is transformed; the radius stays the same
        Point pt = cflipTransform.transform( x, y );
        x=pt.x;
        y=pt.y;
        // Returns null to mean the circle was transformed in place with no polygon replacement. A
        // non-uniform transform would leave the radius unchanged.
        return null;
    }

	@Override
	protected void insetForBorder( double o ) {
	    // Example: r=3 with an inset of 5 gives 0, not -2.
	    r = Math.max( r - o, 0 );  // if border is > radius, make a point, don't make r go negative!
	}

	/**
	 * Affine transformation
	 * 
	 * @param scalex X scale
	 * @param origx Origin X coordinate
	 * @param scaley Y scale
	 * @param origy Origin Y coordinate
	 * @param uniform Whether the radius is scaled as well
	 */
    @Override
    public void affine( double scalex, double origx, double scaley, double origy, boolean uniform ) {
        //move the center
        x = x * scalex + origx;
        y = y * scaley + origy;

    	// The smaller scale keeps a non-uniformly scaled circle inside its scaled box. Example:
    	// scales 2 and 3 give r*2.
    	if ( uniform || canScaleBoth() ) {
	        //rescale by the smaller of the two scales
	        r *= Math.min( scalex, scaley );
    	}
    }
	
	@Override
	public Shape makeGeometryClone() {
		return new Circle( x, y, r );
	}
	
    @Override
    public GradientGeometry getLocalGradientGeometry( String rerr ) {
        return GradientGeometry.makeFromCircle( x, y, r );
    }
    
	@Override
	public boolean contains( double x, double y ) {
		double dx = x - this.x;
		double dy = y - this.y;
		// The test is strict, so points exactly on the rim are outside.
		return dx * dx + dy * dy < r * r;
	}

    @Override
    public Rect getBounds() {
        return new Rect( x - r, y - r, 2 * r, 2 * r );
    }
    
    @Override
    public Point getCenter() {
        return new Point( x, y );
    }

    @Override
    public boolean isFilled() {
        return true;
    }

    @Override
    public void reflect( Dim parent, boolean inY ) {
        if (inY) {
            // The mirror is taken across the parent's full extent, not its midline, so the result
            // is measured from the opposite edge.
            y = parent.height - y;
        } else {
            x = parent.width - x;
        }
    }

    @Override
    public void setShapeParameters( JSONObject jobj ) {
        // Values are snapped and then rounded to three decimals, so callers see rounded geometry
        // in the JSON.
        BasicFactory.put( jobj, "cx", MathUtil.r3( snapValue(x) ) );
        BasicFactory.put( jobj, "cy", MathUtil.r3( snapValue(y) ) );
        BasicFactory.put( jobj, "r", MathUtil.r3( snapValue(r) ) );
    }

    @Override
    public void transpose( Dim parent ) {
        // Swaps the axes, scaled to the parent's aspect ratio. A zero parent height or width
        // divides by zero.
        double dx = parent.width - parent.width * y / parent.height;
        double dy = parent.height * (1 - x / parent.width);
        this.x = dx;
        this.y = dy;
    }
}
