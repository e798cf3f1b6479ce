package com.ibm.vis.template.ravetype;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * Base of the Rave2 value types. Each subclass validates input in setValue and reports its
 * RaveDataType.
 */
public abstract class AbstractDataType {
    /**
     * Set the value of Rave data type. The value may be Number/JSONObject for different data types. 
     * @param value
     */
    public abstract void setValue(Object value);
    
    /**
     * Return the value of this data type.
     * @return the value
     */
    public abstract Object getValue();
    
    /**
     * Always throws EngineException, so callers never continue past this call.
     */
    protected static void reportTypeMismatch(Object data, String msg) {
        throw new EngineException("Value - " + data+ " is not valid for type - '" + msg + "'", ErrorCode.PARAMETER_INVALID_VALUE, "Template");
    }
    
    public abstract RaveDataType getType();
}
