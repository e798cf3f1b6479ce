/*
 * Parameter that holds a length value passed through RaveLength. Both setters check that their
 * input is not null, then store whatever the RaveLength reports as its value; hasValue turns true
 * once a non-null value has been stored.
 */
package com.ibm.vis.template;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;
import com.ibm.vis.template.ravetype.RaveLength;

import java.util.List;

public class LengthParameter extends Parameter {
    
    /**
     * Message shared by every null check in both setters.
     */
    private final String NULL_ERROR_MSG = "Null value is not supported in LengthParameter";
    /**
     * Holds the result of RaveLength.getValue, not the RaveLength object. It is null until a value
     * is set.
     */
    private Object lengthValue = null;
    
    public LengthParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution, List<ResolutionCase> resolutionCaseList, Integer resolveOrder) {
        super(id, label, description, required, resolution, resolutionCaseList, resolveOrder);
    }

    @Override
    public ParameterType getType() {
        return ParameterType.LENGTH;
    }

    @Override
    public boolean hasValue() {
        return lengthValue != null;
    }

    @Override
    public Object getValue() {
        return lengthValue;
    }

    @Override
    public void setValue(Object value) {
        //Check null condition
        TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, NULL_ERROR_MSG);
        
        //create a RaveLength object
        RaveLength lengthObj = new RaveLength();
        lengthObj.setValue(value);
        // What is stored is the RaveLength's own result after setValue, which may differ from the
        // raw input.
        lengthValue = lengthObj.getValue();
    }

    public void setLengthValue(RaveLength value) {
        //Check null condition
        TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, NULL_ERROR_MSG);
        // Both the RaveLength and the value inside it are checked, since only the inner value is
        // stored.
        TemplateUtils.validateForNotNullValue(value.getValue(), ErrorCode.PARAMETER_INVALID_VALUE, NULL_ERROR_MSG);
        lengthValue = value.getValue();
    }
}
