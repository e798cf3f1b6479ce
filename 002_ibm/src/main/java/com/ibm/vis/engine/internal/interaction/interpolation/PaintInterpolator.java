package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.GradientStop;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Interpolation of two GradientPaintInfo objects. The class -functionality is as follows:
 * - Two solid colors are interpolated directly.
 * - A gradient and a solid color (or null): every stop color of the gradient is moved towards the solid color.
 * - Two gradients: they are interpolated stop by stop only if they have the same number of
 * offsets AND same type (for example it won't work for a LINEAR to interpolate to RADIAL);
 * otherwise the start is replaced with the end halfway through.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class PaintInterpolator extends Interpolator{

    /**
     * start holds the constructor's to argument and end its from argument; start is the value at
     * ratio 0.
     */
    private final GradientPaintInfo start, end;
    private int conversion;

    /**
     * Constructs a paint interpolator from paint1 to paint2 for time interval.
     * @param interpolatorTime  Timer used by the interpolator.
     * @param startTime  Start time of this interpolator in the time domain.
     * @param endTime  End time of this interpolator in the time domain.
     * @param to Color at time 0.
     * @param from Color at time 1.
     */
    public PaintInterpolator(InterpolatorTime interpolatorTime, double startTime, double endTime, GradientPaintInfo to, GradientPaintInfo from) {
        super(interpolatorTime, startTime, endTime);
        this.start = to;
        this.end = from;
        //We create conversions as combined int key of array values, where the first decimal is one of the values of getType
        //and the second decimal is the getType of the second param
        conversion = getType(to) + 10 * getType(from);
    }

    /**
     * helper method to know the type of paint - int value (not particularly spaced)
     * @param paint
     * @return 0 => null or empty, 1 => solid color , 2 => gradient
     */
    private static int getType(GradientPaintInfo paint) {
        if (paint == null) {
            return 0;
        }
        // Colors are checked first, so a paint with both stop colors and a solid counts as a
        // gradient.
        if (paint.getColors().length > 0) {
            return 2; //gradient type
        }
        if (paint.getSolid() != null) {
            return 1;
        }
        return 0;
    }

    @Override
    protected Object doInterpolate(double ratio) {
        if (ratio == 0) {
            return start;
        }

        if (ratio == 1) {
            return end;
        }

        GradientPaintInfo interpPaint = null;
        switch (conversion) {
            // Cases 1, 10 and 11 fall through to the same solid interpolation, which treats a
            // missing side as null.
            case 1:

            case 10:

            case 11:
                interpPaint = interpolateSolids(start,end,ratio);
                break;
            case 2:
                interpPaint = interpolateGradientWithSolid(start, null, ratio);
                break;
            case 12:
                interpPaint = interpolateGradientWithSolid(start, end, ratio);
                break;
            case 20:
                // Swapping sides reverses the ratio, so the result still equals start at 0 and end
                // at 1.
                interpPaint = interpolateGradientWithSolid(end, null, 1 - ratio);
                break;
            case 21:
                interpPaint = interpolateGradientWithSolid(end, start, 1 - ratio);
                break;
            case 22:
                interpPaint = interpolateGradients(start, end, ratio);
                break;
            // Both paints are null or empty, so null is returned for every ratio between the
            // endpoints.
            case 0:
                break;
        }


        return interpPaint;
    }

    /**
     * interpolation of 2 solid colors
     * @return the GradientPaintInfo based on the interpolation
     */
    private GradientPaintInfo interpolateSolids(GradientPaintInfo from, GradientPaintInfo to, double ratio){
        // Reads the start and end fields rather than the from and to parameters; every call passes
        // them in that order.
        ColorNew afrom = (start == null)? null: start.getSolid();
        ColorNew ato = (end == null)? null: end.getSolid();

        ColorNew newColor = ColorUtil.interpolateColor(afrom, ato, ratio);
        // A null color from ColorUtil gives a null paint rather than a solid paint.
        if (newColor == null) {
            return null;
        }

        return GradientPaintInfo.makeSolid(newColor);
    }

    /**
     * helper function to move the colors of from to/from the color specified in "to".
     * When one of the inputs of the original interpolation is null, then we just move all the stop colors
     * to the only color that we have.
     * @return the interpolated paint info
     */
    private static GradientPaintInfo interpolateGradientWithSolid(GradientPaintInfo from, GradientPaintInfo to, double ratio){
        // A null or non-solid to gives a null target, which ColorUtil.interpolateColor receives as
        // is.
        ColorNew solid = (to == null)? null: to.getSolid();
        ColorNew[] colors = from.getColors();
        float[] offsets = from.getOffsets();

        GradientStop[] stops = new GradientStop[colors.length];

        for (int i=0;i< colors.length;i++){
            ColorNew newc = ColorUtil.interpolateColor(colors[i], solid, ratio);
            // offsets is indexed by the colors' index, so it must be at least as long as colors.
            stops[i] = new GradientStop(newc, offsets[i]);
        }

        // The geometry of the gradient is kept from from; only the stop colors change.
        return new GradientPaintInfo(from.getType(), stops, from.getX1(), from.getY1(),
                from.getX2(), from.getY2(), from.getCx(), from.getCy(), from.getCr(), null);
    }

    /**
     * Interpolates colors, and offsets between 2 gradient paintinfos
     * @return a gradient paint info containing the interpolated colors/offsets
     */
    private static GradientPaintInfo interpolateGradients(GradientPaintInfo from, GradientPaintInfo to, double ratio){
        int grtype = from.getType();
        float[] offsets1 = from.getOffsets();
        float[] offsets2 = to.getOffsets();
        // Different stop counts or gradient types cannot be paired, so the paint switches at the
        // midpoint instead.
        if (offsets1.length != offsets2.length || grtype != to.getType()) {
            // Returns one of the input objects itself, not a copy.
            return (ratio < 0.5)? from: to;
        }

        ColorNew[] colors1 = from.getColors();
        ColorNew[] colors2 = to.getColors();
        GradientStop[] stops = new GradientStop[colors1.length];
        //each color/offset pair maps one to one
        for (int i=0;i< colors1.length;i++) {
            float offf = (float) interpolateDouble(offsets1[i], offsets2[i], ratio);
            ColorNew newc = ColorUtil.interpolateColor(colors1[i], colors2[i], ratio);
            stops[i] = new GradientStop(newc, offf);
        }

        double x1 = interpolateDouble(from.getX1(), to.getX1(), ratio);
        double x2 = interpolateDouble(from.getX2(), to.getX2(), ratio);
        double y1 = interpolateDouble(from.getY1(), to.getY1(), ratio);
        double y2 = interpolateDouble(from.getY2(), to.getY2(), ratio);
        double cx = interpolateDouble(from.getCx(), to.getCx(), ratio);
        double cy = interpolateDouble(from.getCy(), to.getCy(), ratio);
        double cr = interpolateDouble(from.getCr(), to.getCr(), ratio);
        return new GradientPaintInfo(grtype, stops, x1,y1,x2,y2,cx,cy,cr,null);
    }
}
