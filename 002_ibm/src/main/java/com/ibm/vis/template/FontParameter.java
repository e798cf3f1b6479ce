/*
 * Composite parameter for a font with four recognised keys: size as a LengthParameter and family,
 * style and weight as StringParameters. Each child copies this parameter's id, description,
 * required flag and resolve order but takes the key as its label, so resolveParameters emits the
 * same keys. The setFont methods append one child and rebuild the composite value; setValueInNode
 * copies a JSON object's entries into a tree node as children.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.internal.json.JSONTreeNode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;

import java.util.List;

/**
 * @see ParameterType#FONT
 */
public class FontParameter extends CompositeParameter {

    /**
     * Key names matched by createParameter and reused as child labels.
     */
    private static final String WEIGHT = "weight";
    private static final String FAMILY = "family";
    private static final String STYLE = "style";
    private static final String SIZE = "size";

    protected static final String BOLD = "bold";
    protected static final String NORMAL = "normal";
    protected static final String REGULAR = "regular";
    protected static final String ITALIC = "italic";

    public FontParameter(String id, String label, String description, boolean isRequired,
                    List<ResolutionItem> resolutionItems, List<ResolutionCase> resolutionCases, Integer resolveOrder) {
        super(id, label, description, isRequired, resolutionItems, resolutionCases, resolveOrder);
    }

    @Override
    public ParameterType getType() {
        return ParameterType.FONT;
    }

    @Override
    protected Parameter createParameter(String label, Object value) {
        // Example: key "family" with "serif" yields a StringParameter labelled "family"; key
        // "color" yields null.
        Parameter p = null;

        // Matching uses String.equals, so it is exact and case-sensitive; "Size" is not
        // recognised, returns null and is kept by CompositeParameter as an extra entry.
        if (SIZE.equals(label)) {
            p = createFontSizeParameter(value);
        } else if (STYLE.equals(label)) {
            p = createFontStyleParameter(value);
        } else if (FAMILY.equals(label)) {
            p = createFontFamilyParameter(value);
        } else if (WEIGHT.equals(label)) {
            p = createFontWeightParameter(value);
        }
        
        return p;
    }

    /**
     * Appends a child without clearing earlier children or extra entries, then rebuilds
     * compositeValue so the new entry shows in getValue at once.
     */
    public void setFontFamily(String value) {
        this.parameters.add(createFontFamilyParameter(value));
        this.compositeValue = resolveParameters();
    }

    public void setFontSize(Object value) {
        this.parameters.add(createFontSizeParameter(value));
        this.compositeValue = resolveParameters();
    }

    public void setFontStyle(String value) {
        this.parameters.add(createFontStyleParameter(value));
        this.compositeValue = resolveParameters();
    }

    public void setFontWeight(String value) {
        this.parameters.add(createFontWeightParameter(value));
        this.compositeValue = resolveParameters();
    }

    private Parameter createFontFamilyParameter(Object value) {
    	// Null is rejected before a child is built; the child's own setValue then applies its
    	// type's checks.
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, 
    			"Font Family value should not be null");
    	StringParameter p = new StringParameter(this.getId(), FontParameter.FAMILY, this.getDescription(), this.isRequired(), null, null,
                this.getResolveOrder());
        p.setValue(value);
        return p;
    }

    private Parameter createFontSizeParameter(Object value) {
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, 
    			"Font size value should not be null");
    	LengthParameter p = new LengthParameter(this.getId(), FontParameter.SIZE, this.getDescription(), this.isRequired(), null, null,
                this.getResolveOrder());
        p.setValue(value);
        return p;
    }

    private Parameter createFontStyleParameter(Object value) {
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, 
    			"Font style value should not be null");
    	StringParameter p = new StringParameter(this.getId(), FontParameter.STYLE, this.getDescription(), this.isRequired(), null, null,
                this.getResolveOrder());
        p.setValue(value);
        return p;
    }

    private Parameter createFontWeightParameter(Object value) {
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, 
    			"Font weight value should not be null");
    	StringParameter p = new StringParameter(this.getId(), FontParameter.WEIGHT, this.getDescription(), this.isRequired(), null, null,
                this.getResolveOrder());
        p.setValue(value);
        return p;
    }

	@Override
	protected void setValueInNode(JSONTreeNode node, Object value) {
		
		// Each entry of an object value becomes a child JSONTreeNode named by its key and holding
		// the raw entry value.
		if(BasicFactory.isObject(value)) {
    		for(String name: BasicFactory.keySet(value)) {
    			Object child = BasicFactory.getItem(value, name);
    			node.addChild(new JSONTreeNode(child, node, name));
    		}
    	}else {
    		// Values that are not objects fall back to the base handling.
    		super.setValueInNode(node, value);
    	}
	}
}
