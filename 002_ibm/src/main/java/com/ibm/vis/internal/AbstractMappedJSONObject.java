package com.ibm.vis.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

import java.util.List;
import java.util.Map;

/**
 * Base for spec objects that read themselves from VisJSON using the field list registered in
 * SpecClassInfo under getClassName().
 */
public abstract class AbstractMappedJSONObject {

	private Object cached = null;
	
	public String getClassName() {
		// Subclasses must return their registered spec class name, since copy and readJSON look
		// fields up by it.
		return "";
	}
	
	public void setCachedObject(Object cached) {
		this.cached = cached;
	}
	
	public Object getCachedObject() {
		return cached;
	}
	
	protected void setJSON(JSONObject json) {
		if (json != null) {
			readJSON(json);
		}
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	protected abstract MappedJSONObject createSpecInstance(String name) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException;

	public static AbstractMappedJSONObject createSpecObjectFromType(JSONObject json, String className) {

		AbstractMappedJSONObject vnObject = null;
		
		try {
			vnObject = MappedJSONObject.createSpecInstanceFromType(className);
			// Any failure while creating or reading, including a wrong class name, is rethrown as
			// SPEC_INVALID_VALUE and the cause is not kept.
			vnObject.setJSON(json);
		} catch (Exception e) {
			SpecException se = new SpecException("Cannot create specification class of type " + className,
					ErrorCode.SPEC_INVALID_VALUE, null);
			throw se;
		}

		return vnObject;
	}

	protected abstract Object getFieldValue(SpecVar field);

	protected abstract void setFieldValue(SpecVar field, Object fieldOf, Object value);

	protected abstract Object toObjectArray(JSONArray array, String className, String fieldName) throws IllegalAccessException,
			InstantiationException;

	protected abstract Object toNumberArray(JSONArray array, boolean is2d);

	protected abstract Boolean[] toBooleanArray(JSONArray array);

	protected abstract String[] toStringArray(JSONArray array);

	protected abstract Integer[] toIntegerArray(JSONArray array);

	public MappedJSONObject copy() {
		MappedJSONObject copy = createInstance();
		// Only registered fields are copied, and unset (null) ones are skipped so the copy keeps
		// the same unset fields.
		SpecClass classFields = SpecClassInfo.getInstance().getSpecClass(getClassName());

		for (SpecVar var : classFields.getVars()) {
			Object value = getFieldValue(var);

			// Skip fields that are not set
			if (value == null) {
				continue;
			}

			setFieldValue(var, copy, cloneField(value, var.getArrayDepth() > 0));
		}

		return copy;
	}

	protected abstract void set(String field, Object val);

	protected void readJSON(JSONObject json) {
		// An empty object sets nothing, leaving all fields at their defaults.
		if (BasicFactory.isEmpty(json)) {
			return;
		}

		AbstractMappedJSONObject vnObject = this;
		SpecClass classFields = SpecClassInfo.getInstance().getSpecClass(getClassName());

		for (SpecVar var : classFields.getVars()) {

			int arrayDepth = var.getArrayDepth();
			boolean isArray = arrayDepth > 0;
			boolean is2D = arrayDepth == 2;
			String name = var.getName();
			String className = var.getJavaType();
			Object value = BasicFactory.getItem(json, name);

			// Check if value for field exists
			if (value == null) {
				continue;
			}

			try {

				// The declared type or the runtime type of the value picks the branch, so a String
				// value is stored as a string even in a field of another declared type; the order
				// of the checks therefore matters.
				if (className.equals("String") || value instanceof String) {
					if (!isArray) {
						vnObject.set(name, value);
					} else {
						vnObject.set(name, toStringArray((JSONArray) value));
					}
				} else if (className.equals("Boolean") || value instanceof Boolean) {
					if (!isArray) {
						vnObject.set(name, value);
					} else {
						vnObject.set(name, toBooleanArray((JSONArray) value));
					}
				} else if (className.equals("Number") || value instanceof Number) {
					if (!isArray) {
						vnObject.set(name, value);
					} else {
						vnObject.set(name, toNumberArray((JSONArray) value, is2D));
					}
				} else if (className.equals("Integer") || BasicFactory.isInteger(value)) {
					if (!isArray) {
						vnObject.set(name, value);
					} else {
						vnObject.set(name, toIntegerArray((JSONArray) value));
					}
				} else if (className.equals("double")) {
					// A one-dimensional double array sets nothing; only scalars and 2D arrays are
					// stored.
					if (!isArray) {
						vnObject.set(name, value);
					} else if (is2D) {
						value = MappedJSONObject.toDoubleArray((JSONArray) value);
						vnObject.set(name, value);
					}
				} else {
					// Handle spec object
					String dynamicClass = getDynamicType(name, (JSONArtifact) value);
					if (dynamicClass != null) {
						className = dynamicClass;
					}
					if (!isArray) {
						if (className.equals("Object")) {
							vnObject.set(name, value);
						} else {
							AbstractMappedJSONObject vr = vnObject.createSpecInstance(className);
							vr.setJSON((JSONObject)value);
							vnObject.set(name, vr);
						}
					} else {
						// Create array of objects
						JSONArray jsonArray = null;

						// Special care for declaration shortcuts for single items instead of arrays
						if (BasicFactory.isArray(value)) {
							jsonArray = (JSONArray) value;
						} else if (BasicFactory.isObject(value)) {
							// Package a single object declaration into an array
							jsonArray = BasicFactory.createJSONArray();
							BasicFactory.add(jsonArray, value);
						}

						vnObject.set(name, vnObject.toObjectArray(jsonArray, className, name));
					}
				}
			} catch (Exception e) {
				// Every per-field failure is reported with the class and field name, e.g.
				// "SomeSpec.axis", as the location.
				SpecException se = new SpecException("Error reading VisJSON specification property.",
						ErrorCode.SPEC_PARSE_FAIL, getClass().getName() + "." + name);
				throw se;
			}
		}
	}

	protected String getDynamicType(String name, JSONArtifact value) {
		String className = null;
		Map<String, String[]> dynMap = getSpecClassDynamicTypes();
		if (dynMap == null) {
			// No dynamic map to check
			return null;
		}

		// Dynamic types defined, look up
		String[] specTypes = dynMap.get(name);
		if (specTypes == null || specTypes.length == 0) {
			// Nothing in dyn map for that field found
			return null;
		}

		// Candidate types are tried in the declared order and the first match wins, so more
		// specific types should come first; arrays never get a dynamic type.
		if (BasicFactory.isObject(value)) {
			// No class found yet, so lookup
			for (String type : specTypes) {
				if (matchesClass(type, (JSONObject)value)) {
					className = type;
					break;
				}
			}	
		}

		return className;
	}

	/**
	 * Existing spec items always use fields defined in their spec class. Anything else is erroneous, or 
	 * a custom property
	 * @param className the spec class name to match against
	 * @param json the JSON object to test
	 * @return <code>true</code> if every JSON property is a field of the spec class, otherwise <code>false</code>
	 */
	private static boolean matchesClass(String className, JSONObject json) {
		SpecClass cls = SpecClassInfo.getInstance().getSpecClass(className);
		if (cls != null) {
			List<String> fieldNames = cls.getFieldNames();
			String[] keys = BasicFactory.keySet(json);
			// First check number of properties
			if (keys.length > fieldNames.size()) {
				return false;
			}

			// Next check all JSON properties have fields with the same name on the class
			for (int i = 0; i < keys.length; i++) {
				if (!fieldNames.contains(keys[i])) {
					// Mismatch
					return false;
				}
			}

			// If nothing has automatically rejected, we good
			return true;
		}
		return false;
	}

	protected abstract MappedJSONObject createInstance();

	protected abstract Object cloneField(Object field, boolean isArray);
}
