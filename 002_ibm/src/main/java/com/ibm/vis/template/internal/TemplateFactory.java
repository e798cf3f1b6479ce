package com.ibm.vis.template.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.template.BooleanParameter;
import com.ibm.vis.template.ColorPaletteParameter;
import com.ibm.vis.template.ColorParameter;
import com.ibm.vis.template.DoubleParameter;
import com.ibm.vis.template.FontParameter;
import com.ibm.vis.template.LengthParameter;
import com.ibm.vis.template.LongIntegerParameter;
import com.ibm.vis.template.Parameter;
import com.ibm.vis.template.SizeParameter;
import com.ibm.vis.template.StringParameter;
import com.ibm.vis.template.StyleByPaletteParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Factory for template parameters, parameter values and resolution items,
 * built from their JSON form.
 * <p>
 * All methods are static.
 * 
 * 
 */
public class TemplateFactory {

	private static final String strId = "id"; //$NON-NLS-1$
	private static final String strLabel = "label"; //$NON-NLS-1$
	private static final String strDescription = "description"; //$NON-NLS-1$
	private static final String strRequired = "required"; //$NON-NLS-1$
	private static final String strType = "type"; //$NON-NLS-1$
	private static final String strResolveOrder = "resolveOrder"; //$NON-NLS-1$

	private static final String strString = "string"; //$NON-NLS-1$
	private static final String strBoolean = "boolean"; //$NON-NLS-1$
	private static final String strInteger = "integer"; //$NON-NLS-1$
	private static final String strDouble = "double"; //$NON-NLS-1$
	private static final String strLength = "length"; //$NON-NLS-1$
	private static final String strColor = "color"; //$NON-NLS-1$
	private static final String strSize = "size"; //$NON-NLS-1$
	private static final String strFont = "font"; //$NON-NLS-1$
	private static final String strColorPalette = "colorPalette"; //$NON-NLS-1$
	private static final String strStyleByPalette = "styleByPalette"; //$NON-NLS-1$
	private static final String strDefaultValue = "defaultValue"; //$NON-NLS-1$
	private static final String strResolution = "resolution"; //$NON-NLS-1$
	private static final String strResolutionCases = "resolutionCases"; //$NON-NLS-1$
	private static final String strResolutionCase = "resolutionCase"; //$NON-NLS-1$

	private static final String strValue = "value"; //$NON-NLS-1$
	private static final String strMethod = "method"; //$NON-NLS-1$
	private static final String strTarget = "target"; //$NON-NLS-1$
	private static final String strSourceParameter = "sourceParameter"; //$NON-NLS-1$
	private static final String strSourceValue = "sourceValue";
	private static final String strSourcePath = "sourcePath";

	/**
	 * Creates a parameter with a given JSON object.
	 * 
	 * @param parameterJSON
	 *            The parameter JSON object.
	 * @return A parameter with a given JSON object.
	 */
	public static Parameter createParameter(JSONObject parameterJSON) {

		String id = (String) BasicFactory.getItem(parameterJSON, strId);
		String label = (String) BasicFactory.getItem(parameterJSON, strLabel);
		String description = (String) BasicFactory.getItem(parameterJSON,
				strDescription);

		Boolean requiredBoolean = (Boolean) BasicFactory.getItem(parameterJSON,
				strRequired);

		Integer resolveOrder = null;

		if (BasicFactory.getItem(parameterJSON, strResolveOrder) != null) {
			// The resolve order is read as a Long and narrowed to int, so values outside the int
			// range wrap around.
			resolveOrder = (int) (long) (Long) BasicFactory.getItem(
					parameterJSON, strResolveOrder);
		}

		// a missing "required" entry means the parameter is required

		boolean required = true;

		if (requiredBoolean != null) {
			required = requiredBoolean.booleanValue();
		}

		String type = (String) BasicFactory.getItem(parameterJSON, strType);

		Object defaultValue = BasicFactory.getItem(parameterJSON,
				strDefaultValue);

		// The resolution list is null, not empty, when the "resolution" array is absent.
		List<ResolutionItem> resolutionItemList = createResolutionItemList((JSONArray) BasicFactory
				.getItem(parameterJSON, strResolution));

		List<ResolutionCase> ResolutionCaseList = createResolutionCaseList(
				(JSONArray) BasicFactory.getItem(parameterJSON,
						strResolutionCases), type);

		Parameter parameter = null;

		// A missing "type" throws NullPointerException here, and an unknown type leaves parameter
		// null.
		if (type.equals(strString)) {
			parameter = new StringParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strBoolean)) {
			parameter = new BooleanParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strInteger)) {
			parameter = new LongIntegerParameter(id, label, description,
					required, resolutionItemList, ResolutionCaseList,
					resolveOrder);
		} else if (type.equals(strDouble)) {
			parameter = new DoubleParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strLength)) {
			parameter = new LengthParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strColor)) {
			parameter = new ColorParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strSize)) {
			parameter = new SizeParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strFont)) {
			parameter = new FontParameter(id, label, description, required,
					resolutionItemList, ResolutionCaseList, resolveOrder);
		} else if (type.equals(strColorPalette)) {
			parameter = new ColorPaletteParameter(id, label, description,
					required, resolutionItemList, ResolutionCaseList,
					resolveOrder);
		} else if (type.equals(strStyleByPalette)) {
			parameter = new StyleByPaletteParameter(id, label, description,
					required, resolutionItemList, ResolutionCaseList,
					resolveOrder);
		}

		// With an unknown type and a default value, setDefaultValue gets a null parameter.
		if (defaultValue != null) {
			setDefaultValue(id, parameter, defaultValue);
		}

		return parameter;
	}

	/**
	 * Sets the default value to the parameter.
	 * 
	 * @param id
	 *            The ID of the parameter, reported on error.
	 * @param parameter
	 *            The parameter to set the default value to.
	 * @param defaultValue
	 *            The default value to set to the parameter.
	 * @throws SpecException
	 *             with {@link ErrorCode#PARAMETER_DEFAULT_VALUE_TYPE_MISMATCH}
	 *             if the parameter's default value type is mismatch.
	 */
	private static final void setDefaultValue(String id, Parameter parameter,
			Object defaultValue) {
		try {
			// Any EngineException, including a type mismatch, is rethrown as a SpecException that
			// names the parameter id.
			parameter.setValue(defaultValue);
		} catch (EngineException exception) {
			/*
			 * For the error, convert EngineException to SpecException.
			 */
			throw new SpecException(null,
					ErrorCode.PARAMETER_DEFAULT_VALUE_TYPE_MISMATCH, id);
		}
	}

	/**
	 * Creates a resolution item list with a given resolution item list JSON
	 * array.
	 * 
	 * @param resolutionItemListJSON
	 *            The resolution item JSON array.
	 * @return a resolution item list with a given resolution item list JSON
	 *         array.
	 */
	private static List<ResolutionItem> createResolutionItemList(
			JSONArray resolutionItemListJSON) {
		List<ResolutionItem> itemList = null;
		if (resolutionItemListJSON != null) {
			int total = BasicFactory.size(resolutionItemListJSON);
			itemList = new ArrayList<ResolutionItem>(total);
			for (int i = 0; i < total; i++) {
				ResolutionItem item = createResolutionItem((JSONObject) BasicFactory
						.getArrayItem(resolutionItemListJSON, i));
				itemList.add(item);
			}
		}
		return itemList;
	}

	/**
	 * Creates a resolution case list with a given resolution case list JSON
	 * array.
	 * 
	 * @param resolutionCaseListJSON
	 *            The resolution case JSON array.
	 * @return a resolution case list with a given resolution case list JSON
	 *         array.
	 */
	private static List<ResolutionCase> createResolutionCaseList(
			JSONArray resolutionCaseListJSON, String parameterType) {
		List<ResolutionCase> caseList = null;
		if (resolutionCaseListJSON != null) {
			int total = BasicFactory.size(resolutionCaseListJSON);
			caseList = new ArrayList<ResolutionCase>(total);
			for (int i = 0; i < total; i++) {
				ResolutionCase resolutionCase = createResolutionCase(
						(JSONObject) BasicFactory.getArrayItem(
								resolutionCaseListJSON, i), parameterType);
				caseList.add(resolutionCase);
			}
		}
		return caseList;
	}

	public static Collection<ParameterValue> createParameterValues(
			JSONArray parameterValueListJSON) {

		// The caller checks for null first, because this method does not handle a null array.
		int total = BasicFactory.size(parameterValueListJSON);
		Collection<ParameterValue> parameterValueList = new ArrayList<ParameterValue>(
				total);
		for (int i = 0; i < total; i++) {
			JSONObject parameterValueJSON = (JSONObject) BasicFactory
					.getArrayItem(parameterValueListJSON, i);

			String id = (String) BasicFactory.getItem(parameterValueJSON,
					strId);
			Object value = BasicFactory.getItem(parameterValueJSON, strValue);
			parameterValueList.add(new ParameterValue(id, value));
		}

		return parameterValueList;
	}

	/**
	 * Creates a resolution item with a given resolution item JSON.
	 * 
	 * @param resolutionItemJSON
	 *            the resolution item JSON.
	 * @return a resolution item with a given resolution item JSON.
	 */
	public static ResolutionItem createResolutionItem(
			JSONObject resolutionItemJSON) {

		String method = (String) BasicFactory.getItem(resolutionItemJSON,
				strMethod);
		String target = (String) BasicFactory.getItem(resolutionItemJSON,
				strTarget);
		String sourceParameter = (String) BasicFactory.getItem(
				resolutionItemJSON, strSourceParameter);
		Object sourceValue = BasicFactory.getItem(resolutionItemJSON,
				strSourceValue);
		String sourcePath = (String) BasicFactory.getItem(resolutionItemJSON,
				strSourcePath);

		return new ResolutionItem(method, target, sourceParameter, sourceValue,
				sourcePath);
	}

	public static ResolutionCase createResolutionCase(
			JSONObject resolutionCaseJSON, String parameterType) {

		Object caseStatement = BasicFactory.getItem(resolutionCaseJSON,
				strResolutionCase);
		// The case statement is checked before its items are built, so a bad case fails before any
		// items are parsed.
		validateResolutionCase(caseStatement, parameterType);
		List<ResolutionItem> resolutionItemList = createResolutionItemList((JSONArray) BasicFactory
				.getItem(resolutionCaseJSON, strResolution));

		return new ResolutionCase(caseStatement, resolutionItemList);
	}

	private static void validateResolutionCase(Object caseStatement,
			String typeString) throws SpecException {
		boolean stringCase = BasicFactory.isString(caseStatement);
		boolean booleanCase = BasicFactory.isBoolean(caseStatement);
		boolean integerCase = BasicFactory.isInteger(caseStatement);
		// A missing "resolutionCase" entry is a null case, which is accepted.
		boolean nullCase = caseStatement == null;

		ErrorCode errorCode = ErrorCode.PARAMETER_INVALID_RESOLUTION_CASE;
		boolean supportedCase = nullCase || stringCase || booleanCase
				|| integerCase;

		// Only null, string, boolean or integer case values are allowed; any other kind is
		// rejected.
		if (!supportedCase) {
			throw new SpecException(null, errorCode, typeString);
		}

		errorCode = ErrorCode.PARAMETER_RESOLUTION_CASE_MISMATCH;
		boolean caseTypeMismatch = false;

		// a null case matches any parameter type
		if (booleanCase) {
			caseTypeMismatch = !strBoolean.equals(typeString);
		} else if (stringCase) {
			caseTypeMismatch = !strString.equals(typeString);
		} else if (integerCase) {
			caseTypeMismatch = !strInteger.equals(typeString);
		}

		if (caseTypeMismatch) {
			throw new SpecException(null, errorCode, typeString);
		}
	}
}
