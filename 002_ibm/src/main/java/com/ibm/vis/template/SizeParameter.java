/*
 * Represents a size parameter whose width and height become LengthParameter children. The
 * createParameter override of CompositeParameter builds one child from a property name and its
 * value.
 */
package com.ibm.vis.template;

import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;

import java.util.List;

/**
 * Template parameter for size value.
 * 
 * 
 */
public class SizeParameter extends CompositeParameter {

	private final String WIDTH = "width";
	private final String HEIGHT = "height";

	public SizeParameter(String id, String label, String description,
			boolean required, List<ResolutionItem> resolutionItemList,
			List<ResolutionCase> ResolutionCaseList, Integer resolveOrder) {
		super(id, label, description, required, resolutionItemList,
				ResolutionCaseList, resolveOrder);
	}

	@Override
	public ParameterType getType() {
		return ParameterType.SIZE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.template.CompositeParameter#createParameter(java.lang.
	 * String, java.lang.Object)
	 */
	@Override
	protected Parameter createParameter(String propertyID, Object propertyValue) {
		Parameter parameter = null;
		// A null value, or any property other than width or height, yields null. For example,
		// ("depth", 5) returns null.
		if (propertyValue != null) {
			if (WIDTH.equals(propertyID)) {
				// The child takes this parameter's id, description and resolve order. Its label is
				// the property name; it is not required and has no resolution items or cases.
				parameter = new LengthParameter(getId(), WIDTH,
						getDescription(), false, null, null, getResolveOrder());
				parameter.setValue(propertyValue);
			} else if (HEIGHT.equals(propertyID)) {
				parameter = new LengthParameter(getId(), HEIGHT,
						getDescription(), false, null, null, getResolveOrder());
				parameter.setValue(propertyValue);
			}
		}
		return parameter;
	}
}
