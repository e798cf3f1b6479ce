/*
 * Integer-typed parameter that stores any Number accepted by BasicFactory.isInteger, without
 * converting it; any other input goes to reportTypeMismatch, which throws.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * This is integer class specially kept for resolving long numeric
 */
public final class LongIntegerParameter extends Parameter {
    
    /**
     * Null until set, which is what hasValue tests.
     */
    private Number value = null;
    
    public LongIntegerParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution, List<ResolutionCase> resolutionCaseList, Integer resolveOrder) {
        super(id, label, description, required, resolution, resolutionCaseList, resolveOrder);
    }

    public final boolean hasValue() {
        return this.value != null;
    }
    
    public final Object getValue() {
        return this.value;
    }
    
    public void setValue(Object value) {
        if (BasicFactory.isInteger(value)) {
            this.value = (Number)value;
        } else {
            // reportTypeMismatch always throws EngineException, so a rejected value leaves the
            // stored value unchanged.
            reportTypeMismatch(value);
        }
    }
    
    /**
     * Reports INTEGER, since ParameterType has no separate long constant.
     */
    public final ParameterType getType() {
        return ParameterType.INTEGER;
    }
    
    public final Number getIntegerValue() {
        return this.value;
    }
    
    public final void setIntegerValue(Number value) {
        // Goes through setValue, so the same isInteger check applies.
        setValue(value);
    } 
}
