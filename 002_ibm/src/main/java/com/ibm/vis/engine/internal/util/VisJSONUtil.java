/*
 * Resolves "$ref" entries in a JSON specification against its "resource" definitions.
 * getResourceDefinitions turns the "resource" array into a map from id to a cloned definition.
 * expandReferences walks the specification in place, through nested objects and arrays, and
 * replaces each object's known "$ref" with the entries of the matching definition. The map from
 * the first call feeds the second, and checkReferenceExpanded can then reject an object whose
 * "$ref" stayed unresolved.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.HashMap;
import java.util.Map;

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2013\r\n"
		+ "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class VisJSONUtil {

	private static final String EMBEDDED_DATA = "embeddedData";
	private static final String $REF = "$ref";
	static final String RESOURCE ="resource";
	private static final String ID = "id";

	
/**
 * Replaces each reference in the specification with its resource definition.
 * 
 * @param specification
 *            the specification to expand in place
 * @param resourceDefinitionMap
 *            resource definitions by id
 */
	public static void expandReferences(JSONObject specification, Map<String, JSONObject> resourceDefinitionMap) {
		replaceReferences(specification, resourceDefinitionMap);

	}
	/**
	 *  Collects the resource definitions of the specification by id, without their id and embeddedData entries.
	 * @param specification
	 *            the specification holding the resource array
	 * @return the definitions by id, or null if there are none
	 */

	public static Map<String, JSONObject> getResourceDefinitions(JSONObject specification) {
		if (specification == null)
			return null;
		Map<String, JSONObject> definitionMap = null;
		// No "resource" array, or an empty one, gives a null map rather than an empty one.
		JSONArray resourceArray = (JSONArray) BasicFactory.getItem(specification,RESOURCE);
		if (resourceArray != null) {
			int size = BasicFactory.getJSONArraySize(resourceArray);
			if (size == 0)
				return null;
			definitionMap = new HashMap<String, JSONObject>();
			for (int i = 0; i < size; i++) {
				JSONObject resourceDefinition = (JSONObject) BasicFactory.getArrayItem(resourceArray, i);
				Object idObject = BasicFactory.getItem(resourceDefinition,ID);
				String id = (String) idObject;
				// Entries without an id are skipped, and a repeated id keeps the last definition.
				// The id and embeddedData entries are removed from the clone before it is stored.
				if (id != null) {
					JSONObject definition = (JSONObject) BasicFactory.clone(resourceDefinition);
					BasicFactory.remove(definition,ID);
					if (BasicFactory.containsKey(definition, EMBEDDED_DATA)) {
						BasicFactory.remove(definition, EMBEDDED_DATA);
					}
					definitionMap.put(id, definition);
				}
			}
		}
		return definitionMap;
	}

	private static void replaceReferences(JSONObject object, Map<String, JSONObject> references) {
		String key;
		Object value;
		JSONObject reference;
		for (String key0 : BasicFactory.keySet(object)) {
			key= key0;
			value = BasicFactory.getItem(object,key);
			// A $ref is expanded only when its value is a string naming a known id; otherwise it
			// stays in place for checkReferenceExpanded to report.
			if ($REF.equals(key) && BasicFactory.isString(value)) {
				reference = references.get((String) value);
				if (reference != null) {
					expandReference(object, reference);
				}
			}
			if (BasicFactory.isArray(value)) {
				replaceReferencesFromArray((JSONArray)value, references);

			}
			if (BasicFactory.isObject(value)) {
				// expand a $ref held directly by the nested object first
				JSONObject objValue = (JSONObject) value;
				// Expanding before recursing lets the recursive walk also reach references inside
				// the definition entries just copied in.
				if (containsReferenceKey(objValue)) {
					reference = references.get((String) BasicFactory.getItem(objValue,$REF));
					if (reference != null) {
						expandReference(objValue, reference);
					}
				} 
			  
				// NOW look for inline definitions or references and expand them
				replaceReferences(objValue, references);
			}
		}
	}

	private static void expandReference(JSONObject object, JSONObject reference) {
		// The $ref entry is removed first, then each definition entry is put into the object,
		// replacing same-named keys: {"$ref":"a","x":1} with a = {"x":2,"y":3} becomes
		// {"x":2,"y":3}.
		BasicFactory.remove(object, $REF);
		for (Object key0 : BasicFactory.keySet(reference)) {
			String key = (String) key0;
			BasicFactory.put(object, key,BasicFactory.getItem(reference, key));
		}

	}

	private static void replaceReferencesFromArray(JSONArray array, Map<String, JSONObject> references) {
		JSONObject objValue;
		int size = BasicFactory.getJSONArraySize(array);
		for (int i = 0; i < size; i++) {
			Object value = BasicFactory.getArrayItem(array, i);
			// Objects in the array are walked, so one holding its own $ref is expanded by
			// replaceReferences. Nested arrays recurse, and other values are ignored.
			if (BasicFactory.isObject(value)) {
				objValue = (JSONObject) value;
				replaceReferences(objValue, references);
			}
			if (BasicFactory.isArray(value))
				replaceReferencesFromArray((JSONArray)value, references);

		}

	}

	public static boolean containsReferenceKey(JSONObject obj) {
		return obj != null && BasicFactory.containsKey(obj, $REF);
	}

	public static void checkReferenceExpanded(JSONObject obj) {
		if (containsReferenceKey(obj)) {
			String ref = (String) BasicFactory.getItem(obj,$REF);
			// Any remaining $ref means its id had no definition, and it is reported as invalid
			// data.
			throw new EngineException("Reference '" + ref + "' is undefined", ErrorCode.ENGINE_LOG_INVALID_DATA, null);
		}

	}

}
