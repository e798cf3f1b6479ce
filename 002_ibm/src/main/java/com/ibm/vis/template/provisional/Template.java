package com.ibm.vis.template.provisional;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;
import com.ibm.vis.exceptions.provisional.SchemaValidationException;
import com.ibm.vis.internal.json.Diagnostic;
import com.ibm.vis.internal.json.SpecValidator;
import com.ibm.vis.template.internal.ParameterValue;
import com.ibm.vis.template.internal.TemplateFactory;
import com.ibm.vis.template.provisional.parser.JSONPathParser;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Represent a template specification. This class provides functions for processing and defining a single specification template.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Template {
	private final JSONObject template;
	private final JSONArray parameters;
	/**
	 * Stays null when the template has no "parameters" array; callers check for null.
	 */
	private HashMap<String, Parameter> parameterMap;
		
	private final String strParameters = "parameters";   //$NON-NLS-1$	
	private final String strParameterValues = "parameterValues";   //$NON-NLS-1$
	
	/**
	 * Constructs a Template object to store, validate and get a JSONAC string representing a template.
	 * Seperates parameters from the template, validates the template and creates parameter objects from the template parameters.
	 * Sets values for parameters from the parameterValues field of the template.
	 * @param strTemplate the JSONAC String 
	 */
	public Template(String strTemplate) {
		try {
			this.template = JSONObject.parse(strTemplate);
		} catch (IOException ex) {
			// An unparsable string fails before validation, with the input text in the exception.
			throw new SpecException(strTemplate, ErrorCode.SPEC_PARSE_FAIL, null, null, strTemplate, null, null);
		}
		
		// Validation runs while "parameters" and "parameterValues" are still present, so the
		// schema must allow them.
		Diagnostic d = validate(template);
		if (! d.isOK())
			throw new SchemaValidationException(null, ErrorCode.SPEC_INVALID_VALUE, null, null, d);
		
		parameters = (JSONArray)BasicFactory.getItem(template, strParameters);
		if (parameters != null) {
			int nParams = BasicFactory.getJSONArraySize(parameters);
			parameterMap = new HashMap<String,Parameter>(BasicFactory.getJSONArraySize(parameters));
			for (int i = 0; i < nParams; i++) {
				Parameter p = TemplateFactory.createParameter((JSONObject)BasicFactory.getArrayItem(parameters,i));
				// Parameters with the same id overwrite each other; the last one in the array
				// wins.
				parameterMap.put(p.getId(), p);
			}
		}

		// Process the values after the parameters so that we don't have any dependency of order of processing
		JSONArray values = (JSONArray)BasicFactory.getItem(template, strParameterValues);
		// Parameters are all built before values are applied, so values may come in any order
		// relative to them.
		if (values != null) {
			ParameterValue[] pvArray = TemplateFactory.createParameterValues(values);
			for (ParameterValue pv : pvArray) {
				Parameter p = getParameter(pv.getId());
				// Values for unknown ids are ignored here, unlike setParameterValue, which throws.
				if (p != null)
					p.setValue(pv.getValue());
			}
		}
		
		// Remove these Template-specific keywords before it gets sent back as a specification
		BasicFactory.remove(template, strParameters);
		// The stored template keeps neither key, so resolve never copies them into its output.
		BasicFactory.remove(template, strParameterValues);
	}

	/**
	 * True when there are no parameters, or when every required parameter has a value.
	 */
	public boolean canBeResolved() {
		if (parameterMap != null) {
			Collection<Parameter> c = parameterMap.values();
			for (Parameter p : c) {
				if (p.isRequired() && ! p.hasValue())
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Makes a copy of the template and sets values for parameters in the template.
	 * @return String
	 */
	public String resolve() {
		// Each call works on a fresh clone, so the stored template is never changed and resolve
		// can be repeated.
		String res = null;
		if (canBeResolved() == false)
			throw new EngineException(null, ErrorCode.TEMPLATE_CANNOT_BE_RESOLVED, null, null);
		JSONObject copy = (JSONObject)BasicFactory.clone(template);
		JSONPathParser parser = new JSONPathParser(copy); 
		if (parameterMap != null) {
			Collection<Parameter> c = parameterMap.values();
			for (Parameter p : c) {
				// Map iteration order is not fixed, so resolution items from different parameters
				// that touch the same nodes can give different results.
				p.resolve(parser, parameterMap);
			}
		}
		
		// The resolved copy is validated again, because substituted values or removed nodes can
		// make it invalid.
		Diagnostic d = validate(copy);
		if (! d.isOK())
			throw new SchemaValidationException(null, ErrorCode.SPEC_PARSE_FAIL, null, null, d);
		try {
			res = BasicFactory.serialize(copy);
		} catch (IOException e) {
			throw new SpecException(null, ErrorCode.SPEC_PARSE_FAIL, null, null, null, null, null);
		}
		return res;
	}
	
	/**
	 * False both when there is no "parameters" array and when it is empty.
	 */
	public boolean hasParameters() {
		if (parameters == null)
			return false;
		return BasicFactory.getJSONArraySize(parameters) > 0;
	}
	
	/**
	 * Returns null, not an empty collection, when the template declares no parameters. The
	 * collection is a view of the map.
	 */
	public Collection<Parameter> getParameters()
	{
		if (parameterMap != null)
			return parameterMap.values();
		else
			return null;
	}

	public Parameter getParameter(String id) {
		if (parameterMap != null)
			return parameterMap.get(id);
		else
			return null;
	}
	
	/**
	 * Throws PARAMETER_NOT_FOUND for an unknown id. A value of the wrong type throws a type
	 * mismatch from the parameter.
	 */
	public void setParameterValue(String id, Object value) {
		Parameter p = getParameter(id);
		if (p == null)
			throw new EngineException(id, ErrorCode.PARAMETER_NOT_FOUND, null, null);
		
		// Assign the value using the method relevant to the type
		p.setValue(value);
	}
	
	/**
	 * Protected so a subclass can override validation. Both the constructor and resolve call it.
	 */
	protected Diagnostic validate(JSONObject o) {
		return SpecValidator.validate(o);
	}
}
