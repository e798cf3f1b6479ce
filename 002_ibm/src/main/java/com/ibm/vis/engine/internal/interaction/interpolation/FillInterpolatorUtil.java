package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

public class FillInterpolatorUtil {
    /**
     * Channels are rounded to integers; alpha is kept as a fractional value.
     */
    public static JSONObject makeDojoColor(double r, double g, double b, double a) {
        // create a color object that has r,g,b,a keys only if the values are not NaN
        JSONObject col = BasicFactory.createJSONObject();
        if (!Double.isNaN(r)) BasicFactory.put(col, "r", (int)Math.round(r));
        if (!Double.isNaN(g)) BasicFactory.put(col, "g", (int)Math.round(g));
        if (!Double.isNaN(b)) BasicFactory.put(col, "b", (int)Math.round(b));
        if (!Double.isNaN(a)) BasicFactory.put(col, "a", a);
        return col;
    }

    public static double[] makeColorFromDojo(JSONObject color) {
        // missing channels become NaN, a missing alpha becomes 1.0
        return new double[] {
                BasicFactory.getNumberWithDefault(color, "r", Double.NaN),
                BasicFactory.getNumberWithDefault(color, "g", Double.NaN),
                BasicFactory.getNumberWithDefault(color, "b", Double.NaN),
                BasicFactory.getNumberWithDefault(color, "a", 1.0),
        };
    }

    /**
     * Gives every colour an alpha of 1.0 when it has none, so alpha can always be interpolated.
     * Gradient stops are filled in; otherwise the fill itself is treated as the colour.
     */
    public static void ensureFillAlphas(JSONObject fill) {
        if (fill == null) return;

        // if there are set gradient colors, then process those.
        // if not, then process straight up solid color
        JSONArray gcolors = (JSONArray)BasicFactory.getItem(fill, "colors");
        if (gcolors != null) {
            int stops = BasicFactory.size(gcolors);
            for (int i = 0; i < stops; ++i) {
                // A stop with no color object is skipped because ensureColorAlpha ignores null.
                JSONObject c = (JSONObject)BasicFactory.getItem(BasicFactory.getArrayItem(gcolors, i), "color");
                ensureColorAlpha(c);
            }
        } else {
            ensureColorAlpha(fill);
        }
    }

    public static void ensureColorAlpha(JSONObject color) {
        if (color == null) return;

        if (BasicFactory.getItem(color, "a") == null)
            BasicFactory.put(color, "a", 1.0);
    }
}
