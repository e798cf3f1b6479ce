package com.ibm.vis.template.ravetype;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

/**
 * Rave2 Color Offset Data. A color offset contains an optional color element and an optional offset element.
 *
 */
public class RaveColorOffset extends AbstractDataType {
    /**
     * Value label for offset value.
     */
    private static final String KEY_OFFSET = "offset";
    /**
     * Value label for color value.
     */
    private static final String KEY_COLOR = "color";

    /**
     * These mirror what colorOffsetValue holds, and are reset together by setColorOffsetValue.
     */
    private RaveColor color;
    private Number offset;
    private JSONObject colorOffsetValue = null;

    /**
     * Default constructor, create a new RaveColorOffset.
     */
    public RaveColorOffset() {
        colorOffsetValue = BasicFactory.createJSONObject();
    }

    /**
     * @param raveJSONObject A RaveColorOffset JSON value.
     */
    @Override
    public void setValue(Object raveJSONObject) {
        // null or non-object input leaves the previous value unchanged. A color entry is validated
        // through RaveColor.setValue. An offset that is not a Number fails at the cast.
        if (raveJSONObject!= null && BasicFactory.isObject(raveJSONObject)) {
            RaveColor color = null;
            Number offset = null;
            if (BasicFactory.containsKey(raveJSONObject, KEY_COLOR)) {
                color = new RaveColor();
                color.setValue( BasicFactory.getItem(raveJSONObject, KEY_COLOR));
            }
            if (BasicFactory.containsKey(raveJSONObject, KEY_OFFSET)) {
                offset = (Number) BasicFactory.getItem(raveJSONObject, KEY_OFFSET);
            }
            
            setColorOffsetValue(color, offset);
        }
        
        // Do nothing for null or non-object values.
    }

    /**
     * Get the value of the ColorOffset property.
     *
     * @return The JSONObject holding the color and offset values.
     */
    @Override
    public Object getValue() {
        return colorOffsetValue;
    }
    
    /**
     * Set this color offset by specifying the color and offset values.
     *
     * @param color
     *            A Rave color. This value is optional(may be null).
     * @param offset
     *            The offset value. This value is optional(may be null).
     */
    
    public void setColorOffsetValue(RaveColor color, Number offset) {
        this.color = color;
        this.offset = offset;
        // The object is rebuilt on each call, so a null argument removes that key. The offset is
        // stored as a double, so 1 becomes 1.0.
        colorOffsetValue = BasicFactory.createJSONObject();

        if (this.color != null) {
            BasicFactory.put(colorOffsetValue,KEY_COLOR, this.color.getValue());
        }
        if (this.offset != null) {
            BasicFactory.put(colorOffsetValue,KEY_OFFSET, this.offset.doubleValue());
        }
    }

    @Override
    public RaveDataType getType() {
        return RaveDataType.RaveColorOffset;
    }
}
