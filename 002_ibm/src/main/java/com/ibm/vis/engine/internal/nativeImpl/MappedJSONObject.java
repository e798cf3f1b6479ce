package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.SpecException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides a systematic mapping between a JSON object and the
 * public fields of its subclasses.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class MappedJSONObject {

	/** main json representation. */
	protected JSONObject json;

	/** Converted values, stored by key. */
	private HashMap<String, Object> converted;

	/**
	 * Get a string representation of the JSON object, ignoring any exceptions.
	 * 
	 * @param object
	 *            defined the JSON object
	 * @return the string representation
	 */
	private static String serializeToString(final JSONObject object)
	{
		String result;
		try
		{
			// Serialization failures become null so error reporting never fails while building its
			// message.
			result = object.serialize(true);
		}
		catch (final IOException ignored)
		{
			result = null;
		}

		return result;
	}

	/** dynamicTypes Set by subclasses to override particular types. */
	private HashMap<String, String[]> dynamicTypes;

	/**
	 * Creates an empty mapped object.
	 */
	public MappedJSONObject()
	{
		setJSON(new JSONObject());
	}

	/**
	 * Sets the json value. Checks for instance variable values that correspond
	 * to the declared fields. If found, sets that field to the correct value.
	 * 
	 * @param json
	 *            JSONObject to use as master data for this object.
	 */
	private void setJSON(final JSONObject json)
	{
		this.json = json;

		// Dynamic types are rebuilt on every setJSON so that subclass overrides of addDynamicTypes
		// apply before readJSON looks them up.
		dynamicTypes = new HashMap<String, String[]>();

		addDynamicTypes(dynamicTypes);

		readJSON();
	}

	public void setConverted(final String key, final Object value) {
		if(converted == null) {
			converted = new HashMap<String, Object>();
		}
		// A null value removes the key, so getConverted cannot tell a stored null from a missing
		// entry.
		if(value == null) {
			converted.remove(key);
		} else {
			converted.put(key, value);
		}
	}
	
	public Object getConverted(final String key) {
		if(converted == null) {
			return null;
		}
		return converted.get(key);
	}
	
	/**
	 * Set by derived classes.
	 * 
	 * Derived class can override fields to concrete types. All classes declared
	 * must be strict sub-classes of the base.
	 * 
	 * @param entries
	 *            HashMap to receive the result
	 */
	protected void addDynamicTypes(final HashMap<String, String[]> entries)
	{
		// do nothing
	}

	/**
	 * Template for creating class types of derived classes.
	 * 
	 * @param json
	 *            JSONObject to use as the data for the mapped object.
	 * @param type
	 *            Class to instantiate. Should be a class which extends
	 *            MappedJSONObject
	 * @return the VisJSON object
	 */
	public static MappedJSONObject makeSpec(final JSONObject json, final Class type)
	{
		try
		{
			// Needs a public no-argument constructor; on reflective failure the stack trace is
			// printed and null is returned, so callers must check for null.
			final MappedJSONObject jsonObject = (MappedJSONObject) type.newInstance();

			jsonObject.setJSON(json);
			return jsonObject;
		}
		catch (final IllegalAccessException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (final InstantiationException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * get the dynamic type of the field with the given name and if the given
	 * value is in the field's dynamicType list, return it.
	 * 
	 * @param name
	 *            defines the name.
	 * @param value
	 *            defines the value of the field.
	 * @return Class object.
	 */
	private Class getDynamicType(final String name, final Object value)
	{
		// dynamic type check
		// if the value is an array, look at the first element in the array
		// to
		// determine which class to use.
		JSONObject thisValue;
		if (value instanceof JSONArray)
		{
			final JSONArray array = (JSONArray) value;
			// When any dynamic types are registered, arrays get no dynamic type and fall back to
			// the declared field type.
			if (dynamicTypes != null && dynamicTypes.size() != 0)
			{
				return null;
			}
			if (array.size() <= 0)
			{
				return null;
			}
			final Object cur = array.get(0);
			// Only the first element decides: an array whose first entry is a primitive JSON value
			// maps to Object[], even if later entries are objects.
			if (!(cur instanceof JSONObject))
			{
				// the array might contain strings, numbers or booleans
				// instead of objects.
				return Object[].class;
			}
			thisValue = (JSONObject) cur;
		}
		else if (value instanceof JSONObject)
		{
			thisValue = (JSONObject) value;
		}
		else
		{
			// A value that is neither an object nor an array gives its own runtime class; a null
			// value would throw here.
			return value.getClass();
		}

		// check for dynamic types. must be the same for all elements in the
		// array
		final String[] classes = dynamicTypes.get(name);
		if (classes != null)
		{
			for (final String name2 : classes)
			{
				Class dynamicType;
				try
				{
					dynamicType = Class.forName(name2);
				}
				catch (final ClassNotFoundException e)
				{
					throw new SpecException(null, ErrorCode.SPEC_INVALID_VALUE,
							"Invalid specification class: " + name2, null,
							serializeToString(thisValue), null, null);
				}

				// The first listed class whose public fields cover every JSON key is chosen, so
				// list order settles ties.
				if (matchesClass(dynamicType, thisValue))
				{
					return dynamicType;
				}
			}
		}

		return null;
	}

	/**
	 * Check field against the dynamicType list.
	 * 
	 * @param type
	 *            the class to check
	 * @param value
	 *            value
	 * @return boolean
	 */
	private boolean matchesClass(final Class type, final JSONObject value)
	{
		// if all fields of JSON object content values map to public instance
		// variables on the class
		final ArrayList<String> fields = publicFieldNames(type);

		for (final Object key : value.keySet())
		{
			if (!fields.contains(key))
			{
				// can't account for a field
				return false;
			}
		}

		return true;
	}

	private ArrayList<String> publicFieldNames(final Class type)
	{
		// Only fields declared on the class itself count; inherited public fields are not seen, so
		// a JSON key matching only a superclass field makes the match fail.
		final Field[] declaredFields = type.getDeclaredFields();
		final ArrayList<String> result = new ArrayList<String>();
		for (final Field field : declaredFields)
		{
			if (Modifier.isPublic(field.getModifiers()))
			{
				result.add(field.getName());
			}
		}
		return result;
	}

	/**
	 * Generate instance variable state from the JSON model.
	 */
	private void readJSON()
	{

		// Like publicFieldNames, this maps only the subclass's own public fields, not inherited
		// ones.
		final Field[] fields = getClass().getDeclaredFields();

		for (final Field field : fields)
		{
			if (!Modifier.isPublic(field.getModifiers()))
			{
				continue;
			}

			final String name = field.getName();
			final Class type = field.getType();
			final String typeName = type.getSimpleName();

			final Object jsonValue = json.get(name);
			final boolean isArray = type.isArray();
			boolean isArrayinArray = false;
			if (isArray)
			{
				isArrayinArray = type.getComponentType().isArray();
			}

			if (jsonValue == null)
			{
				// no such value
				continue;
			}

			try
			{
				// detect different types and handle them accordingly
				if (typeName.startsWith("String") || jsonValue instanceof String)
				{
					if (!isArray)
					{
						// trivial case
						field.set(this, jsonValue);
					}
					else
					{
						// convert array for string
						final String[] dst = toStringArray((JSONArray) jsonValue);
						field.set(this, dst);
					}
				}
				else if (typeName.startsWith("Boolean") || jsonValue instanceof Boolean)
				{
					if (!isArray)
					{
						// trivial case
						field.set(this, jsonValue);
					}
					else
					{
						// convert array for boolean
						final Boolean[] dst = toBooleanArray((JSONArray) jsonValue);
						field.set(this, dst);
					}
				}
				else if (typeName.startsWith("Number") || jsonValue instanceof Number)
				{
					if (!isArray)
					{
						// trivial case
						field.set(this, jsonValue);
					}
					else
					{
						final Object dst = toNumberArray((JSONArray) jsonValue, isArrayinArray);
						field.set(this, dst);
					}
				}
				else
				{
					Class instanceType;
					// Check for dynamic types overriding the choice here.
					// If matched, override type
					// Use the declared type by default.

					if (!isArray)
					{
						final Class dynamicType = getDynamicType(name, jsonValue);

						// typeName refers to a declared class
						if (dynamicType != null)
						{
							instanceType = dynamicType;
						}
						else
						{
							instanceType = type;
						}

						// create the object we're setting.
						final MappedJSONObject cur = (MappedJSONObject) instanceType.newInstance();

						cur.setJSON((JSONObject) jsonValue);

						field.set(this, cur);
					}
					else
					{
						final Class dynamicType = getDynamicType(name, jsonValue);

						// typeName refers to a declared class
						if (dynamicType != null)
						{
							instanceType = dynamicType;
						}
						else
						{
							instanceType = type;
						}

						final Class elementType = instanceType.getComponentType();

						// convert the JSON array into a Java array of specs
						JSONArray sourceArray = null;
						// A single object where an array field is expected is wrapped into a
						// one-element array.
						if (jsonValue instanceof JSONObject)
						{
							sourceArray = new JSONArray();
							sourceArray.add(jsonValue);
						}
						else if (jsonValue instanceof JSONArray)
						{
							sourceArray = (JSONArray) jsonValue;
						}
						final Object dst = toObjectArray(sourceArray, elementType, name);

						// set the resulting array.
						field.set(this, dst);
					}
				}
			}
			catch (final IllegalAccessException e)
			{
				e.printStackTrace();
				throw new SpecException(getClass().getName() + "." + name,
						ErrorCode.SPEC_PARSE_FAIL, "Error reading VisJSON specification property.",
						null, serializeToString(json), null, null);
			}
			catch (final InstantiationException e)
			{
				e.printStackTrace();
				throw new SpecException(getClass().getName() + "." + name,
						ErrorCode.SPEC_PARSE_FAIL, "Error reading VisJSON specification property.",
						null, serializeToString(json), null, null);
			}
		}
	}

	private Boolean[] toBooleanArray(final JSONArray array)
	{
		final Boolean[] dst = new Boolean[array.size()];
		for (int i = 0; i < dst.length; i++)
		{
			dst[i] = (Boolean) array.get(i);
		}
		return dst;
	}

	private String[] toStringArray(final JSONArray array)
	{
		final String[] dst = new String[array.size()];
		array.toArray(dst);
		return dst;
	}

	private Object toNumberArray(final JSONArray array, final boolean isArrayinArray)
	{
		final Number[] dst1d = new Number[array.size()];
		final Number[][] dst2d = new Number[array.size()][];

		for (int i = 0; i < dst1d.length; i++)
		{
			final Object value = array.get(i);
			if (value instanceof Number)
			{
				dst1d[i] = (Number) array.get(i);
			}
			else if (value instanceof JSONArray)
			{
				// Nested arrays are always flattened one level; deeper nesting is not supported.
				// Numbers at the top level are dropped when a 2D result is returned, and inner
				// arrays are dropped for a 1D result.
				dst2d[i] = (Number[]) toNumberArray((JSONArray) value, false);
			}
		}
		return isArrayinArray ? dst2d : dst1d;
	}

	private Object toObjectArray(final JSONArray array, final Class elementType,
			final String name) throws IllegalAccessException, InstantiationException
	{
		Class elementType2 = elementType;
		// Object[] elements have no concrete class, so each object element's type is resolved
		// through the dynamic types for this field.
		final boolean lookUpElementClass = elementType2 == Object.class;
		final Object dst = Array.newInstance(elementType2, array.size());

		for (int i = 0; i < array.size(); i++)
		{
			final Object jsonElementValue = array.get(i);

			if (BasicFactory.isString(jsonElementValue) || BasicFactory.isNumber(jsonElementValue)
					|| BasicFactory.isBoolean(jsonElementValue))
			{
				Array.set(dst, i, jsonElementValue);
			}
			else
			{
				if (lookUpElementClass)
				{
					elementType2 = getDynamicType(name, jsonElementValue);
				}

				final MappedJSONObject newValue = (MappedJSONObject) elementType2.newInstance();
				newValue.setJSON((JSONObject) jsonElementValue);

				Array.set(dst, i, newValue);
			}
		}
		return dst;
	}

	/**
	 * Returns a copy of the instance, allowing caller to change any part of it
	 * safely.
	 * 
	 * @return a copy of the instance; MappedJSONObject fields and array
	 *         elements are copied as well.
	 */
	public MappedJSONObject copy()
	{

		MappedJSONObject json_object = null;
		try
		{
			json_object = (MappedJSONObject) (this.getClass().newInstance());
			for (final Field field : this.getClass().getDeclaredFields())
			{
				if (Modifier.isPublic(field.getModifiers()))
				{
					final Object value = field.get(this);
					if (value != null)
					{
						final Class field_type = field.getType();
						// Only direct subclasses of MappedJSONObject are deep-copied; deeper
						// subclasses fall through to the array or shallow branches.
						if (field_type.getSuperclass() != null && field_type.getSuperclass().equals(
								MappedJSONObject.class))
						{
							field.set(json_object, ((MappedJSONObject) value).copy());
						}
						else if (field_type.isArray())
						{
							Object[] elements = (Object[]) field.get(this);
							if (elements == null)
							{
								continue;
							}
							elements = elements.clone();
							final Class element_type = field_type.getComponentType();
							if (element_type != null)
							{
								final boolean is_object_array = element_type.equals(Object.class);
								if (is_object_array
										|| (element_type.getSuperclass() != null && element_type
												.getSuperclass().equals(MappedJSONObject.class)))
								{
									if (is_object_array)
									{
										for (int i = 0; i < elements.length; i++)
										{
											if (elements[i] != null
													&& elements[i] instanceof MappedJSONObject)
											{
												elements[i] = ((MappedJSONObject) elements[i])
														.copy();
											}
										}
									}
									else
									{
										for (int i = 0; i < elements.length; i++)
										{
											if (elements[i] != null)
											{
												elements[i] = ((MappedJSONObject) elements[i])
														.copy();
											}
										}
									}
									field.set(json_object, elements);
								}
								else
								{
									for (int i = 0; i < elements.length; i++)
									{
										if (elements[i] != null && elements[i].getClass().isArray())
										{
											// Inner arrays such as Number[][] rows are cloned one
											// level so that row edits do not affect the source.
											elements[i] = ((Object[]) elements[i]).clone();
										}
									}
									field.set(json_object, elements);
								}
							}
						}
						else
						{
							field.set(json_object, value);
						}
					}
				}
			}
		}
		catch (final IllegalArgumentException e)
		{

		}
		catch (final IllegalAccessException e)
		{

		}
		catch (final InstantiationException e)
		{

		}
		// When reflective copying fails, json_object may still be null here and this line throws a
		// NullPointerException; otherwise the backing JSON is cloned separately from the fields.
		json_object.json = (JSONObject) BasicFactory.clone(this.json);
		return json_object;
	}

}
