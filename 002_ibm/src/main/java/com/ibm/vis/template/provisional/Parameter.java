package com.ibm.vis.template.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.internal.json.JSONTreeNode;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.ResolutionMethodType;
import com.ibm.vis.template.provisional.parser.JSONPathParser;

import java.util.List;
import java.util.Map;

/**
 * Represents a parameter with information like description, label, id, required and resolution
 * and supports operations on the object.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Parameter {
	/**
	 * The parameter identifier. This must be unique in a Template.
	 */
	private final String id;
	
	/**
	 * The label to describe the parameter to the user.
	 */
	private final String label;
	
	/**
	 * The longer description to explain the purpose of the parameter to the user.
	 */
	private final String description;
	
	/**
	 * If true, the parameter must have a value by the time that the Template is used to create a specification object.
	 */
	private final boolean required;
		
	/**
	 * The list of resolution criteria.
	 */
	private final List<ResolutionItem> resolution;
	
	public Parameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution) {
		this.id = id;
		this.label = label;
		this.description = description;
		this.required = required;
		this.resolution = resolution;
	}
	
	public final String getId() {
		return id;
	}

	public final String getLabel() {
		return label;
	}

	public final String getDescription() {
		return description;
	}

	public abstract ParameterType getType();
	
	public final boolean isRequired() {
		return required;
	}

	public abstract boolean hasValue();
	
	public abstract Object getValue();
	
	public abstract void setValue(Object val);
	
	/**
	 * Sets values for parameters in the template
	 * @param parser JSONPathParser over the template copy
	 * @param parameterMap map of parameters by id
	 */
	void resolve(JSONPathParser parser, Map<String,Parameter> parameterMap) {
		// Without a value or resolution list there is nothing to write into the template copy.
		if (!hasValue() || resolution == null)
			return;
		
		// A boolean parameter acts as a switch: its resolution items run only when the value is
		// true.
		if (getType() == ParameterType.BOOLEAN && ! ((Boolean)getValue()).booleanValue())
			return;
				
		// Items are applied in list order, so a later item can overwrite or remove nodes an
		// earlier one set.
		for (ResolutionItem ri : resolution) {
			if (ri.getMethod() == ResolutionMethodType.SET) {
				Object val = null;
				if (ri.getSourceParameter() != null) {
					// The source parameter id must be in the map, or get returns null and this
					// call throws NullPointerException.
					val = parameterMap.get(ri.getSourceParameter()).getValue();
				} else if (ri.getSourceValue() != null) {
					// The source parameter takes priority; the literal value is used only when no
					// source parameter is given.
					val = ri.getSourceValue(); 
				}
				// A null value leaves the target nodes as they are.
				if (val != null) {
					// Every node the path matches is replaced; if nothing matches, nothing
					// changes.
					JSONTreeNode[] existingNodes = parser.parseExpression(ri.getTarget());
					for (JSONTreeNode n : existingNodes)
						n.replaceValue(val);
				}
			} else if (ri.getMethod() == ResolutionMethodType.REMOVE) {
				JSONTreeNode[] existingNodes = parser.parseExpression(ri.getTarget());
				for (JSONTreeNode n : existingNodes)
					n.remove();
			}
		}
	}
	
	/**
	 * Always throws. The message is id, then "(label)" when a label exists, then ":value" when the
	 * value is non-null, e.g. "size(Size):abc".
	 */
	void reportTypeMismatch(Object val) {
		String id = this.getId();
		if (this.getLabel() != null)
			id = id + "(" + this.getLabel() + ")";
		if (val != null)
			id = id + ":" + val.toString();
		throw new EngineException(id, ErrorCode.PARAMETER_VALUE_TYPE_MISMATCH, null, null);
	}
}
