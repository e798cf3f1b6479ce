/*
 * Holds one color as optional RGBA channels, optional HSV/HSL overrides and optional delta
 * modifiers, each a double where NaN means unset, and resolves them into a concrete RGBA array.
 * getRGBA builds RGBA with unset channels counted as 0 and alpha as 1. Once a hue, saturation,
 * lightness, value or non-alpha modifier setter has run, it round-trips that RGB through HSV, and
 * through HSL when lightness is involved, so the overrides and modifiers take effect. Alpha is
 * resolved separately by buildAlpha, which caches its result in computedAlpha. combineWithColor
 * layers one color's set values over a copy of another, and interpolateWithColor and fadeAlpha
 * derive new instances.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.ColorProperty;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n(C) Copyright Example Vendor\r\n\r\n")
public final class ColorNew implements ColorProperty {

    public static final String RED = "r";
    public static final String GREEN = "g";
    public static final String BLUE = "b";
    public static final String ALPHA = "a";

    /*
     * HSV / HSL color values
     */
    public static final String VALUE = "v";
    public static final String LIGHTNESS = "l";
    public static final String SATURATION = "s";
    public static final String HUE = "h";

    /*
     * Modifier (delta) values applied on top of the base color.
     */
    public static final String D_ALPHA = "dAlpha";
    public static final String D_LIGHTNESS = "dLightness";
    public static final String D_SATURATION = "dSaturation";
    public static final String D_VALUE = "dValue";

    /**
     * Every channel and modifier uses NaN for unset; the constructor leaves the HSV/HSL fields and
     * modifiers NaN, and buildRGBA, buildAlpha and the override helpers substitute defaults when
     * reading them.
     */
    private double alpha;
    private double red;
    private double green;
    private double blue;
    private double hue;
    private double saturation;
    private double lightness;
    private double value;
    private double dAlpha;
    private double dSaturation;
    private double dLightness;
    private double dValue;
    /**
     * Raised by each HSV/HSL and non-alpha modifier setter that assigns a value and never cleared,
     * so once set getRGBA always takes the HSV path for this instance; cloneColor copies it.
     */
    private boolean needsHSLV;

    /**
     * Text form exchanged with package code through the accessors below; it plays no part in
     * equals, hashCode or isEmpty, and cloneColor does not copy it.
     */
    private String colorString;

    /*
     * The computed alpha takes dAlpha into account; it is reset whenever alpha is set and refreshed when the alpha is built.
     */
    private double computedAlpha;


    /**
     * Each channel goes through its setter, so RGB outside 0..255 throws IllegalArgumentException,
     * alpha is clamped to 0..1 and NaN arguments are stored as unset; the HSV/HSL fields and
     * modifiers are then assigned NaN directly, so needsHSLV stays false.
     */
    public ColorNew(final double r, final double g, final double b, final double a) {//NO_UCD

        setRed(r);
        setGreen(g);
        setBlue(b);
        setAlpha(a);
        hue = Double.NaN;
        saturation = Double.NaN;
        lightness = Double.NaN;
        value = Double.NaN;

        /*
         * Modifier values
         */
        dAlpha = Double.NaN;
        dSaturation = Double.NaN;
        dLightness = Double.NaN;
        dValue = Double.NaN;

        colorString = null;
    }


    /**
     * Compares the stored channels, HSV/HSL fields and modifiers through ColorUtil.isEqual;
     * computedAlpha, colorString and needsHSLV are left out of the comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof ColorNew)) {
            return false;
        }

        final ColorNew newColor = (ColorNew) obj;
        return ColorUtil.isEqual(alpha, newColor.alpha)//
                && ColorUtil.isEqual(alpha, newColor.alpha) //
                && ColorUtil.isEqual(blue, newColor.blue) //
                && ColorUtil.isEqual(green, newColor.green)//
                && ColorUtil.isEqual(red, newColor.red) //
                && ColorUtil.isEqual(hue, newColor.hue)//
                && ColorUtil.isEqual(saturation, newColor.saturation)//
                && ColorUtil.isEqual(lightness, newColor.lightness)//
                && ColorUtil.isEqual(value, newColor.value)//
                && ColorUtil.isEqual(dAlpha, newColor.dAlpha) //
                && ColorUtil.isEqual(dSaturation, newColor.dSaturation)//
                && ColorUtil.isEqual(dLightness, newColor.dLightness)//
                && ColorUtil.isEqual(dValue, newColor.dValue);
    }


    @Override
    public int hashCode() {
        // Hashes the channels that equals compares; adding 0.0 maps -0.0 to 0.0, which
        // ColorUtil.isEqual treats as equal, and all NaN values hash alike.
        int hash = 0;
        for (double d : new double[] { alpha, blue, green, red, hue, saturation, lightness, value, dAlpha, dSaturation, dLightness, dValue })
            hash = 31 * hash + Double.valueOf(d + 0.0).hashCode();
        return hash;
    }


    String getColorString() {
        return colorString;
    }


    void setColorString(final String colorString) {
        this.colorString = colorString;
    }


    /**
     * True only when all thirteen double fields, computedAlpha included, are NaN; new
     * ColorNew(NaN, NaN, NaN, NaN) qualifies because each setter stores NaN and setAlpha copies it
     * into computedAlpha.
     */
    public boolean isEmpty() {
        return Double.isNaN(red)//
                && Double.isNaN(blue)//
                && Double.isNaN(green)//
                && Double.isNaN(alpha)//
                && Double.isNaN(computedAlpha)//
                && Double.isNaN(dAlpha)//
                && Double.isNaN(dLightness)//
                && Double.isNaN(dSaturation)//
                && Double.isNaN(dValue)//
                && Double.isNaN(hue)//
                && Double.isNaN(lightness)//
                && Double.isNaN(saturation)//
                && Double.isNaN(value);
    }


    /**
     * Returns the color as an RGBA double array.
     *
     * @return An array of the following format: [red, green, blue, alpha] each calculated based on the others and any modifiers
     *         there may be.
     */
    @Override
    public synchronized double[] getRGBA() {
        // The HSV pass runs only after a flagging setter; dAlpha needs no flag because buildAlpha
        // applies it on every call.
        double[] rgba = buildRGBA();

        if (needsHSLV) {
            rgba = prepHSLV(rgba);
        }

        return rgba;
    }


    /**
     * Only the RGB slots of the input are read, and the alpha of the result comes from buildAlpha
     * inside the conversion. Explicit hue, saturation and value replace the derived ones before
     * dSaturation and dValue are added, so a derived saturation of 0.8 with dSaturation 0.5 ends
     * at 1.
     */
    private double[] prepHSLV(double[] rgba) {
        double[] hsv = overrideHSVWithFieldValues(convertRGBToHSV(rgba));
        hsv = applyModifiersToHSV(hsv);
        // Without a hue the saturation is zero
        if (hsv[0] != hsv[0]) { // NaN check
            // A NaN hue comes from a grey input with no hue override; zero saturation sends
            // convertHSVToRGB to its grey branch, which ignores hue, and in the HSL route makes q
            // equal p so hue2rgb returns p despite the NaN hue.
            hsv[1] = 0;
            hsv[1] = 0;
        }
        // The HSL route is taken only when a lightness override or dLightness is set; otherwise
        // the color goes straight back from HSV.
        if (Double.isNaN(lightness) && Double.isNaN(dLightness)) {
            rgba = convertHSVToRGB(hsv);
        } else {
            double[] hsl = convertHSVToHSL(hsv);
            // Override lightness before modifiers
            hsl[2] = overrideValue(hsl[2], lightness);
            // dLightness is added after the override and the sum is clamped to 0..1, so lightness
            // 0.4 with dLightness 0.3 gives 0.7.
            hsl = applyLightnessModifier(hsl);
            rgba = convertHSLToRGBA(hsl);
        }
        return rgba;
    }


    /**
     * The clamp keeps NaN as NaN; copying the result into computedAlpha lets a later buildAlpha
     * with no dAlpha return it directly.
     */
    void setAlpha(final double newAlpha) {
        final double clamped = clampToZeroOne(newAlpha);
        if (alpha == clamped) {
            return;
        }
        alpha = clamped;
        computedAlpha = alpha;
    }


    /**
     * Out-of-range values throw from clampRGBToLegalRange before anything is stored, and NaN is
     * stored as unset; setGreen and setBlue follow the same rules.
     */
    void setRed(final double newRed) {
        final double clamped = clampRGBToLegalRange(newRed);
        if (red == clamped) {
            return;
        }
        red = clamped;
    }


    void setGreen(final double newGreen) {
        final double clamped = clampRGBToLegalRange(newGreen);
        if (green == clamped) {
            return;
        }
        green = clamped;
    }


    void setBlue(final double newBlue) {
        final double clamped = clampRGBToLegalRange(newBlue);
        if (blue == clamped) {
            return;
        }
        blue = clamped;
    }


    /**
     * Hue is stored unclamped as a fraction of a full turn, the unit convertRGBToHSV produces;
     * since NaN never equals itself, the early return cannot skip a NaN, so passing NaN always
     * assigns and raises needsHSLV, as in the other HSV/HSL setters.
     */
    void setHue(final double hue) {
        if (this.hue == hue) {
            return;
        }
        this.hue = hue;
        needsHSLV = true;
    }


    /**
     * Stored unclamped; applyModifiersToHSV clamps the saturation to 0..1 whether or not
     * dSaturation is set.
     */
    void setSaturation(final double saturation) {
        if (this.saturation == saturation) {
            return;
        }
        this.saturation = saturation;
        needsHSLV = true;
    }


    /**
     * Stored unclamped; applyLightnessModifier clamps the final lightness to 0..1.
     */
    void setLightness(final double lightness) {
        if (this.lightness == lightness) {
            return;
        }
        this.lightness = lightness;
        needsHSLV = true;
    }


    /**
     * Stored unclamped; applyModifiersToHSV clamps the value to 0..1.
     */
    void setValue(final double value) {
        if (this.value == value) {
            return;
        }
        this.value = value;
        needsHSLV = true;
    }


    /**
     * Clamped to -1..1 and, unlike the other modifiers, does not raise needsHSLV, because
     * buildAlpha applies it on every getRGBA path.
     */
    void setdAlpha(final double newDAlpha) {
        final double clamped = clampModifierToLegalRange(newDAlpha);
        if (dAlpha == clamped) {
            return;
        }
        dAlpha = clamped;
    }


    void setdSaturation(final double newDSaturation) {
        final double clamped = clampModifierToLegalRange(newDSaturation);
        if (dSaturation == clamped) {
            return;
        }
        dSaturation = clamped;
        needsHSLV = true;
    }


    /**
     * Besides raising needsHSLV, a set dLightness switches prepHSLV onto its HSL route.
     */
    void setdLightness(final double newDLightness) {
        final double clamped = clampModifierToLegalRange(newDLightness);
        if (dLightness == clamped) {
            return;
        }
        dLightness = clamped;
        needsHSLV = true;
    }


    void setdValue(final double newDValue) {
        final double clamped = clampModifierToLegalRange(newDValue);
        if (dValue == clamped) {
            return;
        }
        dValue = clamped;
        needsHSLV = true;
    }


    /**
     * These private accessors let combineWithColor and interpolateWithColor read another
     * instance's fields; lightness and dLightness have none and are read from the fields directly.
     */
    private double getAlpha() {
        return alpha;
    }


    private double getRed() {
        return red;
    }


    private double getGreen() {
        return green;
    }


    private double getBlue() {
        return blue;
    }


    private double getHue() {
        return hue;
    }


    private double getSaturation() {
        return saturation;
    }


    private double getValue() {
        return value;
    }


    private double getdAlpha() {
        return dAlpha;
    }


    private double getdSaturation() {
        return dSaturation;
    }


    private double getdValue() {
        return dValue;
    }


    /**
     * NaN fails both comparisons and is returned unchanged, keeping unset values distinguishable;
     * 1.3 becomes 1 and -0.2 becomes 0.
     */
    private static double clampToZeroOne(final double alpha) {
        double newAlpha = alpha;
        if (alpha < 0) {
            newAlpha = 0;
        } else if (alpha > 1) {
            newAlpha = 1;
        }
        return newAlpha;
    }


    /**
     * Validates an RGB component, letting NaN (unset) through.
     *
     * @param color the component value
     * @return the unchanged color component
     * @throws IllegalArgumentException if the component lies outside 0..255
     */
    private static double clampRGBToLegalRange(final double color) {
        // NaN fails both comparisons and falls through to the final return, so unset components
        // are accepted.
        if (color < 0 || color > 255) { //NOPMD AvoidConditionCollapse
            if (Double.isNaN(color)) {
                return color;
            }
            throw new IllegalArgumentException("Color parameter outside of expected range: 0<=RGB<=255");
        }
        return color;
    }


    /**
     * Limits a delta to -1..1, so 1.5 becomes 1 and -2 becomes -1; NaN reaches neither bound and
     * is returned as unset.
     */
    private static double clampModifierToLegalRange(final double modifier) {
        if (modifier < -1) {
            return -1;
        } else if (modifier > 1) { //NOPMD AvoidConditionCollapse
            return 1;
        } else if (Double.isNaN(modifier)) {
            return modifier;
        }
        return modifier;
    }


    /**
     * With dAlpha set, alpha (1 when unset) plus dAlpha is clamped to 0..1: alpha 0.8 with dAlpha
     * -0.3 gives 0.5, and unset alpha with dAlpha -0.3 gives 0.7. Otherwise it returns
     * computedAlpha, which setAlpha keeps equal to alpha.
     */
    private double buildAlpha() {
        double localAlpha = computedAlpha;
        if (!Double.isNaN(dAlpha)) {
            localAlpha = clampToZeroOne(overrideValue(1, alpha) + overrideValue(0, dAlpha));
            // Store the new alpha so it won't have to be rebuilt next time
            computedAlpha = localAlpha;
        }
        if (localAlpha != localAlpha) { // NaN check
            // Missing alpha defaults to 1
            localAlpha = 1;
        }
        return localAlpha;
    }


    /**
     * Works on locals so the default of 0 is never written back; the fields stay NaN and keep
     * counting as unset in equals, isEmpty and combineWithColor.
     */
    private double[] buildRGBA() {
        double lRed = red;
        double lGreen = green;
        double lBlue = blue;
        // Missing color values count as 0
        if (lRed != lRed) { // NaN check
            lRed = 0;
        }
        if (lGreen != lGreen) { // NaN check
            lGreen = 0;
        }
        if (lBlue != lBlue) { // NaN check
            lBlue = 0;
        }
        return new double[] {lRed, lGreen, lBlue, buildAlpha()};
    }


    /**
     * Expects channels on the 0..255 scale and returns hue as a fraction of a turn in 0..1,
     * saturation in 0..1 and value as max/255. Pure red (255, 0, 0) gives bc = gc = 1 so h = 0,
     * and pure green (0, 255, 0) gives h = (2 + 1 - 1) / 6 = 1/3.
     */
    double[] convertRGBToHSV(final double[] rgb) {

        final double[] hsv = new double[3];
        final double red = rgb[0];
        final double green = rgb[1];
        final double blue = rgb[2];

        double h, v, r, g, b;
        final double rc, gc, bc;
        double s;

        final double max = red > green ? red : green;
        final double max2 = blue > max ? blue : max;
        final double min = red < green ? red : green;
        final double min2 = blue < min ? blue : min;

        r = red;
        g = green;
        b = blue;
        v = max2 / 255.0;
        if (max2 != 0) {
            // Saturation: 0 <= s <= 1
            s = (max2 - min2) / max2;
        } else {
            s = 0;
        }

        // Zero saturation means a grey or black input, where max2 - min2 is 0 and the formulas
        // below would divide by zero, so the hue is left NaN.
        if (s == 0) {
            h = Double.NaN;
        } else {
            // Hue: -1 <= h <= 5
            rc = (max2 - r) / (max2 - min2);
            gc = (max2 - g) / (max2 - min2);
            bc = (max2 - b) / (max2 - min2);
            if (r == max2) {
                h = bc - gc;
            } else if (g == max2) {
                h = 2.0 + rc - bc;
            } else {
                h = 4.0 + gc - rc;
            }
            h = h / 6.0;
            // Red-dominant colors with blue above green give a negative h: (255, 0, 128) yields
            // about -0.08, and adding 1 wraps it to about 0.92.
            if (h < 0) {
                h += 1.0;
            }
        }

        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;

        return new double[] {hsv[0], hsv[1], hsv[2]};
    }


    /**
     * Turns hue, saturation and value in 0..1 into integral 0..255 channels plus the alpha from
     * buildAlpha; adding 0.5 before the later floor rounds each channel to nearest.
     */
    double[] convertHSVToRGB(final double[] hsv) {
        double f, r, g, b;
        double p, q, t;
        final double h = hsv[0];
        final double s = hsv[1];
        final double v = hsv[2];
        if (s == 0) {
            // achromatic (grey)
            r = g = b = v * 255 + 0.5;
        } else {
            // Wraps the hue into 0..1 and scales it to six sectors; the integer part picks the
            // sector and f is the position within it, so h = 0.75 gives hNorm 4.5, sector 4, f
            // 0.5.
            final double hNorm = (h - Math.floor(h)) * 6.0;
            f = hNorm - Math.floor(hNorm);
            p = v * (1.0 - s);
            q = v * (1.0 - s * f);
            t = v * (1.0 - s * (1.0 - f));
            if (Math.floor(hNorm) == 0) {
                r = v * 255 + 0.5;
                g = t * 255 + 0.5;
                b = p * 255 + 0.5;
            } else if (Math.floor(hNorm) == 1) {
                r = q * 255 + 0.5;
                g = v * 255 + 0.5;
                b = p * 255 + 0.5;
            } else if (Math.floor(hNorm) == 2) {
                r = p * 255 + 0.5;
                g = v * 255 + 0.5;
                b = t * 255 + 0.5;
            } else if (Math.floor(hNorm) == 3) {
                r = p * 255 + 0.5;
                g = q * 255 + 0.5;
                b = v * 255 + 0.5;
            } else if (Math.floor(hNorm) == 4) {
                r = t * 255 + 0.5;
                g = p * 255 + 0.5;
                b = v * 255 + 0.5;
            } else if (Math.floor(hNorm) == 5) {
                r = v * 255 + 0.5;
                g = p * 255 + 0.5;
                b = q * 255 + 0.5;
            } else {
                // Reached when hNorm's floor is none of 0..5, as with a NaN hue, and yields black.
                r = 0;
                g = 0;
                b = 0;
            }
        }
        // This byte only fills the packed int; the alpha returned comes from buildAlpha.
        final int alpha = 0xFF << 24;

        /*
         * Pack the channels into an ARGB int and unpack them again, so that each channel ends up as an 8 bit value (0 - 255). This
         * also acts as a double to int conversion.
         */
        final int red = (int) Math.floor(r) << 16;
        final int green = (int) Math.floor(g) << 8;
        final int blue = (int) Math.floor(b) << 0;
        // With value in 0..1 each channel is at most 255.5 before the floor, so it fits its byte,
        // and the masks on unpacking keep exactly the low eight bits of each field.
        final int packed = alpha | red | green | blue; //ARGB packing

        // unpack the ARGB values...
        r = (packed >> 16) & 0XFF;
        g = (packed >> 8) & 0XFF;
        b = (packed >> 0) & 0XFF;

        return new double[] {r, g, b, buildAlpha()};
    }


    /**
     * q and p bound the channel range, and hue2rgb reads each channel at the hue shifted by +1/3,
     * 0 and -1/3. For h = 0, s = 1, l = 0.5, q = 1 and p = 0, so red reads q while green and blue
     * read p, giving (255, 0, 0).
     */
    double[] convertHSLToRGBA(final double[] hsl) {
        final double h = hsl[0];
        final double s = hsl[1];
        final double l = hsl[2];
        double r, g, b;

        final double q = l <= 0.5 ? l * (s + 1) : l + s - l * s;
        final double p = l * 2 - q;

        r = hue2rgb(p, q, h + 1 / 3.0);
        g = hue2rgb(p, q, h);
        b = hue2rgb(p, q, h - 1 / 3.0);

        r = Math.round(r * 255);
        g = Math.round(g * 255);
        b = Math.round(b * 255);

        return new double[] {r, g, b, buildAlpha()};
    }


    /**
     * Keeps the hue; lightness is (2 - s) * v / 2 and saturation is rescaled by whichever of l and
     * 2 - l is smaller. For s = 1, v = 1 this gives the result (h, 1, 0.5); for v = 0 lightness is
     * 0 and the HSV saturation is kept.
     */
    double[] convertHSVToHSL(final double[] hsv) {
        final double h = hsv[0]; // Hue unchanged
        final double s = hsv[1];
        final double v = hsv[2];
        double l = 0, sl;

        if (v != 0) {
            // lightness
            l = (2 - s) * v;
            // saturation
            sl = s * v;
            // Zero saturation stays zero without dividing.
            if (sl != 0) {
                if (l <= 1) {
                    sl /= l;
                } else {
                    sl /= 2 - l;
                }
            }
            // normalization
            l /= 2.0;
        } else {
            sl = s;
        }

        final double hH = h;
        final double hS = sl;
        final double hL = l;

        return new double[] {hH, hS, hL};
    }


    /**
     * Each derived component is replaced by its field when that field is set; the input array is
     * left unmodified.
     */
    private double[] overrideHSVWithFieldValues(final double[] hsv) {
        final double[] newArray = new double[hsv.length];
        newArray[0] = overrideValue(hsv[0], getHue());
        newArray[1] = overrideValue(hsv[1], getSaturation());
        newArray[2] = overrideValue(hsv[2], getValue());
        return newArray;
    }


    private static double overrideValue(final double defaultV, final double override) {
        if (!Double.isNaN(override)) {
            return override;
        }
        return defaultV;
    }


    private double[] applyLightnessModifier(final double[] hsl) {
        final double dLightnessValue = overrideValue(0, dLightness);
        final double newLightness = clampToZeroOne(hsl[2] + dLightnessValue);
        return new double[] {hsl[0], hsl[1], newLightness};
    }


    /**
     * Unset dSaturation and dValue count as 0, and both results are clamped to 0..1 even without a
     * modifier, which also bounds explicit saturation and value overrides.
     */
    private double[] applyModifiersToHSV(final double[] hsv) {
        final double dSaturationValue = overrideValue(0, getdSaturation());
        final double dValueValue = overrideValue(0, getdValue());

        final double newSaturation = clampToZeroOne(hsv[1] + dSaturationValue);
        final double newValue = clampToZeroOne(hsv[2] + dValueValue);

        return new double[] {hsv[0], newSaturation, newValue};
    }


    /**
     * Wraps t by a single step into 0..1, then reads a piecewise-linear curve: rising from p to q
     * over the first sixth, flat at q up to one half, falling back to p by two thirds, and p after
     * that. A NaN t fails every comparison and returns p.
     */
    private static double hue2rgb(final double p, final double q, double t) {
        double localT = t;
        if (localT < 0) {
            localT += 1;
        }
        if (localT > 1) {
            localT -= 1;
        }
        if (localT * 6 < 1) {
            return p + (q - p) * localT * 6;
        }
        if (localT * 2 < 1) {
            return q;
        }
        if (localT * 3 < 2) {
            return p + (q - p) * (2 / 3.0 - localT) * 6;
        }
        return p;
    }


    /**
     * The constructor rechecks the channels and sets computedAlpha to alpha, which buildAlpha
     * recomputes anyway when dAlpha is set; the other fields are copied directly, bypassing the
     * setters, so needsHSLV is carried over exactly.
     */
    ColorNew cloneColor() {
        final ColorNew newColor = new ColorNew(red, green, blue, alpha);
        newColor.hue = hue;
        newColor.saturation = saturation;
        newColor.lightness = lightness;
        newColor.value = value;
        newColor.dAlpha = dAlpha;
        newColor.dSaturation = dSaturation;
        newColor.dLightness = dLightness;
        newColor.dValue = dValue;
        newColor.needsHSLV = needsHSLV;
        return newColor;
    }


    /**
     * Other's set values win through the setters, its unset fields keep this color's values, and a
     * null other gives a plain copy. For example, (255, 0, 0) with alpha unset combined with (NaN,
     * NaN, NaN, 0.5) gives red at alpha 0.5.
     */
    public ColorNew combineWithColor(final ColorNew other) {
        final ColorNew newColor = cloneColor();
        if (other != null) {
            final double otherAlpha = other.getAlpha();
            final double otherRed = other.getRed();
            final double otherGreen = other.getGreen();
            final double otherBlue = other.getBlue();
            final double otherHue = other.getHue();
            final double otherSaturation = other.getSaturation();
            final double otherLightness = other.lightness;
            final double otherValue = other.getValue();
            final double otherDAlpha = other.getdAlpha();
            final double otherDSaturation = other.getdSaturation();
            final double otherDLightness = other.dLightness;
            final double otherDValue = other.getdValue();

            // Only values that are set (not NaN) override the copy
            if (otherAlpha == otherAlpha) {
                newColor.setAlpha(otherAlpha);
            }
            if (otherRed == otherRed) {
                newColor.setRed(otherRed);
            }
            if (otherGreen == otherGreen) {
                newColor.setGreen(otherGreen);
            }
            if (otherBlue == otherBlue) {
                newColor.setBlue(otherBlue);
            }
            if (otherHue == otherHue) {
                newColor.setHue(otherHue);
            }
            if (otherSaturation == otherSaturation) {
                newColor.setSaturation(otherSaturation);
            }
            if (otherLightness == otherLightness) {
                newColor.setLightness(otherLightness);
            }
            if (otherValue == otherValue) {
                newColor.setValue(otherValue);
            }
            if (otherDAlpha == otherDAlpha) {
                newColor.setdAlpha(otherDAlpha);
            }
            if (otherDSaturation == otherDSaturation) {
                newColor.setdSaturation(otherDSaturation);
            }
            if (otherDLightness == otherDLightness) {
                newColor.setdLightness(otherDLightness);
            }
            if (otherDValue == otherDValue) {
                newColor.setdValue(otherDValue);
            }
        }
        return newColor;
    }


    /**
     * Blends each field separately and builds the result through the constructor and setters;
     * otherColor is dereferenced without a check, so it must not be null. progress is used as
     * given, so red 100 to 200 at 0.25 gives 125.
     */
    public ColorNew interpolateWithColor(final ColorNew otherColor, final double progress) {
        final double interpolatedRed = getInterpolatedComponent(getRed(), otherColor.getRed(), progress, true);
        final double interpolatedGreen = getInterpolatedComponent(getGreen(), otherColor.getGreen(), progress, true);
        final double interpolatedBlue = getInterpolatedComponent(getBlue(), otherColor.getBlue(), progress, true);

        final double interpolatedHue = getInterpolatedComponent(getHue(), otherColor.getHue(), progress, false);
        final double interpolatedSaturation = getInterpolatedComponent(getSaturation(), otherColor.getSaturation(), progress, false);
        final double interpolatedLightness = getInterpolatedComponent(this.lightness, otherColor.lightness, progress, false);
        final double interpolatedValue = getInterpolatedComponent(getValue(), otherColor.getValue(), progress, false);

        final double interpolatedDAlpha = getInterpolatedComponent(getdAlpha(), otherColor.getdAlpha(), progress, false);
        final double interpolatedDLightness = getInterpolatedComponent(this.dLightness, otherColor.dLightness, progress, false);
        final double interpolatedDSaturation = getInterpolatedComponent(getdSaturation(), otherColor.getdSaturation(), progress, false);
        final double interpolatedDValue = getInterpolatedComponent(getdValue(), otherColor.getdValue(), progress, false);

        final double thisAlpha = getAlpha();
        final double otherAlpha = otherColor.getAlpha();
        double interpolatedAlpha = Double.NaN;
        // Alpha is blended when either side is set, counting the unset side as 1, so unset to 0.2
        // at progress 0.5 gives 0.6; with both unset it stays NaN.
        if (!Double.isNaN(thisAlpha) || !Double.isNaN(otherAlpha)) {
            double thisAlphaLocal = thisAlpha;
            double otherAlphaLocal = otherAlpha;
            if (Double.isNaN(thisAlpha)) {
                thisAlphaLocal = 1;
            }
            if (Double.isNaN(otherAlpha)) {
                otherAlphaLocal = 1;
            }
            interpolatedAlpha = getInterpolatedComponent(thisAlphaLocal, otherAlphaLocal, progress, false);
        }

        final double normalizedRed = ColorUtil.normalize(interpolatedRed);
        final double normalizedGreen = ColorUtil.normalize(interpolatedGreen);
        final double normalizedBlue = ColorUtil.normalize(interpolatedBlue);
        final double normalizedAlpha = ColorUtil.normalize(interpolatedAlpha);
        final ColorNew newColor = new ColorNew(normalizedRed, normalizedGreen, normalizedBlue, normalizedAlpha);
        // NaN never equals the stored NaN, so setHue and the later HSV/HSL setters always assign,
        // and the result always takes the HSV path in getRGBA.
        newColor.setdAlpha(interpolatedDAlpha);
        newColor.setdLightness(interpolatedDLightness);
        newColor.setdSaturation(interpolatedDSaturation);
        newColor.setdValue(interpolatedDValue);
        newColor.setHue(interpolatedHue);
        newColor.setLightness(interpolatedLightness);
        newColor.setSaturation(interpolatedSaturation);
        newColor.setValue(interpolatedValue);
        return newColor;
    }


    /**
     * Returns the other side when one is NaN, NaN when both are; otherwise it blends linearly and
     * rounds to whole numbers for RGB or to two decimals, so hue 0.1 to 0.5 at 0.5 gives 0.3.
     */
    private static double getInterpolatedComponent(final double fromValue, final double toValue, final double progress,
            final boolean round) {
        double newValue = 0;
        if (Double.isNaN(fromValue) || Double.isNaN(toValue)) {
            if (Double.isNaN(fromValue)) {
                newValue = toValue;
            } else {
                newValue = fromValue;
            }
        } else {
            newValue = interpolate(fromValue, toValue, progress);
            if (round) {
                newValue = Math.round(newValue);
            } else {
                // Round to 2 decimals
                newValue = Math.round(newValue * 100) / 100.0;
            }
        }
        return newValue;
    }


    private static double interpolate(final double value, final double newValue, final double progressToChange) {
        return value * (1 - progressToChange) + newValue * progressToChange;
    }


    /**
     * Resolves this color through getRGBA, baking modifiers and overrides into plain channels,
     * then scales alpha; alpha 0.8 with factor 0.5 gives 0.4, and setAlpha clamps results outside
     * 0..1. The returned color carries no HSV fields or modifiers.
     */
    public ColorNew fadeAlpha(final double factor) {
        final double[] color = getRGBA();
        return new ColorNew(color[0], color[1], color[2], color[3] * factor);
    }

}
