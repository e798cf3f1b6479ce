package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.internal.AbstractMappedJSONObject;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Conversions between JSON and the spec objects, and lookups in a spec.
 */
public final class SpecUtil {

	/** Prefix of the relative paths of file resources; set from the control's base URI. */
	private static String resourcePath = ""; //$NON-NLS-1$

	private SpecUtil() {
	}

	/**
	 * @return the spec object of the class (a spec class name, such as "StyleSpec") read from the JSON
	 */
	public static Object createSpecObject(JSONObject json, String className) {
		return AbstractMappedJSONObject.createSpecObjectFromType(json, className);
	}

	public static VisJSONSpec fromJSONObject(JSONObject json) {
		return (VisJSONSpec) createSpecObject(json, "VisJSONSpec"); //$NON-NLS-1$
	}

	/**
	 * @return the $ref of a reference spec, or null if the object is none
	 */
	public static String get$RefFromReference(Object reference) {
		// Only a public $ref field is found; a non-String value throws ClassCastException.
		if (reference instanceof MappedJSONObject) {
			try {
				return (String) reference.getClass().getField("$ref").get(reference); //$NON-NLS-1$
			} catch (NoSuchFieldException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the spec object within the spec (the spec itself included) whose id is the given one,
	 *         or null
	 */
	public static Object findByID(MappedJSONObject spec, String id) {
		// Searches depth first over public fields, inherited ones included. The spec must not
		// contain cycles, or the recursion never ends. The JVM does not fix the order of
		// getFields, so which of several matches is found first can vary.
		for (Field field : spec.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value;
			try {
				value = field.get(spec);
			} catch (IllegalAccessException e) {
				continue;
			}
			// id must not be null.
			if ("id".equals(field.getName()) && id.equals(value)) { //$NON-NLS-1$
				return spec;
			}
			if (value instanceof MappedJSONObject) {
				Object found = findByID((MappedJSONObject) value, id);
				if (found != null) {
					return found;
				}
			} else if (value instanceof Object[]) {
				// Matches arrays of any reference type; primitive arrays are skipped.
				for (int i = 0; i < Array.getLength(value); i++) {
					Object element = Array.get(value, i);
					Object found = element instanceof MappedJSONObject ? findByID((MappedJSONObject) element, id) : null;
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	public static String getResourcePath() {
		return resourcePath;
	}

	public static void setResourcePath(String path) {
		resourcePath = path;
	}
}
