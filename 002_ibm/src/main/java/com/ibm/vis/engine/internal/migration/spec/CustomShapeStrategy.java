/*
 * Sets the type of a custom shape spec to "path" when it has a path but its type is not among the
 * shape types listed by the version 3.0 schema. A single lazily created instance reads that list
 * once in its constructor, walking properties, then grammar and elements each through
 * items.properties, down to the enum of type. If the schema cannot be read or any step is missing,
 * the list stays null and migrate makes no change.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.ResourceUtil;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.exceptions.internal.EngineException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * 
 * In built strategy to migrate old custom shapes.
 * <p>
 * Shape items that have a path but a type not defined in the 3.0 schema get
 * the type path.
 */
public class CustomShapeStrategy implements MigrationStrategy {

	private static final Version VERSION = new Version(3, 0, 0);

	@Override
	public final Version getTargetVersion() {
		return VERSION;
	}

	/**
	 * Created on the first getInstance call and returned by every later call, so the schema is
	 * read once for it.
	 */
	private static CustomShapeStrategy INSTANCE;

	public static CustomShapeStrategy getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CustomShapeStrategy();
		}
		return INSTANCE;
	}

	private static final String ITEMS = "items";
	private static final String PROPERTIES = "properties";
	private static final String ENUM = "enum";
	/**
	 * Stays null when the schema lookup fails; migrate checks this before using it.
	 */
	private Collection<String> schemaDefinedTypes;

	private CustomShapeStrategy() {
		try {
			// Initialize Valid Shapes
			JSONObject object = getProperties(ResourceUtil
					.getRaveSchema(this.getTargetVersion()));
			object = getNextObject(object, "grammar");
			object = getNextObject(object, "elements");

			JSONObject type = object == null ? null
					: (JSONObject) BasicFactory.getItem(object,
							"type");
			if (type != null) {
				JSONArray jArray = (JSONArray) BasicFactory.getItem(type, ENUM);
				if (jArray != null) {
					schemaDefinedTypes = new HashSet<String>(jArray);
				}
			}

		} catch (IOException e) {
			// The IOException is only printed, leaving schemaDefinedTypes null.
			e.printStackTrace();
		}

	}

	@Override
	public boolean migrate(JSONArtifact integratedSpec) throws EngineException {
		if (schemaDefinedTypes == null) {
			return false;
		}
		boolean modified = false;
		Object shapeType = BasicFactory
				.getItem(integratedSpec, "type");
		// A shape whose type is listed in the enum keeps that type even when it has a path.
		if (BasicFactory.getItem(integratedSpec,
				"path") != null
				&& !schemaDefinedTypes.contains(shapeType)) {
			BasicFactory.put(integratedSpec, "type",
					"path");
			modified = true;
		}
		return modified;
	}

	private JSONObject getProperties(JSONObject obj) {
		return obj == null ? null : (JSONObject) BasicFactory
				.getItem(obj, PROPERTIES);
	}

	private JSONObject getItems(JSONObject obj) {
		return obj == null ? null : (JSONObject) BasicFactory.getItem(obj,
				ITEMS);
	}

	/**
	 * Returns obj[key].items.properties, or null when any step is absent, so the constructor's
	 * chained calls stop at the first missing level without throwing.
	 */
	private JSONObject getNextObject(JSONObject jOb, String key) {
		JSONObject innerObj = (jOb == null ? null : (JSONObject) BasicFactory
				.getItem(jOb, key));
		innerObj = getProperties(getItems(innerObj));
		return innerObj;
	}

}
