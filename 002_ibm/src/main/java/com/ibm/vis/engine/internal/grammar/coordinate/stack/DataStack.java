/*
 * Tracks the current top of a stack of shapes as a FunctionalPath. The top starts as a
 * PointFunctionalPath that getStackingOffset both reads and raises, so point items pile up per x.
 * stackPath builds a line path shifted up by the current top and turns it into a polygon. It then
 * replaces the top with a CompositeFunctionalPath of the old top and the shifted path, and from
 * then on getStackingOffset only reads.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.CompositeFunctionalPath;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.DoubleOrderedSet;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.FunctionalPath;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.FunctionalPathUtil;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.LinearFunctionalPath;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.PointFunctionalPath;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.PolyPathMaker;
import com.ibm.vis.engine.internal.struct.ShapePoly;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class DataStack {

    private FunctionalPath top = new PointFunctionalPath();

    /**
     * Returns the current stack height at x; while the top is still a point path,
     * a non-zero offset is added on top of it.
     */
    public double getStackingOffset(double x, double offset) {
        double y = top.getY(x);
        // For two items at x = 5, offsets 3 and then 2 return 0 and then 3, leaving 5 stored; a
        // zero offset stores nothing.
        if ((top instanceof PointFunctionalPath)&&(offset != 0))
        {
            ((PointFunctionalPath)top).addPoint(x, offset+y);
        }
        return y;
    }

    public ShapePoly stackPath(LinearFunctionalPath path, double base,
            boolean isAreaShape, PolyPathMaker polyMaker) {
        LinearFunctionalPath result = makeStackedPath(path, top);
        ShapePoly subpoly;
        // Area shapes are closed against the old top as their lower boundary; other shapes pass no
        // lower path.
        if (isAreaShape) {
            subpoly = FunctionalPathUtil.createSubPoly(result, top, base, polyMaker);
        } else {
            subpoly = FunctionalPathUtil.createSubPoly(result, null, base, polyMaker);
        }
        top = new CompositeFunctionalPath(top, result);
        return subpoly;
    }

    /** stack path on top of given path */
    private LinearFunctionalPath makeStackedPath(LinearFunctionalPath path, FunctionalPath below) {
        // At each merged x, a left point is drawn first when either path is not left-continuous.
        // Next come each of path's values at x, raised by below's value. Last, moveTo jumps to the
        // right-side sum if it differs from the last drawn value. The NaN default makes x values
        // outside either path produce NaN points, which are skipped.
        DoubleOrderedSet samples = findValidXSamples(path, below);
        LinearFunctionalPath result = new LinearFunctionalPath(Double.NaN) ;
        for (int i = 0; i < samples.size(); i++) {
            double currentX = samples.get(i);
            double currentRightY = path.getRightY(currentX)+below.getRightY(currentX);
            double[] currentY = path.getMultipleY(currentX);
            double currentLeftY = Double.NaN;
            	if(!(path.isLeftContinuous(currentX)&&below.isLeftContinuous(currentX))) {
                currentLeftY = path.getLeftY(currentX)+below.getLeftY(currentX);
                if (!Double.isNaN(currentLeftY)) {
                    result.lineTo(currentX,currentLeftY);
                }
            }
            for (int j =0; j < currentY.length; j++) {
                double mappedY = currentY[j]+below.getY(currentX);
                if (!Double.isNaN(mappedY)) {
                    // Skips a value equal to the left point just drawn, so no zero-length segment
                    // is added.
                    if (currentLeftY != mappedY) {
                        // The very first point starts the path, so its first segment does not
                        // begin at the initial pen position.
                        if (j == 0 && i ==0) {
                            result.moveTo(currentX, mappedY);
                        }
                        result.lineTo(currentX, mappedY);
                    }
                }
            }
            if (!Double.isNaN(currentRightY) && currentRightY != currentY[currentY.length-1]+below.getY(currentX)) {
                result.moveTo(currentX, currentRightY);
            }
        }
        return result;
    }

    /**
     * Collects all x samples of path1, plus those of path2 that lie within the domain of path1's
     * samples; path2 samples outside that span are dropped.
     */
    private DoubleOrderedSet findValidXSamples(FunctionalPath path1, FunctionalPath path2) {
        DoubleOrderedSet axSamples = path1.getXSamples();
        DoubleOrderedSet result = new DoubleOrderedSet(axSamples.size());
        result.addAll(axSamples);
        Range range1 = result.getDomain();
        DoubleOrderedSet b = path2.getXSamples();
        for (int i =0; i< b.size(); i++) {
            double xLoc = b.get(i);
            if (range1.contains(xLoc)) {
                result.add(xLoc);
            }
        }
        return result;
    }

}
