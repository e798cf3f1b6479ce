/*
 * Parses a JSON spec, given as a string or an object, and builds a Parameter for each entry of its
 * parameters array. It then applies the values from parameterValues and strips both arrays from
 * the spec. resolveToJSON checks that every required parameter has a value and deep-clones the
 * stripped spec. Next it sorts the parameters with ParameterResolveOrderComparator and lets each
 * one write into the clone through a JSONPathParser. Finally it validates the result against the
 * schema. The expected order of use is: construct, set parameter values, then resolve.
 */
package com.ibm.vis.template;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SchemaValidationException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.internal.json.Diagnostic;
import com.ibm.vis.internal.json.SpecValidator;
import com.ibm.vis.template.internal.ParameterValue;
import com.ibm.vis.template.internal.TemplateFactory;
import com.ibm.vis.template.parser.JSONPathParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A configurable spec: a JSON spec together with parameters whose values are
 * resolved into it. Templates are created from a JSON string or object, see
 * {@link Template#createTemplateFromString(String)} and
 * {@link Template#createTemplateFromJSON(JSONObject)}.
 * 
 * 
 */
@OnDemandLoad("com/ibm/vis/layers/templateLayer")
public class Template {

	/**
	 * The spec with parameters and parameterValues removed. It is null when built from a null
	 * string. resolveToJSON works on a deep clone, so resolving leaves this object as is.
	 */
	private JSONObject template = null;

	/**
	 * Holds the parameters keyed by id, and is null when the spec has no parameters array. With a
	 * duplicate id, the map keeps only the last parameter while parameterList keeps both.
	 */
	private HashMap<String, Parameter> parameterMap = null;

	/**
	 * Holds the parameters in array order, each index recorded by setIndex. resolveToJSON passes
	 * this list to BasicFactory.sortList before resolving.
	 */
	private ArrayList<Parameter> parameterList = null;

	// template specific properties

	private boolean validationEnabled = true;

	public static Template createTemplateFromString(String JSONString) {
		return new Template(JSONString);
	}

	public static Template createTemplateFromJSON(JSONObject templateJSON) {
		// Passing a null string makes the constructor return early. The JSON object is then
		// applied by this second constructTemplate call.
		Template template = new Template((String) null);
		template.constructTemplate(null, templateJSON);
		return template;
	}

	public Template(String JSONString) {
		constructTemplate(JSONString, null);
	}

	void constructTemplate(String JSONString, JSONObject templateJSON) {

		// With neither input, every field stays null and no parameters exist.
		if (JSONString == null && templateJSON == null) {
			return;
		}

		// The object is kept by reference, not copied.
		if (templateJSON != null) {
			template = templateJSON;
		} else {
			try {
				template = BasicFactory.parse(JSONString);
			} catch (IOException exception) {
				// A parse failure becomes a SpecException that carries the raw string.
				throw new SpecException(null, ErrorCode.SPEC_PARSE_FAIL,
						JSONString);
			}
		}

		JSONArray parameters = (JSONArray) BasicFactory.getItem(template,
				"parameters"); //$NON-NLS-1$

		if (parameters != null) {

			int size = BasicFactory.getJSONArraySize(parameters);
			parameterMap = new HashMap<String, Parameter>(size);
			parameterList = new ArrayList<Parameter>();

			for (int i = 0; i < size; i++) {
				JSONObject parameterJSON = (JSONObject) BasicFactory
						.getArrayItem(parameters, i);

				Parameter parameter = TemplateFactory
						.createParameter(parameterJSON);
				parameterMap.put(parameter.getId(), parameter);
				parameter.setIndex(i);
				parameterList.add(parameter);
			}
		}

		JSONArray parameterValues = (JSONArray) BasicFactory.getItem(template,
				"parameterValues"); //$NON-NLS-1$

		if (parameterValues != null) {

			// Values are applied only after all parameters exist, so a value may target any
			// parameter in the array. Ids that match no parameter are skipped without error.
			Collection<ParameterValue> parameterValueList = TemplateFactory
					.createParameterValues(parameterValues);

			for (ParameterValue parameterValue : parameterValueList) {
				Parameter parameter = getParameter(parameterValue.getId());

				if (parameter != null) {
					parameter.setValue(parameterValue.getValue());
				}
			}
		}

		/* don't give raw parameter data to the resolved spec */
		BasicFactory.remove(template, "parameters"); //$NON-NLS-1$
		// This removal runs after both arrays have been read, so resolved output holds only the
		// spec body.
		BasicFactory.remove(template, "parameterValues"); //$NON-NLS-1$
	}

	public boolean canBeResolved() {

		if (parameterMap != null) {
			for (Parameter parameter : parameterMap.values()) {
				// Returns false at the first required parameter with no value; with no parameters
				// it returns true.
				if (parameter.isRequired() && !parameter.hasValue()) {
					return false;
				}
			}
		}

		return true;
	}

	public String resolve() {
		return JSONSerialization.forVizJSONDisplay(60).serialize(
				resolveToJSON());
	}

	public JSONObject resolveToJSON() {

		if (canBeResolved()) {

			// Each call resolves into a fresh deep clone, so the same template can be resolved
			// again after its values change.
			JSONObject unresolved = (JSONObject) BasicFactory
					.deepClone(template);

			JSONPathParser parser = new JSONPathParser(unresolved);

			if (parameterMap != null) {

				BasicFactory.sortList(parameterList,
						new ParameterResolveOrderComparator());

				// Parameters resolve in comparator order. Each receives the full map so it can
				// reach other parameters by id.
				for (Parameter parameter : parameterList) {
					parameter.resolve(parser, parameterMap);
				}
			}

			// Validation runs on the resolved clone, and a failing diagnostic travels inside the
			// SchemaValidationException.
			Diagnostic diagnostic = validate(unresolved);

			if (!diagnostic.isOK()) {
				throw new SchemaValidationException("Validation failed", ErrorCode.SPEC_PARSE_FAIL, null, diagnostic); //$NON-NLS-1$
			}

			return unresolved;

		} else {
			// This branch is reached when a required parameter still lacks a value.
			throw new EngineException(null,
					ErrorCode.TEMPLATE_CANNOT_BE_RESOLVED, null);
		}
	}

	public boolean hasParameters() {
		if (parameterMap == null) {
			return false;
		} else {
			// An empty parameters array gives an empty map, so the result is false, just as with a
			// missing array.
			return parameterMap.size() > 0;
		}
	}

	public Collection<Parameter> getParameters() {
		if (parameterMap != null) {
			// Returns a live view of the map's values, in hash order rather than spec order.
			return parameterMap.values();
		} else {
			return null;
		}
	}

	public String[] getParameterIds() {
		// Returns null rather than an empty array when there are no parameters.
		if (parameterMap != null && parameterMap.size() > 0) {
			Collection<String> ids = parameterMap.keySet();
			return ids.toArray(new String[ids.size()]);
		} else {
			return null;
		}
	}

	public Parameter getParameter(String id) {

		if (parameterMap != null) {
			return parameterMap.get(id);
		} else {
			return null;
		}
	}

	/**
	 * Sets the value associated with the specified parameter id
	 * 
	 * @param id
	 *            - the id of the parameter
	 * @param value
	 *            - the value to set the parameter
	 * @throws EngineException
	 *             with {@link ErrorCode#PARAMETER_NOT_FOUND} if the id is not
	 *             recognized
	 */
	public void setParameterValue(String id, Object value) {

		Parameter parameter = getParameter(id);

		// Unknown ids throw here, unlike the constructor's parameterValues loop, which skips them.
		if (parameter == null) {
			throw new EngineException(null, ErrorCode.PARAMETER_NOT_FOUND, id);
		}

		parameter.setValue(value);
	}

	/**
	 * Validates the resolved spec against the schema.
	 */

	protected Diagnostic validate(JSONObject JSON) {
		// Subclasses may override this to change how the resolved spec is checked.
		return SpecValidator.validate(JSON);
	}

	/*
	 * internal methods
	 */

	protected final JSONObject getTempl() {
		return template;
	}

}
