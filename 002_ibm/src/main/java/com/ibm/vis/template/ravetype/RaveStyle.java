/*
 * Wraps a style object whose only handled attribute is its fill. setValue reads the "fill" entry
 * of an incoming JSON object and wraps it as a gradient fill when it carries gradient attributes,
 * or as a colour otherwise. It then passes the wrapper to setFill, which keeps the typed wrapper
 * and writes its JSON value into a lazily created style object that getValue returns.
 */
package com.ibm.vis.template.ravetype;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.TemplateUtils;

public class RaveStyle extends AbstractDataType {

    private static final java.lang.String KEY_FILL = "fill";
    /**
     * Stays null until a fill is set, so getValue returns null after an input object with no
     * "fill" key. Keys other than "fill" are never copied into it.
     */
    private JSONObject styleJSON = null;   
    private AbstractDataType fill = null; // either RaveGradientFill or RaveColor
    
    @Override
    public void setValue(Object value) {
        
        TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, "Null style value is not supported.");
        
        if (BasicFactory.isObject(value)) {
            if (BasicFactory.containsKey(value, KEY_FILL)) {
                final Object fillJSONObject = BasicFactory.getItem(value, KEY_FILL);
                // A fill that is not an object, or an object without gradient attributes, falls
                // through to RaveColor.
                if (BasicFactory.isObject(fillJSONObject) && RaveGradientFill.containsFillAttributes((JSONObject) fillJSONObject)) {
                    RaveGradientFill gradientValue = new RaveGradientFill();
                    gradientValue.setValue(fillJSONObject);
                    setFillForGradientColor(gradientValue);
                } else {
                    RaveColor colorValue = new RaveColor();
                    colorValue.setValue(fillJSONObject);
                    setFillForSolidColor(colorValue);
                }
            }
        } else {
                
            reportTypeMismatch(value, "RaveStyle");
            
        }        
    }
    
    @Override
    public Object getValue() {
        
        return this.styleJSON;
        
    }

    @SuppressWarnings("unchecked")
    private JSONObject getStyleJSON() {
        if (this.styleJSON == null) {
            this.styleJSON = BasicFactory.createJSONObject();
        }
        return this.styleJSON;
    }
    
    /* does not allow null fill */
    private void setFill(AbstractDataType pValue) {
        
        // Both the wrapper and the value it produces must be non-null, because that value is what
        // gets stored in the style JSON under "fill".
        TemplateUtils.validateForNotNullValue(pValue, ErrorCode.PARAMETER_INVALID_VALUE, "Null fill style is not supported");
        
        final Object valueObject = pValue.getValue();
        TemplateUtils.validateForNotNullValue(valueObject, ErrorCode.PARAMETER_INVALID_VALUE, "Null fill style is not supported");
        
        BasicFactory.put(getStyleJSON(), KEY_FILL, valueObject);
        this.fill = pValue;
        
    }

    public void setFillForSolidColor(RaveColor pValue) {
        
        setFill(pValue);
        
    }
    
    public void setFillForGradientColor(RaveGradientFill pValue) {
        
        setFill(pValue);
        
    }
    
    public AbstractDataType getFill() {
        return this.fill;
    }
    
    @Override
    public RaveDataType getType() {
        
        return RaveDataType.RaveStyle;
        
    }
    
}
