/*
 * Parameter holding one color value. Both setters reject null and store what a RaveColor reports
 * from getValue, so colorValue holds that value, not the RaveColor object.
 */
package com.ibm.vis.template;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;
import com.ibm.vis.template.ravetype.RaveColor;

import java.util.List;

public class ColorParameter extends Parameter {

    private Object colorValue;
    /**
     * Shared message for every null rejection in this class.
     */
    private final String NULL_ERROR_MSG = "Null value is not supported in ColorParameter";

    public ColorParameter(String id, String label, String description, boolean isRequired,
                    List<ResolutionItem> resolutionItems, List<ResolutionCase> resolutionCases, Integer resolveOrder) {
        super(id, label, description, isRequired, resolutionItems, resolutionCases, resolveOrder);
    }

    @Override
    public ParameterType getType() {
        return ParameterType.COLOR;
    }

    public boolean hasValue() {
        return (this.colorValue != null);
    }

    public Object getValue() {
        return this.colorValue;
    }

	@Override
	public void setValue(Object value) {
		
		TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE,
				NULL_ERROR_MSG);

		// Raw input goes through a temporary RaveColor so the stored value has the form RaveColor
		// produces.
		RaveColor rc = new RaveColor();
		rc.setValue(value);
		this.colorValue = rc.getValue();
	}

    public void setColorValue(RaveColor color) {
    	TemplateUtils.validateForNotNullValue(color, ErrorCode.PARAMETER_INVALID_VALUE,
                    NULL_ERROR_MSG);
    	
    	// The color's own value is checked for null too, so hasValue is true after this call
    	// returns.
    	TemplateUtils.validateForNotNullValue(color.getValue(), ErrorCode.PARAMETER_INVALID_VALUE,
        		NULL_ERROR_MSG);
    	
        this.colorValue = color.getValue();
    }
}
