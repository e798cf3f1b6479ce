package com.ibm.vis.engine.internal.grammar.layout.chord;

import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to construct a chord shape - the curved shape that is used to connect two segments of the circle.
 *
 */
class ChordBuilder { 

    private final double startAngle1;
    private final double endAngle1;
    private final double startAngle2;
    private final double endAngle2; 
    private final double radius;
    
    private final DoublePrimitiveArrayList xs;
    private final DoublePrimitiveArrayList ys;
    private final List<Character> types;
    
    ChordBuilder(double startAngle1, double endAngle1, double startAngle2, double endAngle2, double radius) {
        this.startAngle1 = startAngle1;
        this.endAngle1 = endAngle1;
        this.startAngle2 = startAngle2;
        this.endAngle2 = endAngle2;
        this.radius = radius;
        
        xs = new DoublePrimitiveArrayList();
        ys = new DoublePrimitiveArrayList();
        types = new ArrayList<Character>();
    }
    
    private void addArc(double radius, double startAngle, double endAngle) {
        
        // Approximate the arc with up to four cubic bezier segments.
        
        double angleExtent = Math.abs( startAngle - endAngle );
        if( radius < 0.001 || angleExtent < 0.001 ) 
            return;
        
        // Each segment covers at most a quarter turn; the 0.01 slack keeps an extent just over
        // PI/2, e.g. PI/2 + 0.005, at one segment instead of two.
        int segments = (int)Math.ceil( (angleExtent-0.01) / (Math.PI/2.0) );
        if( segments < 1 )
            segments = 1;
        if( segments > 4 )
            segments = 4;
        
        // Half the per-segment angle, signed so that a decreasing arc gives a negative deltaT;
        // e.g. a PI arc in two segments gives deltaT = -PI/4 when end > start.
        double deltaT = ( startAngle - endAngle ) / (2.0*segments);

        
        double cosDT = Math.cos( deltaT );
        double sinDT = Math.sin( deltaT );
        
        // Bezier coefficients that correspond to the delta t angle, normalized 
        // for a circle with radius 1.
        double coeff[][] = new double[][] { { ( 4.0 - cosDT ) / 3.0, ( 1.0 - cosDT ) * ( 3.0 - cosDT ) / ( 3.0*sinDT ) },
                                            { ( 4.0 - cosDT ) / 3.0, -( 1.0 - cosDT ) * ( 3.0 - cosDT ) / ( 3.0*sinDT ) },
                                            { cosDT,                 -sinDT                },    
        };
        
        // The sweep counts down from startAngle by 2*deltaT per segment, so segment i spans angle
        // to angle - 2*deltaT.
        double angle = startAngle; 
        for( int i = 0; i < segments; i++ ) {
            // Rotation that places the unit bezier, which is symmetric about the x axis, over the
            // middle of the current segment.
            double segAngle = (deltaT) - angle;
            
            double cosAngle = Math.cos( segAngle );
            double sinAngle = Math.sin( segAngle );
            
            for( int j = 0; j < 3; j++ )  {
                
                // Only the first control point of each segment carries 'C'; the two following
                // points continue it with ','.
                char type = j == 0 ? 'C' : ','; 
                
                // Depending on our position in this iteration, start by 
                // transforming the next entry from the coeff table into 
                // a bezier point on an arc of radius 1 centered around 
                // the origin.  Then scale the point by the radius and 
                // transform it to the appropriate angle.
                double x;
                double y;
                // The last point of the last segment is taken straight from endAngle so rounding
                // in the rotations cannot leave a gap before the next path command.
                if( i == segments-1 && j == 2 ) {
                    // Final point is exact to ensure no drift.
                    x = radius * Math.cos( endAngle );
                    y = radius * Math.sin( endAngle );
                }
                else {
                    x = radius * ( coeff[j][0] * cosAngle + coeff[j][1] * sinAngle );
                    y = radius * ( -coeff[j][0] * sinAngle + coeff[j][1] * cosAngle );
                }
                addCoord( type, x, y );
            }
            
            angle -= 2.0*deltaT;
        }
    }
    
    private void addCoord( char type, double x, double y ) {
        types.add( type );
        xs.add( x );
        ys.add( y );
    }
    
    /**
     * Path shape: move to the start of arc 1, draw arc 1, quadratic through the origin to the
     * start of arc 2, draw arc 2, quadratic through the origin back to arc 1, then close.
     */
    Path build() {
        // First chord (startAngle1 -> endAngle1)
        double x = radius * Math.cos( startAngle1 );
        double y = radius * Math.sin( startAngle1 );
        addCoord('M', x,y);
        addArc( radius, startAngle1, endAngle1 );
        
        // Curve through the center from the first chord to the second arc 
        addCoord('Q', 0, 0 );
        
        // Second chord (startAngle2 -> endAngle2)
        x = radius * Math.cos( startAngle2 );
        y = radius * Math.sin( startAngle2 );
        addCoord(',',  x,y);
        addArc( radius, startAngle2, endAngle2 );
        
        // Curve through the center from the second chord back to the first
        addCoord('Q', 0, 0 );
    
        // Complete the circuit back to the first chord
        x = radius * Math.cos( startAngle1 );
        y = radius * Math.sin( startAngle1 );
        addCoord(',',  x,y);
        addCoord('Z',0,0);
        
        // Path takes a primitive char array, so the boxed type list is unboxed here in insertion
        // order, matching xs and ys index for index.
        char[] typesCharArray = new char[types.size()];
        for( int i=0; i < typesCharArray.length; i++ )  {
            typesCharArray[i] = types.get( i ).charValue();
        }
        
        return new Path( xs.toArray(), ys.toArray(), true, typesCharArray );
    }
}
