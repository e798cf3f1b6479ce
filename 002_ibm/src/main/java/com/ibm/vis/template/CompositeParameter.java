/*
 * Base for parameters whose value is a JSON object split into child parameters. setValue rejects
 * null, reports non-object input, clears earlier children, and lets initParameters ask the
 * subclass's createParameter for a Parameter per key, keeping declined keys as extra entries.
 * resolveParameters then rebuilds a JSON object from child labels and extra entries, which
 * getValue returns.
 */
package com.ibm.vis.template;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see Parameter
 */
@Copyright(value = { "\r\n\r\n" + "Licensed Materials - Property of IBM\r\n\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" + "" })
public abstract class CompositeParameter extends Parameter {

    // Children built from recognised keys; each is keyed in the composite by its own label.
    protected final List<Parameter> parameters = new ArrayList<Parameter>();
    // Keys createParameter returned null for, with their raw values carried through unchanged.
    protected final Map<String, Object> extraParams = new HashMap<String, Object>();
    protected Object compositeValue = null;

    public CompositeParameter(String id, String label, String description, boolean isRequired,
                    List<ResolutionItem> resolutionItems, List<ResolutionCase> resolutionCases, Integer resolveOrder) {
        super(id, label, description, isRequired, resolutionItems, resolutionCases, resolveOrder);
    }

    public Object getValue() {
        return this.compositeValue;
    }

    public boolean hasValue() {
        return this.compositeValue != null;
    }

    // Example with FontParameter: input {size, color} gives a size child and a color extra entry,
    // and both keys reappear in the object built here.
    protected Object resolveParameters() {
        JSONObject valuesMap = BasicFactory.createJSONObject();
        for (Parameter param : this.parameters) {
            Object value = param.getValue();
            BasicFactory.put(valuesMap, param.getLabel(), value);
        }
        for (String key : this.extraParams.keySet()) {
            BasicFactory.put(valuesMap, key, this.extraParams.get(key));
        }
        return valuesMap;
    }

    /**
     * @see com.ibm.vis.template.Parameter#setValue(java.lang.Object)
     */
    @Override
    public final void setValue(Object value) {
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE,
                    "Parameter value can not be null");
    	
        if (BasicFactory.isObject(value)) {
            // Child parameters and extra entries are cleared first, so calling setValue again
            // replaces the earlier ones.
            this.parameters.clear();
            this.extraParams.clear();
            // Order matters: the children must exist before resolveParameters reads them.
            initParameters(value);
            this.compositeValue = resolveParameters();
        } else {
            // Non-object input leaves the previous children and value untouched.
            reportTypeMismatch(value);
        }
    }

    protected void initParameters(Object jsonObj) {
        String[] labels = BasicFactory.keySet(jsonObj);
        Object val = null;
        for (String label : labels) {
            val = null;
            // A null from createParameter means the subclass does not model this key; the pair is
            // kept as an extra entry instead of being dropped.
            Parameter p = createParameter(label, BasicFactory.getItem(jsonObj, label));
            if (p != null) {
                this.parameters.add(p);
            } else {
                val = BasicFactory.getItem(jsonObj, label);
                this.extraParams.put(label, val);
            }
        }
    }

    // Returns a child parameter for a recognised key, or null to keep the pair as an extra entry.
    protected abstract Parameter createParameter(String label, Object value);
}
