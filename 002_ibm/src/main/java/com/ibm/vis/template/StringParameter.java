package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Template parameter for String value.
 * 
 */
public final class StringParameter extends Parameter {

    /**
     * String value of parameter
     */
    private String value;

    /**
     * Constructs a <code>StringParameter</code>
     * @param id The unique identifier for the instance
     * @param label The short label of the instance
     * @param description The description of the instance
     * @param required true if the parameter is required
     * @param resolutionItemList list of resolution items to set another
     *            parameter's value 
     * @param resolutionCaseList list of resolution case.
     * @param resolveOrder position to resolve the parameter.
     */
    public StringParameter(String id, String label, String description,
            boolean required, List<ResolutionItem> resolutionItemList,
            List<ResolutionCase> resolutionCaseList,
            Integer resolveOrder) {
        super(id, label, description, required, resolutionItemList,
                resolutionCaseList, resolveOrder);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.vis.template.Parameter#hasValue()
     */
    public boolean hasValue() {
        return value != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.vis.template.Parameter#getValue()
     */
    public final Object getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.vis.template.Parameter#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
        // A non-string value is passed to reportTypeMismatch and the stored value stays as it was.
        if (BasicFactory.isString(value)) {
            this.value = (String) value;
        } else {
            reportTypeMismatch(value);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.vis.template.Parameter#getType()
     */
    public final ParameterType getType() {
        return ParameterType.STRING;
    }

    public final String getStringValue() {
        return value;
    }

    /**
     * Goes through setValue so the same type check applies.
     */
    public void setStringValue(String stringValue) {
        setValue(stringValue);
    }
}
