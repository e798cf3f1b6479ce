/*
 * Fits a linear-or-log scale for an axis on each of the source and target charts from its tick
 * lines, then uses the two scales to shift ticks and labels and to time when they cross the
 * visible axis extent. setInterpolator must succeed first: until both scales are valid and share
 * an orientation, the affine methods return null and the timing methods return {0, 1}. The static
 * helpers sort FeatureGroups by scene node type and derive an axis id from a group's baseId.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.interaction.morph.FeatureGroup;
import com.ibm.vis.engine.internal.interaction.morph.MorphablePair;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * An interpolator for interpolating axes between charts. For when an axis is present on both the
 * source and target charts but doesn't have a clear link between source and target values, we are
 * limited to linear and log interpolators. Therefore construction of this class must provide
 * source-target pairs which are well approximated by these functions.
 * 
 * This is not an Interpolator like the others - instead of providing a single interpolate()
 * function, it provides functions for carrying out all the computation needed for the complete
 * interpolation from source to target
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AxisInterpolator {
    /**
     * The source scale maps axis values to positions on the source chart, and the target scale
     * does the same on the target chart; both start invalid.
     */
    AxisInterpolatorScale source;
    AxisInterpolatorScale target;

    /**
     * A horizontal source paired with a vertical target is rejected here, so every method that
     * checks validity falls back to its default result.
     */
    public boolean isValid() {
        return source.isValid() && target.isValid() && source.isHorizontal() == target.isHorizontal();
    }

    public static boolean isAxisMarkGroup(FeatureGroup group) {
        return (SceneNodeType.AXIS_MARK == group.type);
    }

    public static boolean isAxisTickGroup(FeatureGroup group) {
        return (SceneNodeType.AXIS_MARK == group.type) || (SceneNodeType.AXIS_BACK == group.type)
                || (SceneNodeType.AXIS_MINOR == group.type);
    }

    public static boolean isAxisGroup(FeatureGroup group) {
        return isAxisTickGroup(group) || (SceneNodeType.AXIS_LABEL == group.type);
    }

    /**
     * Non-axis groups give null; for axis groups the last character of baseId is dropped, so
     * "abcM" yields "abc".
     */
    public static String getAxisGroupID(FeatureGroup group) {
        if (!isAxisGroup(group)) {
            return null;
        }

        return group.baseId.substring(0, group.baseId.length() - 1);
    }

    public AxisInterpolator() {
        source = new AxisInterpolatorScale();
        target = new AxisInterpolatorScale();
    }

    /**
     * Each scale is fitted from the matched items plus that side's unmatched items. Both setScale
     * calls run before the results are combined, so a failure on one side does not stop the other
     * side from being fitted. The method returns true only if both sides fit.
     */
    public boolean setInterpolator(FeatureGroup markGroup, String sourceLocationType, String targetLocationType) {

        List<SceneNodeImpl> srcData = new ArrayList<SceneNodeImpl>();

        for (MorphablePair pair : markGroup.matches) {
            srcData.add(pair.source);
        }
        srcData.addAll(markGroup.unmatchedSources);

        List<SceneNodeImpl> dstData = new ArrayList<SceneNodeImpl>();
        for (MorphablePair pair : markGroup.matches) {
            dstData.add(pair.target);
        }
        dstData.addAll(markGroup.unmatchedTargets);

        boolean rc1 = source.setScale(srcData, sourceLocationType);
        boolean rc2 = target.setScale(dstData, targetLocationType);

        return rc1 && rc2;
    }

    /**
     * Non-numeric values come back as NaN, which callers treat as an item they cannot place.
     */
    protected static double getItemValue(SceneNodeImpl item) {
        Object value = item.getValue();
        if (!BasicFactory.isNumber(value)) {
            return Double.NaN;
        }

        return ((Number) value).doubleValue();
    }

    public TransformInfo makeSourceAffine(SceneNodeImpl item) {
        return makeAffine(item, true);
    }

    public TransformInfo makeTargetAffine(SceneNodeImpl item) {
        return makeAffine(item, false);
    }

    /**
     * Returns null when the scales are invalid, the item has no shape, the shape is neither text
     * nor line, or its value is not numeric. delta is the gap between the two scales at the same
     * value, signed by side: with source(v)=100 and target(v)=140, a source item gets -40 and a
     * target item gets +40.
     */
    private TransformInfo makeAffine(SceneNodeImpl item, boolean inSource) {
        if (!isValid()) {
            return null;
        }

        if (item.getShape() == null) {
            return null;
        }

        Shape shape = (Shape) item.getShape();
        // Only line and text shapes are moved; others yield null and are left untransformed.
        if ((shape.getType() != ShapeType.text) && (shape.getType() != ShapeType.line)) {
            return null;
        }

        double value = getItemValue(item);
        if (Double.isNaN(value)) {
            return null;
        }

        double delta;
        if (inSource) {
            delta = source.getLocation(value) - target.getLocation(value);
        } else {
            delta = target.getLocation(value) - source.getLocation(value);
        }

        // The item's existing transform is the starting point; if it has no affine, the identity
        // is used so the shift still applies.
        Affine affine = item.getTransform().getAffine();
        if (affine == null) {
            affine = Affine.identity();
        }

        // The shift runs along x for a horizontal axis and along y otherwise, because a horizontal
        // scale locates its ticks by their x coordinate.
        if (shape.getType() == ShapeType.line) {
            if (source.isHorizontal()) {
                affine = affine.translate(delta, 0);
            } else {
                affine = affine.translate(0, delta);
            }
        }

        if (shape.getType() == ShapeType.text) {
            double trX, trY;

            if (source.isHorizontal()) {
                trX = delta;
                trY = 0;
            } else {
                trX = 0;
                trY = delta;
            }
            // For text the offset is first mapped through the item's own linear part, giving
            // a shift in its local frame.
            affine = affine.translate(affine.m00 * trX + affine.m10 * trY, affine.m01 * trX + affine.m11 * trY);
        }

        // The result is returned in a new TransformInfoImpl and is not set on the item here.
        TransformInfoImpl transform = new TransformInfoImpl();
        transform.setAffine(affine);
        return transform;
    }

    /**
     * If either item's value is not numeric, the whole interval {0, 1} is used. Otherwise each
     * location comes from its own chart's scale.
     */
    public double[] getTransitionTimesForItems(SceneNodeImpl srcItem, SceneNodeImpl dstItem) {
        double srcValue = getItemValue(srcItem);
        double dstValue = getItemValue(dstItem);
        if (Double.isNaN(srcValue) || Double.isNaN(dstValue)) {
            return new double[] {0, 1};
        }

        double srcLoc = source.getLocation(srcValue);
        double dstLoc = target.getLocation(dstValue);

        return getTransitionTimes(srcLoc, dstLoc);
    }

    /**
     * Each location counts as visible if it lies within 0.05 of its chart's extent. If both ends
     * are visible, or both are hidden, the full interval {0, 1} is returned. Only a one-sided case
     * produces a narrower window.
     */
    public double[] getTransitionTimes(double srcLoc, double dstLoc) {
        double[] alphas = new double[] {0, 1};

        if (!isValid()) {
            return alphas;
        }

        Range sourceRange = source.getExtent();
        Range targetRange = target.getExtent();

        final double EPS = 0.05;

        boolean sourceVisible =
                (((sourceRange.getMin() - EPS) <= srcLoc) && (srcLoc <= (sourceRange.getMax() + EPS)));
        boolean targetVisible =
                (((targetRange.getMin() - EPS) <= dstLoc) && (dstLoc <= (targetRange.getMax() + EPS)));

        if (!sourceVisible && !targetVisible) {
            return alphas;
        }

        if (sourceVisible && targetVisible) {
            return alphas;
        }

        double sourceLim, targetLim;

        // The min edges are used if either location falls below its extent's min; otherwise the
        // max edges are used.
        if ((srcLoc < sourceRange.getMin()) || (dstLoc < targetRange.getMin())) {
            sourceLim = sourceRange.getMin();
            targetLim = targetRange.getMin();
        } else {
            sourceLim = sourceRange.getMax();
            targetLim = targetRange.getMax();
        }

        // alpha solves srcLoc + alpha*(dstLoc-srcLoc) = sourceLim + alpha*(targetLim-sourceLim),
        // the point where the moving item meets the moving edge. Example: extents [0,100] and
        // [0,200], srcLoc 50, dstLoc 250 give num 50, denom 200-100=100, alpha 0.5, where both
        // positions equal 150.
        double alpha;
        if (sourceLim == srcLoc) {
            alpha = 0;
        } else {
            double num = sourceLim - srcLoc;
            double denom = (dstLoc - srcLoc) - (targetLim - sourceLim);
            alpha = num / denom;
        }

        final double MIN = 0.0;
        final double MAX = 1.0;
        final double LIMIT = 0.001;

        // An item visible at the source gets [0, alpha], with alpha floored at 0.001 so the window
        // never collapses. An item visible at the target gets [alpha, 1], with alpha capped at
        // 0.999. In the example above the result is {0, 0.5}.
        if (sourceVisible) {
            double max = Math.max(alpha, LIMIT);
            alphas = new double[] {MIN, max};
        } else {
            double min = Math.min(alpha, MAX - LIMIT);
            alphas = new double[] {min, MAX};
        }

        return alphas;
    }
}
