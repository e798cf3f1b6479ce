package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.PolyPathMaker;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.geom.Point;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
/**
 * A utility class to help with the creation of sub-shapes from a set of shapes
 * 
 */
public class FunctionalPathUtil {

    private FunctionalPathUtil() {

    }

    /**
     * Splits a series of shape into sub-shape objects. x axis crossing points are added as last
     * point for LHS sub-shape and the first point for RHS sub-shape.
     * 
     * @param linearFunctionalPath
     *            the functional path
     * @return a list of sub-shape functional paths from a functional paths
     */
    public static List<LinearFunctionalPath> splitSubShapes(LinearFunctionalPath linearFunctionalPath) {
        // Sub-paths are started with a NaN default, so their y is NaN outside the points added
        // below.
        List<LinearFunctionalPath> subShapePaths = new ArrayList<LinearFunctionalPath>();

        DoubleOrderedSet xAxisCrossingPoints = linearFunctionalPath.getXAxisCrossingPoints();
        int xAxisCrossingPointsSize = xAxisCrossingPoints.size();
        int nextXAxisCrossingIndex = 0;

        // add start to end point per shape
        if (xAxisCrossingPointsSize == 0) {
            // put the entire set of lines in one shape
            subShapePaths.add(linearFunctionalPath);
        } else {
            // split the functional path into sub-paths
            DoubleOrderedSet xValues = linearFunctionalPath.getXSamples();

            // begin path
            double x = xValues.get(0);
            LinearFunctionalPath subShape = new LinearFunctionalPath(Double.NaN);
            subShape.moveTo(x, linearFunctionalPath.getRightY(x));

            for (int i = 1; i < xValues.size(); i++) {
                // add each path point by point
                x = xValues.get(i);

                // if there is such a crossings and it is before or equal to the next x value
                if (nextXAxisCrossingIndex < xAxisCrossingPointsSize &&
                        xAxisCrossingPoints.get(nextXAxisCrossingIndex) <= x) {
                    // finish this shape
                    subShape.lineTo(xAxisCrossingPoints.get(nextXAxisCrossingIndex), 0);
                    subShapePaths.add(subShape);
                    // start next shape at crossing point
                    subShape = new LinearFunctionalPath(Double.NaN);
                    subShape.moveTo(xAxisCrossingPoints.get(nextXAxisCrossingIndex), 0);
                    nextXAxisCrossingIndex++;
                }

                subShape.lineTo(x, linearFunctionalPath.getY(x));
            }

            // end last shape at end line data
            subShapePaths.add(subShape);
        }

        return subShapePaths;
    }

    /**
     * Creates a line for a stacking element that is above another stacking element
     * 
     * @param lowerStackedPoly
     *            the lower stacked poly
     * @param maxValue
     *            the value the y coordinates of the poly are subtracted from
     * @return line (functional path) for a stacking element that is above another stacking element
     */
    public static LinearFunctionalPath makeStackingLine(ShapePoly lowerStackedPoly, double maxValue) {
        // The x and y arrays are parallel: index i of each gives one vertex.
        assert lowerStackedPoly.getXArray().length == lowerStackedPoly.getYArray().length;
        LinearFunctionalPath smallerStackLine = new LinearFunctionalPath(Double.NaN);
        if (lowerStackedPoly.isFilled()) {
            // For a filled poly, vertex 0 and the last vertex are skipped and the top edge runs
            // from index 1 to length - 2, so at least 4 vertices are expected.
            assert lowerStackedPoly.getXArray().length >= 4;
            if (lowerStackedPoly.getPathMaker() != null) {
                // The control points come in pairs per segment: entry 2k is the left control point
                // and 2k + 1 the right one for segment k.
                List<Point> ptList = lowerStackedPoly.getPathMaker().getControlPoints(lowerStackedPoly);
                // top left
                smallerStackLine.moveTo(lowerStackedPoly.getXArray()[1], maxValue
                        - lowerStackedPoly.getYArray()[1]);
                // top and right
                for (int i = 2; i < lowerStackedPoly.getXArray().length - 1; i++) {
                    Point left = ptList.get((i - 2) * 2);
                    Point right = ptList.get((i - 2) * 2 + 1);
                    // start from end of line before moving forward
                    smallerStackLine.curveTo(lowerStackedPoly.getXArray()[i], maxValue
                            - lowerStackedPoly.getYArray()[i], left.getX(), maxValue - left.getY(), right
                            .getX(), maxValue - right.getY());
                }
            } else {
                // top left
                smallerStackLine.moveTo(lowerStackedPoly.getXArray()[1], maxValue
                        - lowerStackedPoly.getYArray()[1]);

                // top and right
                for (int i = 2; i < lowerStackedPoly.getXArray().length - 1; i++) {
                    // start from end of line before moving forward
                    smallerStackLine.lineTo(lowerStackedPoly.getXArray()[i], maxValue
                            - lowerStackedPoly.getYArray()[i]);
                }
            }
        } else {
            assert lowerStackedPoly.getXArray().length >= 2;

            if (lowerStackedPoly.getPathMaker() != null) {
                List<Point> ptList = lowerStackedPoly.getPathMaker().getControlPoints(lowerStackedPoly);

                smallerStackLine.moveTo(lowerStackedPoly.getXArray()[0], maxValue
                        - lowerStackedPoly.getYArray()[0]);

                // An open poly uses every vertex, and segment i - 1 ends at vertex i.
                for (int i = 1; i < lowerStackedPoly.getXArray().length; i++) {
                    Point left = ptList.get((i - 1) * 2);
                    Point right = ptList.get((i - 1) * 2 + 1);
                    smallerStackLine.curveTo(lowerStackedPoly.getXArray()[i], maxValue
                            - lowerStackedPoly.getYArray()[i], left.getX(), maxValue - left.getY(), right
                            .getX(), maxValue - right.getY());
                }
            } else {

                smallerStackLine.moveTo(lowerStackedPoly.getXArray()[0], maxValue
                        - lowerStackedPoly.getYArray()[0]);

                for (int i = 1; i < lowerStackedPoly.getXArray().length; i++) {
                    smallerStackLine.lineTo(lowerStackedPoly.getXArray()[i], maxValue
                            - lowerStackedPoly.getYArray()[i]);
                }
            }
        }

        return smallerStackLine;
    }

    /**
     * Creates a sub-poly given a range at the user x
     * 
     * @param fPath
     *            the uPath
     * @param yPath
     *            the yPath
     * @param height
     *            the height of the element container
     * @param polyPathMaker
     *            the path maker of the created poly
     * @return a sub-poly in device coordinates inside the element cotainers at the specified user x
     */
    public static ShapePoly createSubPoly(LinearFunctionalPath fPath, FunctionalPath yPath, double height, PolyPathMaker polyPathMaker) {
       assert fPath != null;
       ShapePoly columnarShape = null;
       // With no lower path the result is an open line; otherwise it is a closed area down to
       // yPath.
       if (yPath == null) {
           columnarShape = makeLineSubPoly(fPath, height, polyPathMaker);
       } else {
           columnarShape = makeAreaSubPoly(fPath, yPath, height, polyPathMaker);
       }
       return columnarShape;
    }

    /*
     * creates a poly of the height for a columnar element
     */
    private static ShapePoly makeLineSubPoly(LinearFunctionalPath fPath, double height, PolyPathMaker polyPathMaker) {
        
        DoubleOrderedSet xSamples = fPath.getXSamples();
        DoublePrimitiveArrayList xArray = new DoublePrimitiveArrayList();
        DoublePrimitiveArrayList yArray = new DoublePrimitiveArrayList();

        for (int i = 0; i < xSamples.size(); i++) {
            double xAxis = xSamples.get(i);
            // Ys are flipped with height - y into device coordinates, where y grows downward; NaN
            // stays NaN.
            double rightY = height - fPath.getRightY(xAxis);
            double[] rects = fPath.getMultipleY(xAxis);
            double leftY = height - fPath.getLeftY(xAxis);

            // if there is a left hand line, add a path point
            if (xArray.size() > 0 && !Double.isNaN(leftY)) {
                xArray.add(xAxis);
                yArray.add(leftY);
            }

            for (int j = 0; j < rects.length; j++) {
                double yAxis = height - rects[j];
                // Values equal to the left y just added are skipped to avoid duplicate vertices.
                if ((!Double.isNaN(yAxis)) && leftY != yAxis) {
                    xArray.add(xAxis);
                    yArray.add(yAxis);
                }
            }
            // The right-hand y is skipped at the last sample because no line leaves to the right.
            // This assumes rects is not empty.
            if ((!Double.isNaN(rightY)) && rightY != height - rects[rects.length - 1] && i != xSamples.size() - 1) {
                xArray.add(xAxis);
                yArray.add(rightY);
            }
        }

        return new ShapePoly(xArray.toArray(), yArray.toArray(), false, polyPathMaker);

    }

    /*
     * creates a poly of the height for a areal or polar elements
     */
    private static ShapePoly makeAreaSubPoly(LinearFunctionalPath fPath, FunctionalPath yPath, double height, PolyPathMaker polyPathMaker) {
        
        DoubleOrderedSet xSamples = fPath.getXSamples();
        Range xRange = xSamples.getDomain();
        DoublePrimitiveArrayList xArray = new DoublePrimitiveArrayList();
        DoublePrimitiveArrayList yArray = new DoublePrimitiveArrayList();

        for (int i = 0; i < xSamples.size(); i++) {
            double xAxis = xSamples.get(i);
            double rightY = height - fPath.getRightY(xAxis);
            double[] rects = fPath.getMultipleY(xAxis);
            double leftY = height - fPath.getLeftY(xAxis);

            // if there is a left hand line, add a path point
            if (xArray.size() > 0 && !Double.isNaN(leftY)) {
                xArray.add(xAxis);
                yArray.add(leftY);
            }

            for (int j = 0; j < rects.length; j++) {
                double yAxis = height - rects[j];
                if ((!Double.isNaN(yAxis)) && leftY != yAxis) {
                    xArray.add(xAxis);
                    yArray.add(yAxis);
                }
            }

            // Unlike the line case, the right y is also added at the last sample so the area can
            // close down to the lower path.
            if (rightY != height - rects[rects.length - 1] && (!Double.isNaN(rightY))) {
                xArray.add(xAxis);
                yArray.add(rightY);
            }
        }
        // Marks where the top edge ends; the points after it are the lower boundary.
        int count = xArray.size();

        double startValue = 0;
        double endValue = 0;

        if (xSamples.size() != 0) {
            startValue = xSamples.get(0);
            endValue = xSamples.get(xSamples.size() - 1);
        }

        DoubleOrderedSet ptLicerSamples = yPath.getXSamples();
        // the lower path samples may be beyond bounds, then the line to base should be from start
        // and end of data
        DoubleOrderedSet xDomainIntersectionPts = new DoubleOrderedSet(ptLicerSamples.size() + 2);
        xDomainIntersectionPts.addAll(ptLicerSamples);
        xDomainIntersectionPts.add(startValue);
        xDomainIntersectionPts.add(endValue);
        xDomainIntersectionPts.retain(xRange);

        boolean firstIteration = true;
        // The lower path is walked right to left so the polygon outline continues back from the
        // top edge's end.
        for (int i = xDomainIntersectionPts.size() - 1; i >= 0; i--) {
            double xAxis = xDomainIntersectionPts.get(i);
            double rightY = height - yPath.getRightY(xAxis);
            double yAxis = height - yPath.getY(xAxis);
            double leftY = height - yPath.getLeftY(xAxis);

            // At the first point only the main y is added, so that point joins the top edge
            // directly.
            if ((!Double.isNaN(rightY)) && firstIteration == false) {
                // add right hand look up unless first point
                xArray.add(xAxis);
                yArray.add(rightY);
            }
            // add the y look up: always for the first point, otherwise only if it differs from
            // the right hand look up and we are not at the last point
            if ((!Double.isNaN(yAxis)) && (firstIteration || (yAxis != rightY && i != 0))) {
                xArray.add(xAxis);
                yArray.add(yAxis);
            }
            // add left hand look up unless we are at the last point
            if ((!Double.isNaN(leftY)) && yAxis != leftY && i != 0) {
                xArray.add(xAxis);
                yArray.add(leftY);
            }
            firstIteration = false;
        }

        double[] xPolyArray = xArray.toArray();
        double[] yPolyArray = yArray.toArray();

        ShapePoly columnarShape = new ShapePoly(xPolyArray, yPolyArray, true, polyPathMaker);
        // Tells the poly how many trailing vertices belong to the lower boundary rather than the
        // top edge.
        columnarShape.setNonTopPointsCount(xArray.size() - count);
        return columnarShape;
    }

}
