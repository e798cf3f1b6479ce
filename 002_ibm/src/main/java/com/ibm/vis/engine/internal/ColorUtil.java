/*
 * Builds, parses, blends and validates ColorNew values for the engine. Colors come from hex
 * strings, rgb()/rgba() strings, CSS color names, ColorSpec objects, raw channel values, or a
 * color-temperature scale, and missing channels are carried as NaN. The CSS name table is built
 * lazily on first use and shared across threads, while the hex palette and fixed defaults are
 * built once when the class loads. The validate methods mirror the parsing paths and throw
 * EngineException with PARAMETER_INVALID_VALUE on out-of-range or malformed input, rather than
 * falling back to a default color as the create methods do.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.ColorSpec;

import java.util.concurrent.ConcurrentHashMap;

/*
 * Helpers for creating, parsing and validating colors.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class ColorUtil {

    /**
     * Maps lower-case CSS names to RGB packed with red in the low byte; stays null until
     * getCSSColors first runs.
     */
    private static ConcurrentHashMap<String, Integer> CSS_COLORS;
    /**
     * Hex codes for the default palette; each is a 7-character #RRGGBB string, so
     * createColorFromHexCode takes its no-alpha branch and alpha stays NaN.
     */
    private final static String[] DEFAULT_COLOR_CODES = { "#0089CE", "#7CBC4A", "#D8C625", "#F79428", "#D6332F",
                    "#A83293", "#2A58A8", "#33A0DA", "#97C66D", "#E2DE59", "#FAA753", "#E46243", "#B45DA4", "#5C72B7",
                    "#69AFE0", "#AFD78F", "#EBEC86", "#FCBC7B", "#EA8768", "#C282B8", "#717CAD", };

    /**
     * Parsed form of DEFAULT_COLOR_CODES, filled by the static block below with one entry per
     * code, in the same order.
     */
    private static ColorNew DEFAULT_COLORS[] = new ColorNew[DEFAULT_COLOR_CODES.length];

    static {
        // Static initializers run in textual order, so this loop must stay below both array
        // declarations; it uses only parseHex and createColorFromRGBA, which need none of the
        // later static fields.
        for (int i = 0; i < DEFAULT_COLOR_CODES.length; i++) {
            DEFAULT_COLORS[i] = createColorFromHexCode(DEFAULT_COLOR_CODES[i]);
        }
    }

    /**
     * Volatile flag for double-checked locking in getCSSColors: the map writes made before the
     * flag is set false become visible to any thread that reads false.
     */
    private static volatile boolean cssColorsNeedsInit = true;
    /**
     * All four channels are zero, so alpha is 0; getCSSColorInternal returns this shared instance
     * for the name "transparent".
     */
    final static public ColorNew TRANSPARENT = new ColorNew(0, 0, 0, 0);
    /**
     * Shorthand hex for DEFAULT_FILL_COLOR: each "a" expands to 10 * 17 = 170, matching the
     * 170,170,170 below.
     */
    public static final String DEFAULT_FILL_COLOR_NAME = "#aaa";
    private static final ColorNew DEFAULT_FILL_COLOR = new ColorNew(170, 170, 170, 1.0);

    public static final String DEFAULT_STROKE_FILL_COLOR_NAME = "#000";
    private static final ColorNew DEFAULT_STROKE_FILL_COLOR = new ColorNew(0, 0, 0, 1.0);
    /**
     * The general fallback color is the same instance as the default stroke color (black, alpha
     * 1), so createColorFromString and toCanonicalColor fall back to black.
     */
    @SuppressWarnings("hiding")
    private static final ColorNew DEFAULT_COLOR = DEFAULT_STROKE_FILL_COLOR;
    /**
     * Shadows share the black stroke instance, not a copy.
     */
    private static final ColorNew DEFAULT_SHADOW_COLOR = DEFAULT_STROKE_FILL_COLOR;
    /**
     * Full red and green with no blue, at alpha 1.
     */
    private static final ColorNew DEFAULT_GLOW_COLOR = new ColorNew(255, 255, 0, 1.0);

    /**
     * Unlike ==, two NaNs count as equal here, so unset (NaN) channels compare equal; any other
     * pair uses plain ==, so 0.0 and -0.0 are also equal.
     */
    public static boolean isEqual(double f, double g) {
        if (Double.isNaN(f) && Double.isNaN(g)) {
            return true;
        }
        return (f == g);
    }

    /**
     * Blends channel by channel: frac 0 gives c1's values, frac 1 gives c2's. For example, black
     * and white (both alpha 1) at frac 0.25 give 63.75 for r, g and b. frac is not clamped, but
     * every result is clamped to 0..255 by normalize. NaN channels pass through as NaN, because
     * both the comparisons and Math.min/max carry NaN along.
     */
    public static ColorNew interpolateColor(ColorNew c1, ColorNew c2, double frac) {
        if (c1 == null && c2 == null) return null;
        // With only one color given, its RGB is kept and its alpha moves linearly toward 0: alpha
        // 1 at frac 0.5 becomes 0.5, and at frac 1 it becomes 0.
        if (c1 == null) {
            double[] rgba = c2.getRGBA();
            return new ColorNew(rgba[0], rgba[1], rgba[2], normalize(interpolateDouble(rgba[3], 0, frac)));
        } else
        if (c2 == null) {
            double[] rgba = c1.getRGBA();
            return new ColorNew(rgba[0], rgba[1], rgba[2], normalize(interpolateDouble(rgba[3], 0, frac)));
        }

        double[] rgba1 = c1.getRGBA();
        double[] rgba2 = c2.getRGBA();
        // When both colors are fully transparent there is nothing visible to blend, so the c1
        // instance itself is returned. A NaN alpha fails the <= test, so NaN alphas still go
        // through the blend.
        if (rgba1[3] <= 0 && rgba2[3] <= 0) {
            return c1;
        }

        // The same 0..255 clamp is applied to alpha as to r, g and b.
        double r = normalize(interpolateDouble(rgba1[0], rgba2[0], frac));
        double g = normalize(interpolateDouble(rgba1[1], rgba2[1], frac));
        double b = normalize(interpolateDouble(rgba1[2], rgba2[2], frac));
        double a = normalize(interpolateDouble(rgba1[3], rgba2[3], frac));

        ColorNew c = new ColorNew(r, g, b, a);

        return c;
    }

    /**
     * Clamps to the inclusive range 0..255: 300 becomes 255 and -4 becomes 0.
     */
    public static double normalize(double f) {
        return Math.max(Math.min(f, 255), 0);
    }

    /**
     * Linear interpolation that extrapolates when fraction is outside 0..1; left 10, right 20,
     * fraction 0.3 gives 13.
     */
    public static final double interpolateDouble(final double left, final double right, final double fraction) {
        return left + fraction * (right - left);
    }

    /**
     * Returns null for a null spec. Otherwise the first call builds a ColorNew and stores it on
     * the spec, and every later call returns that same instance without reading the spec's fields
     * again.
     */
    public static ColorNew createColorFromColorSpec(ColorSpec colorSpec) {
        if (colorSpec == null) return null;
        // A cached object is returned as-is, so spec field changes made after the first call are
        // not reflected.
        ColorNew c = (ColorNew)colorSpec.getCachedObject();
        if (c != null) return c;
        // Any missing r, g, b or a becomes NaN instead of 0, so unset channels stay
        // distinguishable from black or transparent.
        double r = checkForNull(colorSpec.r);
        double g = checkForNull(colorSpec.g);
        double b = checkForNull(colorSpec.b);
        double a = checkForNull(colorSpec.a);

        c = new ColorNew(r, g, b, a);
        // HSL/HSV values and the d-prefixed adjustments are applied only when present, after the
        // base RGBA is set, so an absent field leaves whatever the constructor set.
        if (null != colorSpec.h) c.setHue(colorSpec.h.doubleValue());
        if (null != colorSpec.s) c.setSaturation(colorSpec.s.doubleValue());
        if (null != colorSpec.l) c.setLightness(colorSpec.l.doubleValue());
        if (null != colorSpec.v) c.setValue(colorSpec.v.doubleValue());
        if (null != colorSpec.dAlpha) c.setdAlpha(colorSpec.dAlpha.doubleValue());
        if (null != colorSpec.dSaturation) c.setdSaturation(colorSpec.dSaturation.doubleValue());
        if (null != colorSpec.dValue) c.setdValue(colorSpec.dValue.doubleValue());
        if (null != colorSpec.dLightness) c.setdLightness(colorSpec.dLightness.doubleValue());
        // Caches the finished color on the spec for the early return above.
        colorSpec.setCachedObject(c);
        return c;
    }

    /**
     * Chooses a parser by prefix: '#' (case-sensitive) for hex, rgb( or rgba( (any case) for
     * functional notation, and a lower-cased CSS name lookup otherwise. Any string that none of
     * these can parse yields DEFAULT_COLOR (black) instead of null; only a null string returns
     * null.
     */
    public static ColorNew createColorFromString(String colorString) {
        ColorNew c = null;
        if (colorString == null) return c;
        if (colorString.startsWith("#")) {
            c = createColorFromHexCode(colorString);
        }
        // color css string
        else if (colorString.toLowerCase().startsWith("rgb(") || colorString.toLowerCase().startsWith("rgba(")) {
            // Both rgb( and rgba( use the same parser, which decides on alpha by counting
            // comma-separated parts rather than by the prefix.
            c = createColorFromRGBString(colorString);
        } else c = getCSSColorInternal(colorString.toLowerCase());

        // The fallback covers malformed hex, bad rgb() text and unknown names alike.
        if (c == null) c = createDefaultColor();

        return c;
    }

    /**
     * Returns the shared DEFAULT_COLOR instance; callers that modify it change it for every later
     * caller.
     */
    public static ColorNew createDefaultColor() {
        return DEFAULT_COLOR;
    }

    public static ColorNew getDefaultStrokeColor() {
        return DEFAULT_STROKE_FILL_COLOR;
    }

    public static ColorNew getDefaultFillColor() {
        return DEFAULT_FILL_COLOR;
    }

    public static ColorNew getDefaultGlowColor() {
        return DEFAULT_GLOW_COLOR;
    }

    public static ColorNew getDefaultShadowColor() {
        return DEFAULT_SHADOW_COLOR;
    }

    public static ColorNew getTransparentColor() {
        return TRANSPARENT;
    }

    /**
     * A color with every channel NaN, meaning no channel has been set.
     */
    public static ColorNew createColor() {
        return new ColorNew(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public static ColorNew createColorFromRGBA(double r, double g, double b, double a) {
        return new ColorNew(r, g, b, a);
    }

    /**
     * Alpha is left NaN, unlike createColorFromRGBString, which defaults alpha to 1.
     */
    public static ColorNew createColorFromRGB(double r, double g, double b) {
        return createColorFromRGBA(r, g, b, Double.NaN);
    }

    /**
     * A null derived color returns base unchanged; otherwise derived does the combining and base
     * is passed in as its argument.
     */
    public static ColorNew makeCombinedColor(ColorNew base, ColorNew derived) {
        if (derived == null) return base;
        ColorNew combinedColors = derived.combineWithColor(base);
        return combinedColors;

    }

    /**
     * Maps a missing Number to NaN so that unset channels flow through as NaN.
     */
    private static double checkForNull(Number o) {
        return (o == null) ? Double.NaN : o.doubleValue();
    }

    /**
     * Reads one hex digit (shorthand) or two from position start. A shorthand digit is scaled by
     * 17 so that 0..f covers 0..255, for example "a" gives 170 and "f" gives 255. The substring
     * must exist, which the callers ensure by checking the string length first.
     */
    public static int parseHex(String hex, int start, boolean short_hand) {
        // IntegerUtil.parseInt is treated as returning null for text it cannot parse; that case
        // becomes -1.
        Number i = IntegerUtil.parseInt(hex.substring(start, start + (short_hand ? 1 : 2)), 16);
        if (i == null) return -1;
        int n = ((int)i.doubleValue());
        // -1 from a failed parse is returned unscaled, so callers can detect it with a simple
        // less-than-zero test.
        return short_hand ? n * 17 : n;
    }

    /**
     * Accepts only '#' plus 3, 4, 6 or 8 hex digits (total length 4, 5, 7 or 9); any other length
     * returns null. Alpha, when present, is scaled to 0..1, and without it alpha stays NaN.
     */
    private static ColorNew createColorFromHexCode(String hex) {
        int r = 0, g = 0, b = 0;
        double a = Double.NaN;
        int len = hex.length();
        // The leading '#' is not checked here; positions start at 1 simply to skip the first
        // character.
        if (len == 4) {
            r = parseHex(hex, 1, true);
            g = parseHex(hex, 2, true);
            b = parseHex(hex, 3, true);
        } else if (len == 5) // with alpha
        {
            r = parseHex(hex, 1, true);
            g = parseHex(hex, 2, true);
            b = parseHex(hex, 3, true);
            // A failed alpha digit gives -1 / 255, which is negative and is rejected by the check
            // below. "#f008" gives an alpha of 8 * 17 / 255, about 0.533.
            a = parseHex(hex, 4, true) / 255.0;
        } else if (len == 7) {
            r = parseHex(hex, 1, false);
            g = parseHex(hex, 3, false);
            b = parseHex(hex, 5, false);
        } else if (len == 9) // with alpha
        {
            r = parseHex(hex, 1, false);
            g = parseHex(hex, 3, false);
            b = parseHex(hex, 5, false);
            a = parseHex(hex, 7, false) / 255.0;
        } else return null;
        // The NaN alpha of the 3- and 6-digit forms passes this check, because NaN < 0 is false.
        if ((r < 0) || (g < 0) || (b < 0) || (a < 0)) return null;

        return createColorFromRGBA(r, g, b, a);

    }

    /**
     * Parses the text between the first '(' and the first ')' as 3 or 4 comma-separated numbers;
     * other counts return null. Alpha defaults to 1 when only three values are given, so
     * "rgb(255,0,0)" becomes 255, 0, 0 with alpha 1.
     */
    private static ColorNew createColorFromRGBString(String rgb) {
        // Without a closing parenthesis the substring bounds below could not be formed.
        if (rgb.indexOf(")") < 0) return null;

        // The callers only reach this after a prefix check, so a '(' is present at index 3 or 4.
        String[] rgbValues = rgb.substring(rgb.indexOf("(") + 1, rgb.indexOf(")")).split(",");

        // rgb(1,2) has too few parts and rgb(1,2,3,4,5) too many; both return null.
        if (rgbValues.length < 3 || rgbValues.length > 4) return null;

        double r = BasicFactory.parseDouble(rgbValues[0]);
        double g = BasicFactory.parseDouble(rgbValues[1]);
        double b = BasicFactory.parseDouble(rgbValues[2]);
        // Alpha is not range-checked or clamped here; values are passed on as parsed.
        double a = 1;
        if (rgbValues.length == 4) {
            a = BasicFactory.parseDouble(rgbValues[3]);
        }

        return createColorFromRGBA(r, g, b, a);

    }

    /**
     * Null input returns null. A String goes through createColorFromString, and any other object
     * is cast to ColorSpec, so any other type causes a ClassCastException.
     */
    public static ColorNew toCanonicalColor(Object colorObject) {
        ColorNew c = null;
        if (colorObject != null) {
            if (BasicFactory.isString(colorObject)) {
                c = createColorFromString((String)colorObject);
            } else {
                // A spec whose ColorNew reports isEmpty is replaced by the default black.
                c = createColorFromColorSpec((ColorSpec)colorObject);
                if (c.isEmpty()) {
                    c = createDefaultColor();
                }

            }
        }
        return c;
    }

    /**
     * Builds the CSS name map only once, even under concurrent first calls: the unsynchronized
     * flag check skips locking after setup, and the second check inside the lock stops a thread
     * that waited from rebuilding the map.
     */
    @SuppressWarnings("boxing")
    private static ConcurrentHashMap<String, Integer> getCSSColors() {
        if (cssColorsNeedsInit) {
            synchronized (ColorUtil.class) {
                if (cssColorsNeedsInit) {

                    // Initial capacity 150 at load factor 0.75 and concurrency level 1; the map is
                    // only written inside this block and only read afterwards.
                    CSS_COLORS = new ConcurrentHashMap<String, Integer>(150, (float)0.75, 1);

                    CSS_COLORS.put("aliceblue", createIntFromRGB(0xf0, 0xf8, 0xff));
                    CSS_COLORS.put("antiquewhite", createIntFromRGB(0xfa, 0xeb, 0xd7));
                    CSS_COLORS.put("aqua", createIntFromRGB(0x00, 0xff, 0xff));
                    CSS_COLORS.put("aquamarine", createIntFromRGB(0x7f, 0xff, 0xd4));
                    CSS_COLORS.put("azure", createIntFromRGB(0xf0, 0xff, 0xff));
                    CSS_COLORS.put("beige", createIntFromRGB(0xf5, 0xf5, 0xdc));
                    CSS_COLORS.put("bisque", createIntFromRGB(0xff, 0xe4, 0xc4));
                    CSS_COLORS.put("black", createIntFromRGB(0x00, 0x00, 0x00));
                    CSS_COLORS.put("blanchedalmond", createIntFromRGB(0xff, 0xeb, 0xcd));
                    CSS_COLORS.put("blue", createIntFromRGB(0x00, 0x00, 0xff));
                    CSS_COLORS.put("blueviolet", createIntFromRGB(0x8a, 0x2b, 0xe2));
                    CSS_COLORS.put("brown", createIntFromRGB(0xa5, 0x2a, 0x2a));
                    CSS_COLORS.put("burlywood", createIntFromRGB(0xde, 0xb8, 0x87));
                    CSS_COLORS.put("cadetblue", createIntFromRGB(0x5f, 0x9e, 0xa0));
                    CSS_COLORS.put("chartreuse", createIntFromRGB(0x7f, 0xff, 0x00));
                    CSS_COLORS.put("chocolate", createIntFromRGB(0xd2, 0x69, 0x1e));
                    CSS_COLORS.put("coral", createIntFromRGB(0xff, 0x7f, 0x50));
                    CSS_COLORS.put("cornflowerblue", createIntFromRGB(0x64, 0x95, 0xed));
                    CSS_COLORS.put("cornsilk", createIntFromRGB(0xff, 0xf8, 0xdc));
                    CSS_COLORS.put("crimson", createIntFromRGB(0xdc, 0x14, 0x3c));
                    CSS_COLORS.put("cyan", createIntFromRGB(0x00, 0xff, 0xff));
                    CSS_COLORS.put("darkblue", createIntFromRGB(0x00, 0x00, 0x8b));
                    CSS_COLORS.put("darkcyan", createIntFromRGB(0x00, 0x8b, 0x8b));
                    CSS_COLORS.put("darkgoldenrod", createIntFromRGB(0xb8, 0x86, 0x0b));
                    CSS_COLORS.put("darkgray", createIntFromRGB(0xa9, 0xa9, 0xa9));
                    CSS_COLORS.put("darkgreen", createIntFromRGB(0x00, 0x64, 0x00));
                    CSS_COLORS.put("darkgrey", createIntFromRGB(0xa9, 0xa9, 0xa9));
                    CSS_COLORS.put("darkkhaki", createIntFromRGB(0xbd, 0xb7, 0x6b));
                    CSS_COLORS.put("darkmagenta", createIntFromRGB(0x8b, 0x00, 0x8b));
                    CSS_COLORS.put("darkolivegreen", createIntFromRGB(0x55, 0x6b, 0x2f));
                    CSS_COLORS.put("darkorange", createIntFromRGB(0xff, 0x8c, 0x00));
                    CSS_COLORS.put("darkorchid", createIntFromRGB(0x99, 0x32, 0xcc));
                    CSS_COLORS.put("darkred", createIntFromRGB(0x8b, 0x00, 0x00));
                    CSS_COLORS.put("darksalmon", createIntFromRGB(0xe9, 0x96, 0x7a));
                    CSS_COLORS.put("darkseagreen", createIntFromRGB(0x8f, 0xbc, 0x8f));
                    CSS_COLORS.put("darkslateblue", createIntFromRGB(0x48, 0x3d, 0x8b));
                    CSS_COLORS.put("darkslategray", createIntFromRGB(0x2f, 0x4f, 0x4f));
                    CSS_COLORS.put("darkslategrey", createIntFromRGB(0x2f, 0x4f, 0x4f));
                    CSS_COLORS.put("darkturquoise", createIntFromRGB(0x00, 0xce, 0xd1));
                    CSS_COLORS.put("darkviolet", createIntFromRGB(0x94, 0x00, 0xd3));
                    CSS_COLORS.put("deeppink", createIntFromRGB(0xff, 0x14, 0x93));
                    CSS_COLORS.put("deepskyblue", createIntFromRGB(0x00, 0xbf, 0xff));
                    CSS_COLORS.put("dimgray", createIntFromRGB(0x69, 0x69, 0x69));
                    CSS_COLORS.put("dimgrey", createIntFromRGB(0x69, 0x69, 0x69));
                    CSS_COLORS.put("dodgerblue", createIntFromRGB(0x1e, 0x90, 0xff));
                    CSS_COLORS.put("firebrick", createIntFromRGB(0xb2, 0x22, 0x22));
                    CSS_COLORS.put("floralwhite", createIntFromRGB(0xff, 0xfa, 0xf0));
                    CSS_COLORS.put("forestgreen", createIntFromRGB(0x22, 0x8b, 0x22));
                    CSS_COLORS.put("fuchsia", createIntFromRGB(0xff, 0x00, 0xff));
                    CSS_COLORS.put("gainsboro", createIntFromRGB(0xdc, 0xdc, 0xdc));
                    CSS_COLORS.put("ghostwhite", createIntFromRGB(0xf8, 0xf8, 0xff));
                    CSS_COLORS.put("gold", createIntFromRGB(0xff, 0xd7, 0x00));
                    CSS_COLORS.put("goldenrod", createIntFromRGB(0xda, 0xa5, 0x20));
                    CSS_COLORS.put("gray", createIntFromRGB(0x80, 0x80, 0x80));
                    CSS_COLORS.put("grey", createIntFromRGB(0x80, 0x80, 0x80));
                    CSS_COLORS.put("green", createIntFromRGB(0x00, 0x80, 0x00));
                    CSS_COLORS.put("greenyellow", createIntFromRGB(0xad, 0xff, 0x2f));
                    CSS_COLORS.put("honeydew", createIntFromRGB(0xf0, 0xff, 0xf0));
                    CSS_COLORS.put("hotpink", createIntFromRGB(0xff, 0x69, 0xb4));
                    CSS_COLORS.put("indianred", createIntFromRGB(0xcd, 0x5c, 0x5c));
                    CSS_COLORS.put("indigo", createIntFromRGB(0x4b, 0x00, 0x82));
                    CSS_COLORS.put("ivory", createIntFromRGB(0xff, 0xff, 0xf0));
                    CSS_COLORS.put("khaki", createIntFromRGB(0xf0, 0xe6, 0x8c));
                    CSS_COLORS.put("lavender", createIntFromRGB(0xe6, 0xe6, 0xfa));
                    CSS_COLORS.put("lavenderblush", createIntFromRGB(0xff, 0xf0, 0xf5));
                    CSS_COLORS.put("lawngreen", createIntFromRGB(0x7c, 0xfc, 0x00));
                    CSS_COLORS.put("lemonchiffon", createIntFromRGB(0xff, 0xfa, 0xcd));
                    CSS_COLORS.put("lightblue", createIntFromRGB(0xad, 0xd8, 0xe6));
                    CSS_COLORS.put("lightcoral", createIntFromRGB(0xf0, 0x80, 0x80));
                    CSS_COLORS.put("lightcyan", createIntFromRGB(0xe0, 0xff, 0xff));
                    CSS_COLORS.put("lightgoldenrodyellow", createIntFromRGB(0xfa, 0xfa, 0xd2));
                    CSS_COLORS.put("lightgray", createIntFromRGB(0xd3, 0xd3, 0xd3));
                    CSS_COLORS.put("lightgreen", createIntFromRGB(0x90, 0xee, 0x90));
                    CSS_COLORS.put("lightgrey", createIntFromRGB(0xd3, 0xd3, 0xd3));
                    CSS_COLORS.put("lightpink", createIntFromRGB(0xff, 0xb6, 0xc1));
                    CSS_COLORS.put("lightsalmon", createIntFromRGB(0xff, 0xa0, 0x7a));
                    CSS_COLORS.put("lightseagreen", createIntFromRGB(0x20, 0xb2, 0xaa));
                    CSS_COLORS.put("lightskyblue", createIntFromRGB(0x87, 0xce, 0xfa));
                    CSS_COLORS.put("lightslategray", createIntFromRGB(0x77, 0x88, 0x99));
                    CSS_COLORS.put("lightslategrey", createIntFromRGB(0x77, 0x88, 0x99));
                    CSS_COLORS.put("lightsteelblue", createIntFromRGB(0xb0, 0xc4, 0xde));
                    CSS_COLORS.put("lightyellow", createIntFromRGB(0xff, 0xff, 0xe0));
                    CSS_COLORS.put("lime", createIntFromRGB(0x00, 0xff, 0x00));
                    CSS_COLORS.put("limegreen", createIntFromRGB(0x32, 0xcd, 0x32));
                    CSS_COLORS.put("linen", createIntFromRGB(0xfa, 0xf0, 0xe6));
                    CSS_COLORS.put("magenta", createIntFromRGB(0xff, 0x00, 0xff));
                    CSS_COLORS.put("maroon", createIntFromRGB(0x80, 0x00, 0x00));
                    CSS_COLORS.put("mediumaquamarine", createIntFromRGB(0x66, 0xcd, 0xaa));
                    CSS_COLORS.put("mediumblue", createIntFromRGB(0x00, 0x00, 0xcd));
                    CSS_COLORS.put("mediumorchid", createIntFromRGB(0xba, 0x55, 0xd3));
                    CSS_COLORS.put("mediumpurple", createIntFromRGB(0x93, 0x70, 0xdb));
                    CSS_COLORS.put("mediumseagreen", createIntFromRGB(0x3c, 0xb3, 0x71));
                    CSS_COLORS.put("mediumslateblue", createIntFromRGB(0x7b, 0x68, 0xee));
                    CSS_COLORS.put("mediumspringgreen", createIntFromRGB(0x00, 0xfa, 0x9a));
                    CSS_COLORS.put("mediumturquoise", createIntFromRGB(0x48, 0xd1, 0xcc));
                    CSS_COLORS.put("mediumvioletred", createIntFromRGB(0xc7, 0x15, 0x85));
                    CSS_COLORS.put("midnightblue", createIntFromRGB(0x19, 0x19, 0x70));
                    CSS_COLORS.put("mintcream", createIntFromRGB(0xf5, 0xff, 0xfa));
                    CSS_COLORS.put("mistyrose", createIntFromRGB(0xff, 0xe4, 0xe1));
                    CSS_COLORS.put("moccasin", createIntFromRGB(0xff, 0xe4, 0xb5));
                    CSS_COLORS.put("navajowhite", createIntFromRGB(0xff, 0xde, 0xad));
                    CSS_COLORS.put("navy", createIntFromRGB(0x00, 0x00, 0x80));
                    CSS_COLORS.put("oldlace", createIntFromRGB(0xfd, 0xf5, 0xe6));
                    CSS_COLORS.put("olive", createIntFromRGB(0x80, 0x80, 0x00));
                    CSS_COLORS.put("olivedrab", createIntFromRGB(0x6b, 0x8e, 0x23));
                    CSS_COLORS.put("orange", createIntFromRGB(0xff, 0xa5, 0x00));
                    CSS_COLORS.put("orangered", createIntFromRGB(0xff, 0x45, 0x00));
                    CSS_COLORS.put("orchid", createIntFromRGB(0xda, 0x70, 0xd6));
                    CSS_COLORS.put("palegoldenrod", createIntFromRGB(0xee, 0xe8, 0xaa));
                    CSS_COLORS.put("palegreen", createIntFromRGB(0x98, 0xfb, 0x98));
                    CSS_COLORS.put("paleturquoise", createIntFromRGB(0xaf, 0xee, 0xee));
                    CSS_COLORS.put("palevioletred", createIntFromRGB(0xdb, 0x70, 0x93));
                    CSS_COLORS.put("papayawhip", createIntFromRGB(0xff, 0xef, 0xd5));
                    CSS_COLORS.put("peachpuff", createIntFromRGB(0xff, 0xda, 0xb9));
                    CSS_COLORS.put("peru", createIntFromRGB(0xcd, 0x85, 0x3f));
                    CSS_COLORS.put("pink", createIntFromRGB(0xff, 0xc0, 0xcb));
                    CSS_COLORS.put("plum", createIntFromRGB(0xdd, 0xa0, 0xdd));
                    CSS_COLORS.put("powderblue", createIntFromRGB(0xb0, 0xe0, 0xe6));
                    CSS_COLORS.put("purple", createIntFromRGB(0x80, 0x00, 0x80));
                    CSS_COLORS.put("red", createIntFromRGB(0xff, 0x00, 0x00));
                    CSS_COLORS.put("rosybrown", createIntFromRGB(0xbc, 0x8f, 0x8f));
                    CSS_COLORS.put("royalblue", createIntFromRGB(0x41, 0x69, 0xe1));
                    CSS_COLORS.put("saddlebrown", createIntFromRGB(0x8b, 0x45, 0x13));
                    CSS_COLORS.put("salmon", createIntFromRGB(0xfa, 0x80, 0x72));
                    CSS_COLORS.put("sandybrown", createIntFromRGB(0xf4, 0xa4, 0x60));
                    CSS_COLORS.put("seagreen", createIntFromRGB(0x2e, 0x8b, 0x57));
                    CSS_COLORS.put("seashell", createIntFromRGB(0xff, 0xf5, 0xee));
                    CSS_COLORS.put("sienna", createIntFromRGB(0xa0, 0x52, 0x2d));
                    CSS_COLORS.put("silver", createIntFromRGB(0xc0, 0xc0, 0xc0));
                    CSS_COLORS.put("skyblue", createIntFromRGB(0x87, 0xce, 0xeb));
                    CSS_COLORS.put("slateblue", createIntFromRGB(0x6a, 0x5a, 0xcd));
                    CSS_COLORS.put("slategray", createIntFromRGB(0x70, 0x80, 0x90));
                    CSS_COLORS.put("slategrey", createIntFromRGB(0x70, 0x80, 0x90));
                    CSS_COLORS.put("snow", createIntFromRGB(0xff, 0xfa, 0xfa));
                    CSS_COLORS.put("springgreen", createIntFromRGB(0x00, 0xff, 0x7f));
                    CSS_COLORS.put("steelblue", createIntFromRGB(0x46, 0x82, 0xb4));
                    CSS_COLORS.put("tan", createIntFromRGB(0xd2, 0xb4, 0x8c));
                    CSS_COLORS.put("teal", createIntFromRGB(0x00, 0x80, 0x80));
                    CSS_COLORS.put("thistle", createIntFromRGB(0xd8, 0xbf, 0xd8));
                    CSS_COLORS.put("tomato", createIntFromRGB(0xff, 0x63, 0x47));
                    CSS_COLORS.put("turquoise", createIntFromRGB(0x40, 0xe0, 0xd0));
                    CSS_COLORS.put("violet", createIntFromRGB(0xee, 0x82, 0xee));
                    CSS_COLORS.put("wheat", createIntFromRGB(0xf5, 0xde, 0xb3));
                    CSS_COLORS.put("white", createIntFromRGB(0xff, 0xff, 0xff));
                    CSS_COLORS.put("whitesmoke", createIntFromRGB(0xf5, 0xf5, 0xf5));
                    CSS_COLORS.put("yellow", createIntFromRGB(0xff, 0xff, 0x00));
                    CSS_COLORS.put("yellowgreen", createIntFromRGB(0x9a, 0xcd, 0x32));

                    // Must stay the last step: clearing the flag publishes the filled map, so
                    // moving it above the puts would let readers skip the lock and see a partly
                    // filled map.
                    cssColorsNeedsInit = false;
                }
            }
        }
        return CSS_COLORS;
    }

    /**
     * Packs red into bits 0-7, green into 8-15 and blue into 16-23, the reverse of #RRGGBB. For
     * example, aliceblue f0,f8,ff packs to 0xfff8f0.
     */
    private static int createIntFromRGB(int r, int g, int b) {
        int number = (r) | (g << 8) | (b << 16);
        return number;
    }

    /**
     * Returns TRANSPARENT for "transparent", the table color for a known name, or null otherwise.
     * Table colors come back with alpha NaN via createColorFromRGB.
     */
    private static ColorNew getCSSColorInternal(String cssColorName) {
        ColorNew c = null;
        // "transparent" is matched before the table lookup, because the table holds no alpha and
        // no entry for it.
        if ("transparent".equals(cssColorName.toLowerCase())) {
            c = TRANSPARENT;
        } else {
            // Looks up the lower-case name, so lookups ignore case even when the caller has not
            // lower-cased the name.
            Integer colorVal = getCSSColors().get(cssColorName.toLowerCase());
            if (colorVal != null) {
                int rgbVal = colorVal.intValue();
                // Unpacks in the reverse order of createIntFromRGB: 0xfff8f0 gives r 0xf0, g 0xf8,
                // b 0xff.
                int r = (rgbVal) & 0xff;
                int g = (rgbVal & 0xff00) >> 8;
                int b = (rgbVal & 0xff0000) >> 16;
                c = createColorFromRGB(r, g, b);
            }
        }

        return c;
    }

    /**
     * Returns the shared array itself, so writes to its elements are seen by every later caller.
     */
    public static ColorNew[] getDefaultColors() {
        return DEFAULT_COLORS;
    }

    /**
     * Null throws, and the empty string is accepted without a lookup. Any other name must be a key
     * of the CSS table, matched without regard to case.
     */
    public static void validateColorName(String colorName) {
        if (colorName == null) {
            throw new EngineException("Color name string can not be null", ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

        if (colorName.equals("")) {
            return;
        }

        // Checks against the same lazily built table that getCSSColorInternal reads, so both use
        // the same set of names.
        if (!getCSSColors().containsKey(colorName.toLowerCase())) {
            throw new EngineException("Color name string " + colorName + " is not valid",
                    ErrorCode.PARAMETER_INVALID_VALUE, null);
        }
    }

    /**
     * Each channel may be null or anywhere in 0..255 inclusive; NaN also passes, because both
     * comparisons are false. On failure the message lists all three values, with "null ," in place
     * of any missing one.
     */
    public static void validateRGB(Number r, Number g, Number b) {
        if (((r != null) && ((r.doubleValue() < 0) || (r.doubleValue() > 255)))
                        || ((g != null) && ((g.doubleValue() < 0) || (g.doubleValue() > 255)))
                        || ((b != null) && ((b.doubleValue() < 0) || (b.doubleValue() > 255)))) {
            // Builds the message text only on the failure path.
            String msg = "";
            if (r != null) msg += r + ", ";
            else {
                msg += "null ,";
            }
            if (g != null) msg += g + ", ";
            else {
                msg += "null ,";
            }
            if (b != null) msg += b;
            else {
                msg += "null";
            }
            throw new EngineException("Color parameter values " + msg + " outside of expected range: 0<=RGB<=255",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

    }

    /**
     * Same scheme as validateRGB, but each of h, s and l must be within 0..1 inclusive.
     */
    public static void validateHSL(Number h, Number s, Number l) {
        if (((h != null) && ((h.doubleValue() < 0) || (h.doubleValue() > 1)))
                        || ((s != null) && ((s.doubleValue() < 0) || (s.doubleValue() > 1)))
                        || ((l != null) && ((l.doubleValue() < 0) || (l.doubleValue() > 1)))) {
            String msg = "";
            if (h != null) msg += h + ", ";
            else {
                msg += "null ,";
            }
            if (s != null) msg += s + ", ";
            else {
                msg += "null ,";
            }
            if (l != null) msg += l;
            else {
                msg += "null";
            }
            throw new EngineException("Color parameter values" + msg + " outside of expected range: 0.0<=HSL<=1.0",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

    }

    /**
     * Null passes; otherwise the value must be within 0..1, so an alpha of 1.5 throws while 0 and
     * 1 pass.
     */
    public static void validateZeroToOneRange(Number a) {
        if ((a != null) && ((a.doubleValue() < 0) || (a.doubleValue() > 1))) {
            throw new EngineException("Color parameter value" + a + " outside of expected range: 0.0<=value<=1.0",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }
    }

    /**
     * Null throws and the empty string is accepted. Otherwise it reads the text between the first
     * '(' and ')' as 3 or 4 comma-separated numbers, checks r, g and b against 0..255, and checks
     * a fourth value against 0..1. The prefix itself is not checked.
     */
    public static void validateColorCSSString(String rgba) {
        if (rgba == null) {
            throw new EngineException(
                            "Color css RGB string can not be null. Valid formats are - \" rgb(int r, int g, int b)\", \"rgba(int r, int g, int b, int a)\"",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }
        // An empty string is treated as no color rather than as a malformed one.
        if (rgba.length() == 0) {
            return;
        }
        // Uses the same slicing and comma split as createColorFromRGBString, so both accept the
        // same layouts.
        String[] rgbValues = rgba.substring(rgba.indexOf("(") + 1, rgba.indexOf(")")).split(",");

        if (rgbValues.length < 3 || rgbValues.length > 4) {
            throw new EngineException(
                            "Color css RGB string "
                                            + rgba
                                            + " is of invalid length. Valid formats are - \" rgb(int r, int g, int b)\", \"rgba(int r, int g, int b, int a)\"",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

        double r = BasicFactory.parseDouble(rgbValues[0]);
        double g = BasicFactory.parseDouble(rgbValues[1]);
        double b = BasicFactory.parseDouble(rgbValues[2]);

        // The doubles are autoboxed to Double to fit validateRGB's Number parameters.
        validateRGB(r, g, b);
        if (rgbValues.length == 4) {
            double a = BasicFactory.parseDouble(rgbValues[3]);
            // Alpha must be within 0..1 here, while createColorFromRGBString accepts any value.
            validateZeroToOneRange(a);
        }

    }

    /**
     * Null throws, the empty string passes, and any other string must start with '#' and parse
     * through createColorFromHexCode. "#12345" (length 6) is rejected as the wrong length.
     */
    public static void validateColorHexString(String hex) {
        // The length guard makes charAt(0) safe and lets the empty string reach the early return
        // below.
        if (hex == null || (hex.length() > 0 && hex.charAt(0) != '#')) {
            throw new EngineException(
                            "Color hex string can not be null and should start with #. Valid formats are - \"#RRGGBBAA\", \"#RRGGBB\", \"#RGBA\", \"#RGB\".",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

        if (hex.length() == 0) {
            return;
        }
        // Reuses the real parser, so the accepted lengths and digits match exactly what
        // createColorFromString will build.
        ColorNew c = createColorFromHexCode(hex);
        if (c == null) {
            throw new EngineException(
                            "Color hex string - "
                                            + hex
                                            + " is of invalid length or malformed. Valid formats are - \"#RRGGBBAA\", \"#RRGGBB\", \"#RGBA\", \"#RGB\".",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);

        }

        double r = c.getRGBA()[0];
        double g = c.getRGBA()[1];
        double b = c.getRGBA()[2];
        // Hex parsing already keeps r, g and b in 0..255 and alpha in 0..1 or NaN, so the range
        // checks below only restate those bounds.
        double a = c.getRGBA()[3];
        validateRGB(r, g, b);
        validateZeroToOneRange(a);
    }

    /**
     * Null throws. Each listed key is read as a Number, so a key holding a non-numeric value gives
     * a ClassCastException; absent keys are skipped by the null-tolerant checks.
     */
    public static void validateColorObject(JSONObject co) {
        if (co == null) {
            throw new EngineException(
                            "Color object passed is can not be null. valid values are - 0 <= r,g,b values =< 255 0.0 <= h,s,l,a =< 1.0, \n -1.0 <= dValue,dSaturation,dLightness,dAlpha =< 1.0 ",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

        // Reads every key up front, before any check, so a non-numeric value under any key fails
        // before range checking starts.
        Number a = (Number)BasicFactory.getItem(co, "a");
        Number r = (Number)BasicFactory.getItem(co, "r");
        Number g = (Number)BasicFactory.getItem(co, "g");
        Number b = (Number)BasicFactory.getItem(co, "b");

        Number h = (Number)BasicFactory.getItem(co, "h");
        Number s = (Number)BasicFactory.getItem(co, "s");
        Number l = (Number)BasicFactory.getItem(co, "l");
        Number v = (Number)BasicFactory.getItem(co, "v");
        Number dA = (Number)BasicFactory.getItem(co, "dAlpha");
        Number dSaturation = (Number)BasicFactory.getItem(co, "dSaturation");
        Number dl = (Number)BasicFactory.getItem(co, "dLightness");
        Number dValue = (Number)BasicFactory.getItem(co, "dValue");

        // r, g, b must be in 0..255; a, v, h, s and l in 0..1; and the four d-prefixed adjustments
        // in -1..1.
        validateRGB(r, g, b);
        validateZeroToOneRange(a);
        validateZeroToOneRange(v);
        validateHSL(h, s, l);

        validateDeltaValue(dA);
        validateDeltaValue(dSaturation);
        validateDeltaValue(dl);
        validateDeltaValue(dValue);

    }

    /**
     * Null throws. Otherwise it uses the same prefix dispatch as createColorFromString, so
     * validation follows the same path the string would take when it is parsed.
     */
    public static void validateColorString(String colorString) {
        if (colorString == null) {
            throw new EngineException(
                            "Color object passed can not be null. valid values are - 0 <= r,g,b values =< 255 0.0 <= a =< 1.0",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);

        }

        // The '#' test is case-sensitive, while the rgb( and rgba( tests below ignore case.
        if (colorString.startsWith("#")) {
            validateColorHexString(colorString);
        }
        // color css string
        else if (colorString.toLowerCase().startsWith("rgb(") || colorString.toLowerCase().startsWith("rgba(")) {
            validateColorCSSString(colorString);
        } else validateColorName(colorString);

    }

    /**
     * Null passes; otherwise the value must be within -1..1 inclusive, so -1 and 1 pass and 1.01
     * throws.
     */
    static void validateDeltaValue(Number a) {
        if (a == null) return;
        if ((a.doubleValue() < -1) || (a.doubleValue() > 1)) {
            throw new EngineException("Color object passed" + a
                            + " is invalid. valid values are -1.0 <= dValue,dSaturation,dLightness,dAlpha =< 1.0 ",
                            ErrorCode.PARAMETER_INVALID_VALUE, null);
        }

    }

    /**
     * Converts a 0..1 scale to a color temperature, estimates the chromaticity x from a cubic in
     * 1/T (with separate coefficients up to 4000 K, up to 7000 K and above), derives y from x,
     * turns xy into XYZ at Y = 1, multiplies by the matrix below, and scales each channel against
     * the largest one. For example, scaleFactor 0.5 gives 5000 K and takes the middle branch,
     * while scaleFactor 1 gives 500 K and takes the first branch.
     */
    public static ColorNew temperature(double scaleFactor) {
        // a scale factor of 0..1 maps to 9500..500 kelvins
        double temperatureKelvins = 500 + (9000 * (1 - scaleFactor));
        // Holds r, g and b weights, first in linear form and then scaled to 0..255 before
        // truncation.
        double[] weightings = new double[3];

        // Stored transposed: column n, not row n, holds the XYZ coefficients for output channel n,
        // which is why the loop indexes [row][n].
        double[][] equalEnergyRGBMatrix = { { 3.24071, -0.969258, 0.0556352 },
                        { -1.53726, 1.87599, -0.203996 }, { -0.498571, 0.0415557, 1.05707 } };

        // Out-of-range scaleFactor values are not clamped, so they produce temperatures outside
        // 500..9500 K and go through the same three formulas.
        double x;
        // calculate the xD coordinate of the colour
        if (temperatureKelvins <= 4000)
            x = 2.7475E08 / (temperatureKelvins * temperatureKelvins * temperatureKelvins)
                            - 985980.0 / (temperatureKelvins * temperatureKelvins) + 1174.44 / temperatureKelvins
                            + 0.145986;
        else if (temperatureKelvins <= 7000)
            x = -4.607E09 / (temperatureKelvins * temperatureKelvins * temperatureKelvins)
                            + 2.9678E06 / (temperatureKelvins * temperatureKelvins) + 99.11 / temperatureKelvins
                            + 0.244063;
        else x = -2.0064E09 / (temperatureKelvins * temperatureKelvins * temperatureKelvins)
                        + 1.9018E06 / (temperatureKelvins * temperatureKelvins) + 247.48 / temperatureKelvins
                        + 0.23704;

        // calculate the yD coordinate of the colour, which is a direct function
        // of the xD coordinate
        double y = -3.0 * x * x + (2.87 * x) - 0.275;

        // use xy as coordinates to get xyz
        double xc = x / y;
        // Y is fixed at 1, so only the ratios between channels matter; they are normalized by the
        // maximum below.
        double yc = 1.0;
        double zc = (1.0 - x - y) / y;

        // now xyz can be converted to rgb space
        double max = 0;
        // Starting max at 0 means only a positive weight can become the maximum used for scaling.
        for (int n = 0; n < 3; n++) {
            // The float cast rounds each weight to single precision before it is stored back in
            // the double array.
            weightings[n] = (float)((xc * equalEnergyRGBMatrix[0][n]) + (yc * equalEnergyRGBMatrix[1][n]) + (zc * equalEnergyRGBMatrix[2][n]));
            if (weightings[n] > max) max = weightings[n];
        }
        // limit each channel to between 0.1 and 0.9 of the largest one
        weightings[0] = 255.0 * Math.min(Math.max(0.1, weightings[0] / max), 0.9);
        weightings[1] = 255.0 * Math.min(Math.max(0.1, weightings[1] / max), 0.9);
        weightings[2] = 255.0 * Math.min(Math.max(0.1, weightings[2] / max), 0.9);
        // A channel at the maximum gives 255 * 0.9 = 229.5, floored to 229; one at 5% of the
        // maximum is raised to 0.1 and gives 25.5, floored to 25. Alpha is left NaN by
        // createColorFromRGB.
        return createColorFromRGB((int)Math.floor(weightings[0]), (int)Math.floor(weightings[1]),
                        (int)Math.floor(weightings[2]));
    }
}
