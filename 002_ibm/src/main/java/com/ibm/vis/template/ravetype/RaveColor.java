package com.ibm.vis.template.ravetype;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.template.internal.TemplateUtils;

import java.io.IOException;

/**
 * Rave2 color type specifying a long form color object.
 *
 */
public class RaveColor extends AbstractDataType {
    /**
     * The color description value.
     */
    private Object colorValue;

    /**
     * Define the color as an RGBA color.
     *
     * @param r
     *            The red value of the RGBA color. Value must be within the bounds of 0 inclusive to 255 inclusive.
     *
     * @param g
     *            The green value of the RGBA color. Value must be within the bounds of 0 inclusive to 255 inclusive.
     *
     * @param b
     *            The blue value of the RGBA color. Value must be within the bounds of 0 inclusive to 255 inclusive.
     *
     * @param a
     *            The alpha value of the RGBA color. Value must be within the bounds of 0 inclusive to 1.0 inclusive.
     */
    public void setRGBA(Number r, Number g, Number b, Number a) {
        // Only non-null components are written, comma-separated. For example, r=255, g=null, b=0,
        // a=null gives { "r": 255, "b": 0 }.
        String jsonStr = "";
        // Validation runs first, so invalid input throws before colorValue changes.
        ColorUtil.validateRGB(r, g, b);
        ColorUtil.validateZeroToOneRange(a);

        if (r != null)
            jsonStr = "\"r\": " + r;
        if (g != null)
            if (jsonStr.equals(""))
                jsonStr = "\"g\": " + g;
            else
                jsonStr += ", \"g\": " + g;

        if (b != null)
            if (jsonStr.equals(""))
                jsonStr = "\"b\": " + b;
            else
                jsonStr += ", \"b\": " + b;

        if (a != null)
            if (jsonStr.equals(""))
                jsonStr = "\"a\": " + a;
            else
                jsonStr += ", \"a\": " + a;

        if (!jsonStr.equals(""))
            jsonStr = "{ " + jsonStr + " }";

        // A parse failure is rethrown as EngineException here. setHSLA lets the IOException
        // propagate instead.
        try {
            colorValue = BasicFactory.parse(jsonStr);
        }
        catch (IOException e) {
            throw new EngineException("Failed to convert RGB values into a JSONObject", ErrorCode.TEMPLATE_INVALID_ARGUMENT, null);
        }
    }

    /**
     * Define the color by its HSLA color.
     *
     * @param h
     *            The hue component of the color value. Value must be within the bounds of 0 inclusive to 360 inclusive.
     * @param s
     *            The saturation component of the color value. Value must be within the bounds of 0 inclusive to 100 inclusive.
     * @param l
     *            The lightness component of the color value. Value must be within the bounds of 0 inclusive to 100 inclusive.
     * @param a
     *            The alpha component of the color value. Value must be within the bounds of 0 inclusive to 1.0 inclusive.
     */
    public void setHSLA(Number h, Number s, Number l, Number a) throws IOException {
        // Builds the same shape as setRGBA, using the keys h, s, l and a.
        String jsonStr = "";
        ColorUtil.validateHSL(h, s, l);
        ColorUtil.validateZeroToOneRange(a);

        if (h != null)
            jsonStr = "\"h\": " + h;
        if (s != null)
            if (jsonStr.equals(""))
                jsonStr = "\"s\": " + s;
            else
                jsonStr += ", \"s\": " + s;

        if (l != null)
            if (jsonStr.equals(""))
                jsonStr = "\"l\": " + l;
            else
                jsonStr += ", \"l\": " + l;

        if (a != null)
            if (jsonStr.equals(""))
                jsonStr = "\"a\": " + a;
            else
                jsonStr += ", \"a\": " + a;

        if (!jsonStr.equals(""))
            jsonStr = "{ " + jsonStr + " }";

        colorValue = BasicFactory.parse(jsonStr);
    }

    /**
     * Define RGB or HSL color values through differential calculations.
     *
     * @param d
     *            RGB channel modification value. If the base color value is in RGB, this value is used as a delta addition, if the base color is in HSL, this value
     *            is used as a delta multiplication. Modifying d against a HSL value is not recommended as most of the results will be gibberish.
     *
     * @param s
     *            HSL saturation modification value. If the base color value is in RGB, this is an unused parameter.
     *
     * @param l
     *            HSL lightness modification value. If the base color value is in RGB, this is an unused parameter.
     *
     * @param a
     *            Alpha channel modification value. This value is used as a delta multiplication.
     */
    public void setDelta(Number d, Number s, Number l, Number a) {
        // Delta keys are merged into an existing object color, for example one from setRGBA, or
        // into a new empty object. String colors cannot carry keys and are rejected.
        if (colorValue == null) {
            colorValue = BasicFactory.createJSONObject();
        }
        else if (BasicFactory.isString(colorValue)) {
            throw new EngineException("Delta values is not supported for String color", ErrorCode.PARAMETER_INVALID_VALUE, null);
        }
        // Only non-null arguments are written, so an earlier delta for an omitted argument is
        // kept.
        if (d != null) {
            BasicFactory.put(colorValue,"dValue", d);
        }
        if (s != null) {
            BasicFactory.put(colorValue,"dSaturation", s);
        }
        if (l != null) {
            BasicFactory.put(colorValue,"dLightness", l);
        }
        if (a != null) {
            BasicFactory.put(colorValue,"dAlpha", a);
        }
    }

    /**
     * Define the color by specifying its color name.
     *
     * @param colorValue
     *            The color name.
     *
     * @see ColorUtil#validateColorName(String)
     */
    public void setColorByName(String colorValue) {
        ColorUtil.validateColorName(colorValue);
        // Stored as the given string once validation passes.
        this.colorValue = colorValue;
    }

    /**
     * Define the color by specifying its HEX value.
     *
     * @param colorValue
     *            The HEX color string.
     *
     * @see ColorUtil#validateColorHexString(String)
     */
    public void setColorByHexString(String colorValue) {
        ColorUtil.validateColorHexString(colorValue);
        this.colorValue = colorValue;
    }

    /**
     * Define the color by specifying its CSS RGB value.
     *
     * @param colorValue
     *            The CSS color string, for example "rgb(3,7,8)" or "rgba(3,7,8,.8)".
     *
     * @see ColorUtil#validateColorCSSString(String)
     */
    public void setColorByCSSRgbString(String colorValue) {
        ColorUtil.validateColorCSSString(colorValue);
        this.colorValue = colorValue;
    }

    /**
     * Get the value of the color property.
     */
    @Override
    public Object getValue() {
        return colorValue;
    }
    
    /**
     * Accepts a color string or a JSON color object. null fails validation, and any other type is
     * reported as a mismatch.
     */
    @Override
    public void setValue(Object color) {
        TemplateUtils.validateForNotNullValue(color, ErrorCode.PARAMETER_INVALID_VALUE, "Color parameter parameter value can not be null");
        
        if (BasicFactory.isString(color)) {
            ColorUtil.validateColorString(color.toString());
            this.colorValue = color;
        }
        else if (BasicFactory.isObject(color)) {
            ColorUtil.validateColorObject((JSONObject)color);
            this.colorValue = color;
        }
        else{
            reportTypeMismatch(color, RaveDataType.RaveColor.toString());
        }
    }

    @Override
    public RaveDataType getType() {
        return RaveDataType.RaveColor;
    }
}
