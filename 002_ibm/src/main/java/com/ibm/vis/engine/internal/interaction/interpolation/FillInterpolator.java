/*
 * Blends two fill descriptions (none, solid color, linear gradient or radial gradient) at a
 * progress value t and returns the blended fill as a new JSON object. makeFillInterpolator parses
 * each fill once into numeric r,g,b,a arrays, one for a solid color or one per gradient stop.
 * interpolate then dispatches on the pair of types, swapping the arguments and mirroring t so that
 * the non-null or gradient side always comes first. Gradients with equal stop counts blend stop by
 * stop, a gradient paired with a solid or empty fill keeps its shape and fades each stop color,
 * and any other pair switches at t = 0.5.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

public class FillInterpolator {
    /**
     * Type codes; FILL_NULL marks an absent fill whose stored fill and arrays are all null.
     */
    final static int FILL_NULL = 0;
    final static int FILL_SOLID = 1;
    final static int FILL_LINEAR = 2;
    final static int FILL_RADIAL = 3;
    /**
     * Returned unchanged when t is at or beyond an end, or when an incompatible pair switches.
     */
    final JSONObject fill;
    final int type;

    /**
     * Set only for solid fills; the two gradient arrays are set only for linear and radial fills.
     */
    final double[] solid;
    final double[] gradientOffsets;
    /**
     * Each entry is a four-element r,g,b,a array in which the color channels may be NaN.
     */
    final double[][] gradientColors;

    private FillInterpolator(JSONObject fill, int type, double[] solid,
            double[] gradientOffsets, double[][] gradientColors) {
        this.fill = fill;
        this.type = type;

        this.solid = solid;
        this.gradientOffsets = gradientOffsets;
        this.gradientColors = gradientColors;
    }

    private final boolean isGradient() {
        return type == FILL_LINEAR || type == FILL_RADIAL;
    }

    public static FillInterpolator makeFillInterpolator(JSONObject fill) {
        // A null fill becomes FILL_NULL, which interpolate blends as fully transparent.
        if (fill == null) return new FillInterpolator(null, FILL_NULL, null, null, null);
        fill = (JSONObject)BasicFactory.deepClone(fill);
        // Gives every color lacking alpha the value 1.0, so the stored fill and the parsed arrays
        // agree on alpha.
        FillInterpolatorUtil.ensureFillAlphas(fill);

        // Any type other than "linear" or "radial", including a missing one, is read as a solid
        // color from the fill's own r,g,b,a keys.
        int type = FILL_SOLID;
        String builtIn = (String)BasicFactory.getItem(fill, "type");
        if ("linear".equals(builtIn)) {
            type = FILL_LINEAR;
        } else if ("radial".equals(builtIn)) {
            type = FILL_RADIAL;
        }
        if (type == FILL_SOLID) {
            double[] solid = FillInterpolatorUtil.makeColorFromDojo(fill);
            return new FillInterpolator(fill, type, solid, null, null);
        }
        JSONArray srcColors = (JSONArray)BasicFactory.getItem(fill, "colors");
        int stops = BasicFactory.size(srcColors);
        double[] gradientOffsets = new double[stops];
        double[][] gradientColors = new double[stops][];
        for (int i = 0; i < stops; ++i) {
            JSONObject stop = (JSONObject)BasicFactory.getArrayItem(srcColors, i);
            // A stop without an offset is spread evenly: with 3 stops the defaults are 0, 0.5 and
            // 1.0, and a single stop gets 0.
            gradientOffsets[i] = BasicFactory.getNumberWithDefault(stop, "offset", (stops == 1) ? 0 : (i/(stops - 1.0)));
            JSONObject colorObj = (JSONObject)BasicFactory.getItem(stop, "color");
            gradientColors[i] = FillInterpolatorUtil.makeColorFromDojo(colorObj);
        }
        return new FillInterpolator(fill, type, null, gradientOffsets, gradientColors);
    }

    public final JSONObject getFill() {
        return fill;
    }

    /**
     * For t <= 0 or t >= 1 the stored fill is returned as is, which is null for a FILL_NULL side.
     */
    public static JSONObject interpolate(FillInterpolator istart, FillInterpolator iend, double t) {
        if (t <= 0) return istart.fill;
        if (t >= 1) return iend.fill;

        if (istart.type == FILL_NULL && iend.type == FILL_NULL)
            return null;

        // ensure istart is not null for code simplicity
        if (istart.type == FILL_NULL)
            return interpolate(iend, istart, 1.0 - t);

        // make istart the gradient if either one is
        if (!istart.isGradient() && iend.isGradient()) {
            // Swapping with 1 - t keeps the same blend: solid to gradient at t = 0.3 becomes
            // gradient to solid at 0.7.
            return interpolate(iend, istart, 1.0 - t);
        }

        // interpolate in solid case
        if (istart.type == FILL_SOLID) {
            // iend is null or solid here
            return interpolateColor(istart.solid, iend.solid, t);
        }

        // After the swaps istart is a gradient here, and iend is null, solid or a gradient.
        if (istart.type == FILL_LINEAR &&
                (iend.type == FILL_NULL || iend.type == FILL_SOLID ||
                        (iend.type == FILL_LINEAR && stopsCompatible(istart, iend)))) {
            JSONObject next = BasicFactory.createJSONObject();
            BasicFactory.put(next, "type", "linear");
            if (iend.type == FILL_NULL || iend.type == FILL_SOLID) {
                // Fading into a solid or empty fill keeps the gradient's endpoints unchanged.
                BasicFactory.put(next, "x1", BasicFactory.getItem(istart.fill, "x1"));
                BasicFactory.put(next, "y1", BasicFactory.getItem(istart.fill, "y1"));
                BasicFactory.put(next, "x2", BasicFactory.getItem(istart.fill, "x2"));
                BasicFactory.put(next, "y2", BasicFactory.getItem(istart.fill, "y2"));
                BasicFactory.put(next, "colors", interpolateGradientToSolid(istart, iend, t));

            } else {
                // Both fills are linear here, so each endpoint is blended; the casts expect
                // numeric x1, y1, x2 and y2 in both fills.
                BasicFactory.put(next, "x1", interpolateValue(((Number)BasicFactory.getItem(istart.fill, "x1")).doubleValue(),
                        ((Number)BasicFactory.getItem(iend.fill, "x1")).doubleValue(), t));
                BasicFactory.put(next, "y1", interpolateValue(((Number)BasicFactory.getItem(istart.fill, "y1")).doubleValue(),
                        ((Number)BasicFactory.getItem(iend.fill, "y1")).doubleValue(), t));
                BasicFactory.put(next, "x2", interpolateValue(((Number)BasicFactory.getItem(istart.fill, "x2")).doubleValue(),
                        ((Number)BasicFactory.getItem(iend.fill, "x2")).doubleValue(), t));
                BasicFactory.put(next, "y2", interpolateValue(((Number)BasicFactory.getItem(istart.fill, "y2")).doubleValue(),
                        ((Number)BasicFactory.getItem(iend.fill, "y2")).doubleValue(), t));
                BasicFactory.put(next, "colors",  interpolateGradientToGradient(istart, iend, t));
            }
            return next;
        }
        if (istart.type == FILL_RADIAL &&
                (iend.type == FILL_NULL || iend.type == FILL_SOLID ||
                        (iend.type == FILL_RADIAL && stopsCompatible(istart, iend)))) {
            JSONObject next = BasicFactory.createJSONObject();
            BasicFactory.put(next, "type", "radial");
            // The center and radius always come from istart, even when both fills are radial, so
            // only colors and offsets change.
            BasicFactory.put(next, "cx", BasicFactory.getItem(istart.fill, "cx"));
            BasicFactory.put(next, "cy", BasicFactory.getItem(istart.fill, "cy"));
            BasicFactory.put(next, "r", BasicFactory.getItem(istart.fill, "r"));
            if (iend.type == FILL_NULL || iend.type == FILL_SOLID) {
                BasicFactory.put(next, "colors", interpolateGradientToSolid(istart, iend, t));
            } else {
                BasicFactory.put(next, "colors",  interpolateGradientToGradient(istart, iend, t));
            }
            return next;
        }

        // Reached by mismatched gradients, such as linear against radial or different stop counts;
        // at exactly t = 0.5 iend is returned.
        if (t < 0.5)
            return istart.fill;

        return iend.fill;
    }

    /**
     * Only the stop counts must match, because interpolateGradientToGradient pairs stops by index.
     */
    private static boolean stopsCompatible(FillInterpolator istart, FillInterpolator iend) {
        // only the number of stops has to match
        if (istart.gradientOffsets.length != iend.gradientOffsets.length)
            return false;

        return true;
    }

    private static JSONArray interpolateGradientToGradient(
            FillInterpolator istart, FillInterpolator iend, double t)
    {
        int stopsStart = istart.gradientOffsets.length;
        JSONArray nextStops = BasicFactory.createSizedJSONArray(stopsStart);
        for (int i = 0; i < stopsStart; ++i) {
            JSONObject nstop = BasicFactory.createJSONObject();
            // Offsets are blended too, so stops can slide along the gradient.
            BasicFactory.put(nstop, "offset", interpolateValue(istart.gradientOffsets[i], iend.gradientOffsets[i], t));
            BasicFactory.put(nstop, "color", interpolateColor(istart.gradientColors[i], iend.gradientColors[i], t));
            BasicFactory.add(nextStops, nstop);
        }
        return nextStops;
    }

    private static JSONArray interpolateGradientToSolid(
            FillInterpolator iseries, FillInterpolator iother, double t)
    {
        int stops = iseries.gradientOffsets.length;
        JSONArray nextStops = BasicFactory.createSizedJSONArray(stops);
        for (int i = 0; i < stops; ++i) {
            JSONObject nstop = BasicFactory.createJSONObject();
            // Offsets stay fixed; iother.solid is null for an empty fill, and interpolateColor
            // then fades the stop's alpha to 0.
            BasicFactory.put(nstop, "offset", iseries.gradientOffsets[i]);
            BasicFactory.put(nstop, "color", interpolateColor(iseries.gradientColors[i], iother.solid, t));
            BasicFactory.add(nextStops, nstop);
        }
        return nextStops;
    }

    private static JSONObject interpolateColor(double[] start, double[] end, double t) {
        // A null end stands for an empty fill: r,g,b are kept and alpha goes to 0, so a = 1 at t =
        // 0.25 gives 0.75.
        if (end == null) {
            return FillInterpolatorUtil.makeDojoColor(start[0], start[1], start[2],
                    interpolateValue(start[3], 0.0, t));
        }

        // A color counts as having no color only when all three channels are NaN.
        boolean snan = Double.isNaN(start[0]) && Double.isNaN(start[1]) && Double.isNaN(start[2]);
        boolean enan = Double.isNaN(end[0]) && Double.isNaN(end[1]) && Double.isNaN(end[2]);
        if (snan && enan) {
            // interpolate alpha value and keep everything as NaN
            return FillInterpolatorUtil.makeDojoColor(Double.NaN, Double.NaN, Double.NaN,
                    interpolateValue(start[3], end[3], t));
        }
        // With a color on only one side, that color is kept throughout rather than blended toward
        // NaN.
        if (enan) {
            // keep the start color, interpolate only alpha
            return FillInterpolatorUtil.makeDojoColor(start[0], start[1], start[2],
                    interpolateValue(start[3], end[3], t));
        } else if (snan) {
            // keep the end color, interpolate only alpha
            return FillInterpolatorUtil.makeDojoColor(end[0], end[1], end[2],
                    interpolateValue(start[3], end[3], t));
        }

        // makeDojoColor rounds the color channels: r from 0 to 255 at t = 0.5 gives 127.5, stored
        // as 128.
        return FillInterpolatorUtil.makeDojoColor(
                interpolateValue(start[0], end[0], t),
                interpolateValue(start[1], end[1], t),
                interpolateValue(start[2], end[2], t),
                interpolateValue(start[3], end[3], t));
    }

    private static double interpolateValue(double s, double e, double t) {
        // A NaN side yields the other value regardless of t, so a missing channel never turns the
        // result into NaN.
        if (Double.isNaN(s)) return e;
        if (Double.isNaN(e)) return s;
        // Equal values are returned directly, with no floating-point drift from the weighted sum.
        if (s == e) return s;
        return s * (1.0 - t) + e * t;
    }
}
