package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.internal.AbstractMappedJSONObject;
import com.ibm.vis.internal.SpecVar;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides a systematic mapping between a JSON object and the
 * public fields of its subclasses. The spec classes register under their name;
 * AbstractMappedJSONObject reads the JSON into the fields that SpecClassInfo lists
 * for that name, through the reflective accessors here.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class MappedJSONObject extends AbstractMappedJSONObject {

	/** main json representation. */
	protected JSONObject json;

	/** Converted values, stored by key. */
	private HashMap<String, Object> converted;

	/** Spec classes by the name they register under. */
	private static final Map<String, Class> specClasses = new ConcurrentHashMap<String, Class>();

	/** Package of the spec classes, to load one that has not registered yet. */
	private static final String SPEC_PACKAGE = "com.ibm.vis.spec.internal."; //$NON-NLS-1$

	/**
	 * Creates an empty mapped object.
	 */
	public MappedJSONObject()
	{
		setJSON(new JSONObject());
	}

	/**
	 * Sets the json value and reads it into the declared fields.
	 * 
	 * @param json
	 *            JSONObject to use as master data for this object.
	 */
	@Override
	protected void setJSON(final JSONObject json)
	{
		// A null spec reads as an empty one.
		this.json = json == null ? new JSONObject() : json;

		super.setJSON(json);
	}

	/**
	 * Called from the static block of each spec class.
	 * 
	 * @param name
	 *            the spec class name, as in SpecClassInfo and getClassName
	 * @param type
	 *            the spec class
	 */
	protected static void register(final String name, final Class type)
	{
		specClasses.put(name, type);
	}

	/**
	 * @param name
	 *            a spec class name; a full class name counts by its simple name
	 * @return a new empty instance of the spec class
	 */
	public static MappedJSONObject createSpecInstanceFromType(final String name)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		final String simpleName = name.substring(name.lastIndexOf('.') + 1);
		Class type = specClasses.get(simpleName);
		if (type == null)
		{
			// Loading the class runs its static block, which registers it.
			type = Class.forName(SPEC_PACKAGE + simpleName);
		}
		return (MappedJSONObject) type.newInstance();
	}

	/**
	 * @param array
	 *            rows of numbers
	 * @return the rows as doubles; an entry that is no number becomes NaN
	 */
	public static double[][] toDoubleArray(final JSONArray array)
	{
		final double[][] dst = new double[array.size()][];
		for (int i = 0; i < dst.length; i++)
		{
			final JSONArray row = (JSONArray) array.get(i);
			dst[i] = new double[row.size()];
			for (int j = 0; j < dst[i].length; j++)
			{
				final Object value = row.get(j);
				dst[i][j] = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
			}
		}
		return dst;
	}

	/**
	 * @return a new JSON object of the fields that are set, spec objects and arrays converted
	 *         in turn
	 */
	public JSONObject toJSON()
	{
		final JSONObject result = new JSONObject();
		for (final Field field : getClass().getFields())
		{
			if (Modifier.isStatic(field.getModifiers()))
			{
				continue;
			}
			final Object value = getField(this, field.getName());
			if (value != null)
			{
				result.put(field.getName(), toJSONValue(value));
			}
		}
		return result;
	}

	private static Object toJSONValue(final Object value)
	{
		if (value instanceof MappedJSONObject)
		{
			return ((MappedJSONObject) value).toJSON();
		}
		if (value.getClass().isArray())
		{
			final JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
			{
				final Object element = Array.get(value, i);
				array.add(element == null ? null : toJSONValue(element));
			}
			return array;
		}
		return value;
	}

	private static Field javaField(final Object object, final String name)
	{
		try
		{
			return object.getClass().getField(name);
		}
		catch (final NoSuchFieldException e)
		{
			throw new IllegalArgumentException(object.getClass().getName() + "." + name, e); //$NON-NLS-1$
		}
	}

	private static Object getField(final Object object, final String name)
	{
		try
		{
			return javaField(object, name).get(object);
		}
		catch (final IllegalAccessException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected void set(final String field, final Object val)
	{
		final Field javaField = javaField(this, field);
		try
		{
			// JSON numbers come as Long or Integer; an Integer field takes the int value.
			if (javaField.getType() == Integer.class && val instanceof Number)
			{
				javaField.set(this, Integer.valueOf(((Number) val).intValue()));
			}
			else
			{
				javaField.set(this, val);
			}
		}
		catch (final IllegalAccessException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected Object getFieldValue(final SpecVar field)
	{
		return getField(this, field.getName());
	}

	@Override
	protected void setFieldValue(final SpecVar field, final Object fieldOf, final Object value)
	{
		((MappedJSONObject) fieldOf).set(field.getName(), value);
	}

	@Override
	protected MappedJSONObject createSpecInstance(final String name)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		return createSpecInstanceFromType(name);
	}

	@Override
	protected MappedJSONObject createInstance()
	{
		try
		{
			return (MappedJSONObject) getClass().newInstance();
		}
		catch (final Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Object cloneField(final Object field, final boolean isArray)
	{
		if (field instanceof MappedJSONObject)
		{
			return ((MappedJSONObject) field).copy();
		}
		if (field instanceof double[])
		{
			return ((double[]) field).clone();
		}
		if (isArray)
		{
			final Object[] elements = ((Object[]) field).clone();
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] != null)
				{
					elements[i] = cloneField(elements[i], elements[i].getClass().isArray());
				}
			}
			return elements;
		}
		return field;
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

	@Override
	protected Boolean[] toBooleanArray(final JSONArray array)
	{
		final Boolean[] dst = new Boolean[array.size()];
		for (int i = 0; i < dst.length; i++)
		{
			dst[i] = (Boolean) array.get(i);
		}
		return dst;
	}

	@Override
	protected String[] toStringArray(final JSONArray array)
	{
		final String[] dst = new String[array.size()];
		array.toArray(dst);
		return dst;
	}

	@Override
	protected Object toNumberArray(final JSONArray array, final boolean isArrayinArray)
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

	@Override
	protected Integer[] toIntegerArray(final JSONArray array)
	{
		final Integer[] dst = new Integer[array.size()];
		for (int i = 0; i < dst.length; i++)
		{
			final Object value = array.get(i);
			dst[i] = value == null ? null : Integer.valueOf(((Number) value).intValue());
		}
		return dst;
	}

	/**
	 * Makes the array of the field's element type. Objects become spec objects of the given class,
	 * or, in an Object[] field, of the dynamic type they match (else they stay JSON); other values
	 * stay as they are.
	 */
	@Override
	protected Object toObjectArray(final JSONArray array, final String className, final String name)
			throws IllegalAccessException, InstantiationException
	{
		final Class elementType = javaField(this, name).getType().getComponentType();
		final Object dst = Array.newInstance(elementType, array.size());

		for (int i = 0; i < array.size(); i++)
		{
			Object value = array.get(i);
			if (value instanceof JSONObject)
			{
				final String type = elementType == Object.class ? getDynamicType(name, (JSONObject) value) : className;
				if (type != null)
				{
					final MappedJSONObject spec;
					try
					{
						spec = createSpecInstanceFromType(type);
					}
					catch (final ClassNotFoundException e)
					{
						throw new InstantiationException(type);
					}
					spec.setJSON((JSONObject) value);
					value = spec;
				}
			}
			Array.set(dst, i, value);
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
						// Spec objects are deep-copied, also in fields typed Object.
						if (value instanceof MappedJSONObject)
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
											// Inner arrays such as double[][] rows are cloned one
											// level so that row edits do not affect the source.
											elements[i] = cloneField(elements[i], true);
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
