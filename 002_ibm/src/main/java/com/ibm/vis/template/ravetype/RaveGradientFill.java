package com.ibm.vis.template.ravetype;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Gradient;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.template.internal.TemplateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rave2 Gradient fill type specifying a long form of gradient fill description.
 *
 */
public class RaveGradientFill extends AbstractDataType {
    /**
     * Value label for type.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Value label for color offsets.
     */
    private static final String KEY_COLORS = "colors";
    /**
     * Value label for angle.
     */
    private static final String KEY_ANGLE = "angle";
    /**
     * Value label for focus.
     */
    private static final String KEY_FOCUS = "focus";
    /**
     * Value label for x value.
     */
    private static final String KEY_FOCUS_X = "x";
    /**
     * Value label for y value.
     */
    private static final String KEY_FOCUS_Y = "y";
    /**
     * Value label for global.
     */
    private static final String KEY_GLOBAL = "global";

    /**
     * The JSONObject representing this gradient fill specification.
     */
    private JSONObject fillValue = null;
    /**
     * Shadows of values written to fillValue, returned by the getters. angle and isGlobal read 0
     * and false until set. Color offsets have no shadow field.
     */
    private String gradientType;
    private Object focusX;
    private Object focusY;
    private double angle;
    private boolean isGlobal;

    /**
     * Return the JSONObject representing this fill's attributes.
     * 
     * @return JSONObject
     */
    private JSONObject getFillJSON() {
        // Created lazily, so getValue returns null until some setter writes a key.
        if (fillValue == null) {
            fillValue = BasicFactory.createJSONObject();
        }
        return fillValue;
    }
    
    /**
     * True only when every key is one of the gradient keys. Any other key gives false, and an
     * empty object gives false.
     */
    public static boolean containsFillAttributes(JSONObject sliceFill) {
        boolean containsFill = false;
        for (String key : BasicFactory.keySet(sliceFill)) {
            if (KEY_ANGLE.equals(key) || KEY_COLORS.equals(key) || KEY_FOCUS.equals(key) || KEY_GLOBAL.equals(key) || KEY_TYPE.equals(key)) {
                containsFill = true;
                continue;
            } else {
                containsFill = false;
                break;
            }
        }
        
        return containsFill;
    }

    /**
     * Set this gradient fill from a JSON object gradient fill specification in Rave2 long form.
     *
     * @param raveFillConfig
     *            A JSON object gradient fill specification. The value cannot be null.
     */
    @Override
    public void setValue(Object raveFillConfig) {
        // Keys are applied one by one in a fixed order. A later invalid key throws after earlier
        // keys were already written to fillValue.
        TemplateUtils.validateForNotNullValue(raveFillConfig, ErrorCode.PARAMETER_INVALID_VALUE, "Null gradient fill is not supported.");

        if (BasicFactory.isObject(raveFillConfig)) {
            if (BasicFactory.containsKey(raveFillConfig, KEY_TYPE)) {
                Object type = BasicFactory.getItem(raveFillConfig, KEY_TYPE);
                if (BasicFactory.isString(type)) {
                    setGradientType((String)type);
                }
                else {
                    throw new EngineException("Invalid gradient type", ErrorCode.PARAMETER_INVALID_VALUE, null);
                }
            }
            if (BasicFactory.containsKey(raveFillConfig, KEY_ANGLE)) {
                Object angle = BasicFactory.getItem(raveFillConfig, KEY_ANGLE);
                if (BasicFactory.isNumber(angle)) {
                    setAngle((Number)angle);
                }
                else {
                    throw new EngineException("Invalid gradient angle ", ErrorCode.PARAMETER_INVALID_VALUE, null);
                }
            }
            if (BasicFactory.containsKey(raveFillConfig, KEY_FOCUS)) {
                Object focus = BasicFactory.getItem(raveFillConfig, KEY_FOCUS);
                if (BasicFactory.isObject(focus)) {
                    // x and y are each wrapped as RaveLength. setFocus then requires at least one
                    // of them to hold a value.
                    Object x = BasicFactory.getItem(focus, KEY_FOCUS_X);
                    Object y = BasicFactory.getItem(focus, KEY_FOCUS_Y);
                    RaveLength xVar = new RaveLength();
                    xVar.setValue(x);
                    RaveLength yVar = new RaveLength();
                    yVar.setValue(y);
                    setFocus(xVar, yVar);
                }
                else {
                    throw new EngineException("Invalid gradient focus values", ErrorCode.PARAMETER_INVALID_VALUE, null);
                }
            }
            if (BasicFactory.containsKey(raveFillConfig, KEY_GLOBAL)) {
                Object isGlobal = BasicFactory.getItem(raveFillConfig, KEY_GLOBAL);
                if (BasicFactory.isBoolean(isGlobal)) {
                    setGlobal((Boolean)isGlobal);
                }
                else {
                    throw new EngineException("Invalid global value ", ErrorCode.PARAMETER_INVALID_VALUE, null);
                }
            }

            // Add offsets.
            if (BasicFactory.containsKey(raveFillConfig, KEY_COLORS)) {
                Object colors = BasicFactory.getItem(raveFillConfig, KEY_COLORS);
                if (BasicFactory.isArray(colors)) {
                    int arraySize = BasicFactory.getJSONArraySize((JSONArray)colors);
                    // An empty array is rejected, matching the rule in setColorOffset.
                    if (arraySize == 0) {
                        throw new EngineException("Empty color offset list is not supported" , ErrorCode.PARAMETER_INVALID_VALUE, null);
                    }
                    List<RaveColorOffset> exChanged = new ArrayList<RaveColorOffset>();
                    for (int i = 0; i < arraySize; i++) {
                        Object colorOffsetValue = BasicFactory.getArrayItem((JSONArray)colors, i);
                        RaveColorOffset colorOffset = new RaveColorOffset();
                        // Non-object entries yield empty color offsets, because
                        // RaveColorOffset.setValue ignores them.
                        colorOffset.setValue(colorOffsetValue);
                        exChanged.add(colorOffset);
                        
                    }
                    setColorOffset(exChanged);
                }
                else {
                    throw new EngineException("Invalid color offset value", ErrorCode.PARAMETER_INVALID_VALUE, null);
                }
            }
        } else {
            reportTypeMismatch(raveFillConfig, RaveDataType.RaveGradientFill.toString());
        }
    }

    /**
     * Returns the JSON object holding the long form specification of this Rave2 gradient fill.
     *
     * @return JSONObject The fill specification, or null if nothing has been set.
     */
    @Override
    public Object getValue() {
        return fillValue;
    }

    /**
     * Set the type of gradient.
     *
     * @param gradientType
     *            The gradient type as a string value. It must be a valid gradient type.
     */
    public void setGradientType(String gradientType) {
        TemplateUtils.validateForNotNullValue(gradientType, ErrorCode.PARAMETER_INVALID_VALUE, "Null gradient type is not supported.");

        // The type is written only when valid. An invalid type leaves the previous type in place.
        if (Gradient.isValidGradientType(gradientType)) {
            this.gradientType = gradientType;
            BasicFactory.put(getFillJSON(), KEY_TYPE, gradientType);
        }
        else {
            throw new EngineException("'" + gradientType + "' is not a supported fill gradient type.", ErrorCode.PARAMETER_INVALID_VALUE, null);
        }
    }

    public String getGradientType() {
        return gradientType;
    }
    
    /**
     * Set the focus of a radial gradient.
     *
     * @param focusX
     *            A Rave length value specifying the x value of the focus.
     * @param focusY
     *            A Rave length value specifying the y value of the focus.
     */
    public void setFocus(RaveLength focusX, RaveLength focusY) {
        // At least one coordinate must be non-null and have a value. A non-null coordinate whose
        // value is null is still written, as null.
        TemplateUtils.validate(focusX != null || focusY != null, ErrorCode.PARAMETER_INVALID_VALUE, "Both x and y value for focus cannot not be null");
        TemplateUtils.validate((focusX != null && focusX.getValue() != null) || (focusY != null && focusY.getValue() != null), ErrorCode.PARAMETER_INVALID_VALUE, "Empty Rave Length parameter is not supported.");
        JSONObject fields = null;
        if (focusX != null) {
            fields = BasicFactory.createJSONObject();
            BasicFactory.put(fields, KEY_FOCUS_X, focusX.getValue());
            this.focusX = focusX.getValue();
        }
        if (focusY != null) {
            if (fields == null) {
                fields = BasicFactory.createJSONObject();
            }
            BasicFactory.put(fields, KEY_FOCUS_Y, focusY.getValue());
            this.focusY = focusY.getValue();
        }

        // The focus object is replaced as a whole, so an omitted coordinate disappears from the
        // JSON. Its getter still returns the earlier value.
        if (fields != null) {
            BasicFactory.put(getFillJSON(), KEY_FOCUS, fields);
        }
    }

    /**
     * @return Rave length value
     */
    public Object getFocusX() {
        return focusX;
    }
    
    /**
     * @return Rave length value
     */
    public Object getFocusY() {
        return focusY;
    }

    /**
     * Set the angle of a linear gradient.
     *
     * @param angle
     *            The angle value.
     * @see #setGradientType(String)
     */
    public void setAngle(Number angle) {
        TemplateUtils.validateForNotNullValue(angle, ErrorCode.PARAMETER_INVALID_VALUE, "Null Gradient angle is not supported");

        // The JSON keeps the Number as given, and the field keeps its double value.
        BasicFactory.put(getFillJSON(), KEY_ANGLE, angle);
        this.angle = angle.doubleValue();
    }

    public double getAngle() {
        return angle;
    }
    
    /**
     * Set the global use of this gradient fill.
     *
     * @param isGlobal
     *            A Boolean value specifying whether the use of the gradient is global.
     */
    public void setGlobal(Boolean isGlobal) {
        TemplateUtils.validateForNotNullValue(isGlobal, ErrorCode.PARAMETER_INVALID_VALUE, "Null Global value is not supported");

        BasicFactory.put(getFillJSON(), KEY_GLOBAL, isGlobal);
        this.isGlobal = isGlobal;
    }
    
    public boolean getIsGlobal() {
        return isGlobal;
    }

    /**
     * Insert a color offset value at the given index. If the index is beyond the end of the current list, the list is first padded with empty
     * color offsets. A null color offset is inserted as an empty one.
     *
     * @param colorOffset
     *            A Color offset field.
     * @param offsetOrder
     *            An order index of this color offset field.
     */
    public void insertColorOffset(RaveColorOffset colorOffset, int offsetOrder) {
        // Index 0 is accepted.
        TemplateUtils.validate(offsetOrder >= 0, ErrorCode.TEMPLATE_INVALID_ARGUMENT, "Index of color offset should be greater then 0");

        JSONArray colors = (JSONArray)BasicFactory.getItem(getFillJSON(), KEY_COLORS);
        if (colors == null) {
            colors = BasicFactory.createJSONArray();
            BasicFactory.put(getFillJSON(), KEY_COLORS, colors);
        }

        int arraySize = BasicFactory.getJSONArraySize(colors);
        // Pads with empty objects up to the index. Inserting at 3 into a list of size 1 adds two
        // empty entries, and then the insert makes the size 4.
        if (arraySize < offsetOrder) {
            int remainder = offsetOrder - arraySize;
            for (int i = 0; i < remainder; i++) {
                BasicFactory.add(colors,  BasicFactory.createJSONObject());
            }
        }
        Object colorOffsetJSONObject = null;
        // A missing offset or one without a value is inserted as an empty object.
        if (colorOffset == null || colorOffset.getValue() == null) {
            colorOffsetJSONObject = BasicFactory.createJSONObject();
        }
        else {
            colorOffsetJSONObject = colorOffset.getValue();
        }
        
        BasicFactory.addAt(colors, colorOffsetJSONObject, offsetOrder);
    }

    /**
     * Set the color offsets, replacing any existing ones.
     *
     * @param colorOffsets
     *            A non-empty collection of ColorOffset values.
     */
    public void setColorOffset(List<RaveColorOffset> colorOffsets) {
        // Replaces the whole colors array, including entries added through insertColorOffset.
        TemplateUtils.validate(colorOffsets != null && colorOffsets.size() != 0, ErrorCode.PARAMETER_INVALID_VALUE, "Null or Empty color offset values are not supported.");
       
        JSONArray arrayOfColorOffset = BasicFactory.createJSONArray();
        for (RaveColorOffset colorOffset : colorOffsets) {
            BasicFactory.add(arrayOfColorOffset,colorOffset.getValue());
        }
        
        BasicFactory.put(getFillJSON(), KEY_COLORS, arrayOfColorOffset);
    }

    @Override
    public RaveDataType getType() {
        return RaveDataType.RaveGradientFill;
    }
}
