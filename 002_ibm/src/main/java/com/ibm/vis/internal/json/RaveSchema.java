package com.ibm.vis.internal.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\n" + //
	"Licensed Materials - Property of IBM\r\n\r\n" + //
	"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + //
	"(C) Copyright IBM Corp. 2013\r\n\r\n" + //
	"US Government Users Restricted Rights - Use, duplication or\r\n" + //
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/migrationLayer")
public final class RaveSchema {

	// JSON tags
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String PROPERTIES = "properties"; //$NON-NLS-1$

	/**
	 * This map is keyed by the "id" string. A later object with the same id replaces the earlier
	 * one.
	 */
	private final Map<String, JSONArtifact> references = new HashMap<String, JSONArtifact>();
	private final JSONObject schema;

	public RaveSchema(JSONObject schema) {
		assert (schema != null);

		this.schema = schema;
		referenceSearch(schema, false);
	}

	/**
	 * Resolve reference to an element in this RaveSchema.
	 *
	 * @param (Object)
	 *            ref
	 * @returns (JSONArtifact) the element registered under ref, or null
	 */
	public JSONArtifact resolve(Object ref) {
		return references.get(ref);
	}

	/**
	 * Recursively walks this RaveSchema and registers every object carrying an "id" in the reference map.
	 *
	 * @param (Object)
	 *            jsonObj
	 *
	 * @param (boolean)
	 *            parentIsProperties whether jsonObj is the value of a "properties" entry
	 */
	private void referenceSearch(Object jsonObj, boolean parentIsProperties) {
		// When the flag is true, jsonObj is a map from property names to sub-schemas, so its own
		// keys are names and never an "id". Only its values are searched.
		if (BasicFactory.isObject(jsonObj)) {
			if (parentIsProperties) {
				// search this object for references
				String[] propertyRefKeys = BasicFactory.keySet(jsonObj);
				for (String key : propertyRefKeys) {
					Object item = BasicFactory.getItem(jsonObj, key);
					referenceSearch(item, false);
				}
			} else {
				// Check for the presence of an "id". If there is one, then cache it as a relative reference.
				if (BasicFactory.containsKey(jsonObj, ID)) {
					// The cast assumes that "id" values are strings. Any other type throws
					// ClassCastException while the constructor is running.
					String oid = (String) BasicFactory.getItem(jsonObj, ID);
					references.put(oid, (JSONObject) jsonObj);
				}

				String[] attributes = BasicFactory.keySet(jsonObj);
				for (String key : attributes) {
					Object item = BasicFactory.getItem(jsonObj, key);
					// Only the value under a "properties" key is treated as a name map. Every
					// other value, including array items, is searched as an ordinary schema.
					referenceSearch(item, PROPERTIES.equals(key));
				}
			}

		} else if (BasicFactory.isArray(jsonObj)) {
			int len = BasicFactory.size((JSONArray) jsonObj);
			for (int i = 0; i < len; i++) {
				referenceSearch(BasicFactory.getArrayItem((JSONArray) jsonObj, i), false);
			}
		}
	}
	
	public JSONObject getSchema() {
		return this.schema;
	}
}
