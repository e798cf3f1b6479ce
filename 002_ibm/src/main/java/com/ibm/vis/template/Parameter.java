/*
 * Abstract template parameter that combines fixed metadata (id, label, description, required flag
 * and resolve order) with resolution items and cases that write into a JSON tree through
 * JSONPathParser. Subclasses supply the type and the storage for the value. resolve first applies
 * the plain resolution items, but only when a value is present and, for booleans, only when it is
 * true. It then applies the case list: every case whose statement equals the value runs, and if
 * none matches, every default case runs. Each written value comes from another parameter in
 * parameterMap, from a literal, or from the first node matched by a source path.
 */
package com.ibm.vis.template;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.internal.json.JSONTreeNode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.ResolutionMethodType;
import com.ibm.vis.template.parser.JSONPathParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Parameter {
	private final String id;
	private final String label;
	private final String description;
	private final boolean required;
	
	private final List<ResolutionItem> resolution;
	private final List<ResolutionCase> resolutionCases;
	
	private final Integer resolveOrder;
	
	/**
	 * Unlike the other fields, this is set after construction. ParameterResolveOrderComparator
	 * uses it to break ties when no resolve order is given.
	 */
	private Integer index;

	public Parameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution, List<ResolutionCase> resolutionCaseList, Integer resolveOrder) {
		this.id = id;
		this.label = label;
		this.description = description;
		this.required = required;
		this.resolution = resolution;
		this.resolutionCases = resolutionCaseList;
		this.resolveOrder = resolveOrder;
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
	
	public final Integer getIndex() {
		return index;
	}
	
	public final void setIndex(Integer index) {
		this.index = index;
	}
	
	public final Integer getResolveOrder() {
		return resolveOrder;
	}
	
	public abstract ParameterType getType();

	public final boolean isRequired() {
		return required;
	}
	
	public abstract boolean hasValue();
	public abstract Object getValue();
	public abstract void setValue(Object value);
	
	void resolve(JSONPathParser jsonPathParser, Map<String, Parameter> parameterMap) {
		// Resolve associated resolution items
		if (hasValue() && (getType() != ParameterType.BOOLEAN || ((Boolean)getValue()).booleanValue())) {
			resolveResolutions(resolution, jsonPathParser, parameterMap);
		}
		
		// Resolve associated resolution cases
		resolveResolutionCases(resolutionCases, jsonPathParser, parameterMap);
	}
	
	private void resolveResolutions(List<ResolutionItem> resolutionItems, JSONPathParser jsonPathParser, Map<String, Parameter> parameterMap) {
		if (resolutionItems != null) {
			for (ResolutionItem resolutionItem : resolutionItems) {
				// Methods other than SET, CREATE_OR_SET and REMOVE are ignored.
				if (resolutionItem.getMethod() == ResolutionMethodType.SET || resolutionItem.getMethod() == ResolutionMethodType.CREATE_OR_SET) {
					Object sourceValue = resolveParameterValue(parameterMap, resolutionItem, jsonPathParser);
					// A null source skips the item, so the targets are left as they were rather
					// than set to null.
					if (sourceValue != null) {
						// CREATE_OR_SET asks the parser to create missing target nodes, while SET
						// only touches nodes that already exist.
						boolean create = (resolutionItem.getMethod() != ResolutionMethodType.SET);
						for (JSONTreeNode target : jsonPathParser.parseExpression(resolutionItem.getTarget(), create)) {
							setValueInNode(target, sourceValue);
						}
					}
				} else if (resolutionItem.getMethod() == ResolutionMethodType.REMOVE) {
					for (JSONTreeNode target : jsonPathParser.parseExpression(resolutionItem.getTarget(), false)) {
						target.remove();
					}				
				}
			}
		}
	}
	
	/**
	 * Hook that subclasses can override to change how a value is written into a target node.
	 */
	protected void setValueInNode(JSONTreeNode target, Object sourceValue) {
		target.replaceValue(sourceValue);	
	}
	
	private void resolveResolutionCases(List<ResolutionCase> resolutionCaseList, JSONPathParser jsonPathParser, Map<String, Parameter> parameterMap) {
		if (resolutionCaseList != null) {
			// Every matching case runs, not just the first, and default cases are collected in the
			// same pass. With cases "a", null and "a": the value "a" runs both "a" cases and skips
			// the default, while the value "b" runs the default.
			boolean caseFound = false;
			List<ResolutionCase> defaultCaseList = new ArrayList<ResolutionCase>();
			// Iterate over all resolution cases to find a matching case statement
			for (ResolutionCase resolutionCase : resolutionCaseList) {
				Object caseStatement = resolutionCase.getCaseStatement();
				if (caseStatement == null) {
					defaultCaseList.add(resolutionCase);
				} else if (hasValue() && getValue().equals(caseStatement)) {
					resolveResolutions(resolutionCase.getResolutionItems(), jsonPathParser, parameterMap);
					caseFound = true;
				}
			}
			if (!caseFound) {
				// No matching case statement found, resolve default case
				for (ResolutionCase resolutionCase : defaultCaseList) {
					resolveResolutions(resolutionCase.getResolutionItems(), jsonPathParser, parameterMap);
				}
			}
		}		
	}
	
	/**
	 * The first non-null source field wins, in this order: source parameter, literal source value,
	 * source path.
	 */
	private static Object resolveParameterValue(Map<String, Parameter> parameterMap, ResolutionItem resolutionItem, JSONPathParser jsonPathParser) {
		Object object = null;
		if (resolutionItem.getSourceParameter() != null) {
			object = parameterMap.get(resolutionItem.getSourceParameter()).getValue();
		} else if (resolutionItem.getSourceValue() != null) {
			object = resolutionItem.getSourceValue();
		} else if (resolutionItem.getSourcePath() != null) {
			// The source path is parsed without creating nodes, and only the first match is used.
			List<JSONTreeNode> nodes = jsonPathParser.parseExpression(resolutionItem.getSourcePath().toString(), false);
			if (nodes != null && nodes.size() > 0) {
				object = nodes.get(0).getJSONObject();
			}
		}
		return object;
	}
	
	/**
	 * The message takes the form id(label):value; for example id w, label Width and value x give
	 * w(Width):x. The method always throws EngineException with PARAMETER_VALUE_TYPE_MISMATCH.
	 */
	void reportTypeMismatch(Object value) {
		String msg = getId();
		if (getLabel() != null) {
			msg += "(" + getLabel() + ")";
		}
		if (value != null) {
			msg += ":" + value.toString();
		}
		throw new EngineException(null, ErrorCode.PARAMETER_VALUE_TYPE_MISMATCH, msg);
	}
}
