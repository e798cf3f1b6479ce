package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.List;

/**Base class for creating smooth transformations between different geometries*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public abstract class PointTransform 
{
    /**Deepest subdivision of one segment (at most 4096 pieces), so a transform that never settles still ends*/
    private static final int MAX_SUBDIVISION_DEPTH = 12;

    abstract public Point transform(double x, double y);
    abstract public boolean preservesLines();
    
    /**Adds the given line segment transformed by this point transform to the output list*/
    public final void addTransformedSegment(double x1, double y1, double x2, double y2, List<Point> output)
    {
        // Only start points of accepted pieces are added, so the final end point is never in the
        // output and the caller must add it.
        recursiveAdd(x1, y1, transform(x1, y1), x2, y2, transform(x2, y2), output, 0);
    }
    
    private void recursiveAdd(double x1, double y1, Point p1, double x2, double y2, Point p2, List<Point> output, int depth)
    {
        //transform the midpoint
        double x = (x1 + x2) / 2;
        double y = (y1 + y2) / 2;
        Point p3 = transform(x, y);
        
        //if the error is too large then subdivide again
        double error = Line.extendedLineDistanceToPoint(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
        // Subdivides while the transformed midpoint strays more than 0.25 pixels from the chord,
        // down to MAX_SUBDIVISION_DEPTH, so a transform that never settles still ends.
        if (error > 0.5 / 2 && depth < MAX_SUBDIVISION_DEPTH)
        {
            recursiveAdd(x1, y1, p1, x, y, p3, output, depth + 1);
            recursiveAdd(x, y, p3, x2, y2, p2, output, depth + 1);
        }
        else
        {
            output.add(p1);
        }
    }
}
