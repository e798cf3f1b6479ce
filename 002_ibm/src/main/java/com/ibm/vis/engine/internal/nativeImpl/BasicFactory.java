package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Range;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class encapsulates the construction of basic objects (examples: JSONArray, etc) and related helper methods.
 * 
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class BasicFactory {

	/**
	 * DecimalFormat is not thread-safe, so every shared formatter below is used only inside a
	 * block synchronized on that formatter.
	 */
	private final static NumberFormat decimal = new DecimalFormat("#.###"); //$NON-NLS-1$;
	private final static NumberFormat scientific = new DecimalFormat("0.####E0"); //$NON-NLS-1$
	private final static NumberFormat unformattedInteger = new DecimalFormat("0"); //$NON-NLS-1$
	private final static NumberFormat unformattedDouble = new DecimalFormat("0.0#########"); //$NON-NLS-1$
	private static final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	static {
		// A lowercase "e" is used so unformattedNumber can find the exponent and insert a "+"
		// sign.
		dfs.setExponentSeparator("e"); //$NON-NLS-1$
	}
	private final static NumberFormat unformattedScientific = new DecimalFormat("0.0000000000E0", dfs); //$NON-NLS-1$

	public static void addAll(JSONArray array, JSONArray arrayToAdd) {
		array.addAll(arrayToAdd);
	}

	/**
	 * Does a normal "array.add(..)".
	 * 
	 * @param array
	 * @param object
	 */
	public static void add(JSONArray array, Object object) {
		array.add(object);
	}

	public static void addAt(JSONArray array, Object n, int pos) {
		array.add(pos, n);
	}

	public static void setAt(JSONArray array, Object object, int pos) {
		array.set(pos, object);
	}

	public static Object clone(JSONObject object) {
		return object.clone();
	}

	public static JSONArray createJSONArray() {
		return new JSONArray();
	}

	public static JSONObject createJSONObject() {
		return new JSONObject();
	}

	public static JSONArray createSizedJSONArray(int size) {
		return new JSONArray(size);
	}

	// regular expression to be used in split method
	public static String getRegExBarString() {
		return "\\|";
	}

	/**
	 * Copies JSONObject and JSONArray containers recursively. Any other value, including null, is
	 * returned as the same reference.
	 */
	public static Object deepClone(Object item) {
		if (item instanceof JSONObject) {
			JSONObject obj = (JSONObject) item;
			JSONObject res = createJSONObject();
			String[] keyset = keySet(obj);
			for (String ki : keyset) {
				put(res, ki, deepClone(getItem(obj, ki)));
			}
			return res;
		}
		if (item instanceof JSONArray) {
			JSONArray arr = (JSONArray) item;
			JSONArray res = createSizedJSONArray(size(arr));
			for (Object o : arr) {
				add(res, deepClone(o));
			}
			return res;
		}
		return item;
	}

	/**
	 * Formats a number to a string in a "not RAVE JSON" way: it will be displayed in standard decimal format (if between 1E-3 and 1E+8 for
	 * double values) and with a certain decimal precision (10 places max for doubles)
	 * 
	 * @param number
	 * @return String representation of the input number
	 */
	public static String unformattedNumber(Number number) {
		// A null input gives null, and NaN and the infinities get fixed words. Values that are
		// whole numbers within plus or minus 1e15 print as integers.
		if (number == null) {
			return null;
		}
		double value = number.doubleValue();
		if (Double.isNaN(value)) {
			return "NaN"; //$NON-NLS-1$
		}
		if (value == Double.POSITIVE_INFINITY) {
			return "Infinity"; //$NON-NLS-1$
		}
		if (value == Double.NEGATIVE_INFINITY) {
			return "-Infinity"; //$NON-NLS-1$
		}
		if (value == -0) {
			return "0"; //$NON-NLS-1$
		}
		long longValue = number.longValue();
		if (longValue >= -1e15 && longValue <= 1e15) { // check long
			if (longValue == value) {
				synchronized (unformattedInteger) {
					return unformattedInteger.format(longValue);
				}
			}
			long roundValue = Math.round(value);
			// Values within 5e-11 of a nonzero integer print as that integer. For example,
			// 2.99999999999 prints as "3". Values near zero are skipped so that tiny numbers keep
			// their digits.
			if (roundValue != 0 && Math.abs(value - roundValue) < 0.00000000005) { // check rounded double
				synchronized (unformattedInteger) {
					return unformattedInteger.format(roundValue);
				}
			}
		}
		// For example, 0.5 prints "0.5" and 1234.5 prints "1234.5". Values outside this range use
		// scientific notation.
		if (Math.abs(value) >= 1e-3 && Math.abs(value) <= 1e8) { // check decimal format
			synchronized (unformattedDouble) {
				return unformattedDouble.format(value);
			}
		}
		// for the rest cases use DecimalFormat and check what it returns
		String formatted;
		synchronized (unformattedScientific) {
			formatted = unformattedScientific.format(number);
		}
		int idx = formatted.indexOf('e');
		String exponent = formatted.substring(idx + 1);
		char sign = exponent.charAt(0);
		if (sign == '-') {
			// nothing to do, return as already # in format 0.[#]*e-#
			return formatted;
		}
		// else replace # in format 0.[#]*e# with 0.[#]*e+#
		return formatted.substring(0, idx + 1) + '+' + formatted.substring(idx + 1);
	}

	/**
	 * The magnitude of the range, not of f, picks the notation. Ranges whose bounds are all below
	 * 1e-4 in absolute value, or that exceed 1e5, use scientific notation.
	 */
	public static String format(double f, Range range) {
		// very small or very large ranges use scientific notation
		if (Math.max(Math.abs(range.getMax()), Math.abs(range.getMin())) < 0.0001) {
			synchronized (scientific) {
				return scientific.format(f);
			}
		} else if (Math.max(Math.abs(range.getMax()), Math.abs(range.getMin())) > 100000) {
			synchronized (scientific) {
				return scientific.format(f);
			}
		} else {
			synchronized (decimal) {
				return decimal.format(f);
			}
		}
	}

	public static Object getArrayItem(JSONArray array, int index) {
		return array.get(index);
	}

	public static Object getItem(Object obj, String key) {
		return ((JSONObject) obj).get(key);
	}

	/**
	 * @return the item of the JSON object under the key, or def if there is none (or no object)
	 */
	public static Object getItemWithDefault(Object obj, String key, Object def) {
		Object o = (obj instanceof JSONObject) ? ((JSONObject) obj).get(key) : null;
		return o != null ? o : def;
	}

	public static double getNumberWithDefault(Object node, String nodeName, double def) {
		Object o = null;
		if (node instanceof JSONObject) {
			o = ((JSONObject) node).get(nodeName);
		}
		if (o != null && o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		return def;
	}

	/**
	 * @param obj
	 *            JSONObject
	 * @return true if the object has no entries
	 */
	public static boolean isEmpty(JSONObject obj) {
		return obj.isEmpty();
	}

	public static boolean isNumber(Object value) {
		assert !(value instanceof Character);
		return value instanceof Number;
	}

	public static boolean isBoolean(Object value) {
		return (value instanceof Boolean);
	}

	public static boolean isString(Object value) {
		return value instanceof String;
	}

	public static boolean isInteger(Object value) {
		if (isNumber(value)) {
			Number n = (Number) value;
			// True for any Number with no fractional part, whatever its boxed type. For example,
			// Double 3.0 counts.
			if (n.doubleValue() % 1.0 == 0.0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isArray(Object value) {
		// Java arrays count as arrays, in addition to JSONArray.
		return (value instanceof JSONArray || (value != null && value.getClass().isArray()));
	}

	public static boolean isObject(Object value) {
		return value instanceof JSONObject;
	}

	/**
	 * Returns null, not an empty array, for anything that is not a JSONObject.
	 */
	public static String[] keySet(Object obj) {
		if (obj instanceof JSONObject) {
			Set<String> set = ((JSONObject) obj).keySet();
			return set.toArray(new String[set.size()]);
		}
		return null;
	}

	public static boolean containsKey(Object obj, String key) {
		if (obj instanceof JSONObject) {
			return ((JSONObject) obj).containsKey(key);
		}
		return false;
	}

	/**
	 * Returns the indices of x in ascending order of value. Arrays.sort on objects is stable, so
	 * ties keep their original order. For example, {3,1,2} gives {1,2,0}.
	 */
	public static int[] makeSortOrder(final double[] x) {
		Integer[] out = new Integer[x.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = new Integer(i);
		}
		Arrays.sort(out, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				return Double.compare(x[o1.intValue()], x[o2.intValue()]);
			}
		});
		int[] result = new int[x.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = out[i].intValue();
		}
		return result;
	}

	/**
	 * @return the JSON text of the object
	 */
	public static String serialize(JSONObject object) throws IOException {
		return object.serialize();
	}

	/**
	 * Makes an object of the named class with its no-argument constructor.
	 * 
	 * @param hint
	 *            not used: the class name alone says what to make
	 * @return the object, or null if the class can't be found or made, so another factory may
	 *         try
	 */
	public static Object constructObject(String name, Object hint) {
		try {
			return Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/**
	 * Only InputStream, Reader, byte[] and String are parsed. Any other input returns null.
	 */
	public static JSONObject parse(Object obj) throws IOException {
		if (obj instanceof InputStream) {
			return JSONObject.parse((InputStream) obj);
		} else if (obj instanceof Reader) {
			return JSONObject.parse((Reader) obj);
		} else if (obj instanceof byte[]) {
			return JSONObject.parse(new ByteArrayInputStream((byte[]) obj));
		} else if (obj instanceof String) {
			return JSONObject.parse((String) obj);
		} else {
			return null;
		}
	}

	/**
	 * Parse the given json into a json object or array.
	 * 
	 * @param obj
	 *            The input json.
	 * @return The parsed object or array.
	 * @throws IOException
	 *             The io exception.
	 */
	public static JSONArtifact parseObjectOrArray(Object obj) throws IOException {
		if (obj instanceof InputStream) {
			return JSON.parse((InputStream) obj);
		}
		if (obj instanceof Reader) {
			return JSON.parse((Reader) obj);
		}
		if (obj instanceof String) {
			return JSON.parse((String) obj);
		}
		return null;
	}

	public static void put(Object obj, String key, Object value) {
		((JSONObject) obj).put(key, value);
	}

	public static void remove(Object obj, String key) {
		((JSONObject) obj).remove(key);
	}

	public static void removeAt(JSONArray array, int index) {
		array.remove(index);
	}

	public static void removeFromArray(JSONArray array, Object elementToRemove) {
		array.remove(elementToRemove);
	}

	/**
	 * Returns the size of the array given
	 * 
	 * @param array
	 * @return size of the array
	 */
	public static int size(JSONArray array) {
		return array.size();
	}

	/**
	 * Sorts the array given
	 * 
	 * @param array
	 */
	public static void sortArray(Object[] array) {
		Arrays.sort(array);
	}

	/**
	 * Sorts the array given
	 * 
	 * @param array
	 */
	public static void sortArray(int[] array) {
		Arrays.sort(array);
	}

	/**
	 * Sorts the array given
	 * 
	 * @param array
	 */
	public static void sortArray(double[] array) {
		Arrays.sort(array);
	}

	/**
	 * Sorts the rows given by their value in the field at index fld
	 */
	public static void sortDataArray(double[][] rows, final int fld) {
		Arrays.sort(rows, new Comparator<double[]>() {
			public int compare(double[] r1, double[] r2) {
				return Double.compare(r1[fld], r2[fld]);
			}
		});
	}

	/**
	 * Sorts the list given
	 * 
	 * @param list
	 */
	public static <T> void sortList(List<? extends T> list, Comparator<T> c) {
		Collections.sort(list, c);
	}

	/**
	 * @return A list wrapping an array
	 */
	public static <T> List<T> asList(T[] array) {
		return Arrays.asList(array);
	}

	/**
	 * Directly compare Strings
	 * 
	 * @param value1
	 *            String to compare
	 * @param value2
	 *            String to compare
	 * @return the value 0 if value1 and value2 are equal; a value less than 0 if value1 < value2, and a value greater than 0 if value1 > value2.
	 */
	public static int compareTo(String value1, String value2) {
		return value1.compareTo(value2);
	}

	/**
	 * Returns the keys of the input HashMap as a Double[] array
	 * 
	 * @param obj
	 *            input hashmap to convert
	 * @return Double[] array
	 */
	public static Double[] getHashMapKeysAsDoubleArray(HashMap obj) {
		Set keyset = obj.keySet();
		return (Double[]) keyset.toArray(new Double[keyset.size()]);
	}

	/**
	 * Returns the keys of the input HashMap as a Long[] array
	 * 
	 * @param obj
	 *            input hashmap to convert
	 * @return Long[] array
	 */
	public static Long[] getHashMapKeysAsLongArray(HashMap obj) {
		Set keyset = obj.keySet();
		return (Long[]) keyset.toArray(new Long[keyset.size()]);
	}

	/**
	 * Returns true if the two JSON artifact (object or array) are "equals"
	 * 
	 * @param object1
	 *            first object to compare
	 * @param object2
	 *            second object to compare
	 * @return boolean value of the equality
	 */
	public static boolean isEqual(JSONArtifact object1, JSONArtifact object2) {
		if (object1 == null) {
			return object2 == null;
		}
		return object1.equals(object2);
	}

	/**
	 * Constructs a new Long initialized to the value represented by the value given as parameter
	 * 
	 * @param value
	 *            value to convert into Long
	 * @return Long object of the input value
	 */
	public static Long makeLong(int value) {
		return new Long(value);
	}

	public static long getSystemTimer() {
		// nanoTime is monotonic, so this suits measuring elapsed time, not wall-clock time.
		return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
	}

	/**
	 * Returns the UTC time in milli seconds.
	 * 
	 * @return long : the UTC time.
	 */
	public static long getUTCTime() {
		return java.lang.System.currentTimeMillis();
	}

	public static boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

	public static boolean isWhitespaceString(String s) {
		int l = s.length();
		for (int i = 0; i < l; i++) {
			if (!isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isPunctuation(String s, int index) {
		char c = s.charAt(index);
		boolean isPunctuation = false;
		if (c == '.' || c == ',' || c == ';' || c == '!' || c == '?' || c == ':') {
			isPunctuation = true;
		}

		// Punctuation between two digits, such as the "." in "3.5", is not counted. Positions at
		// either end of the string treat the missing neighbour as a space.
		char nc = index == 0 ? ' ' : s.charAt(index - 1);
		char pc = index == s.length() - 1 ? ' ' : s.charAt(index + 1);
		return isPunctuation && !(isNumerical(nc) && isNumerical(pc));
	}

	/**
	 * Both unparsable and infinite values map to NaN, so callers only need to check for NaN.
	 */
	public static double parseDouble(String value) {
		try {
			double d = Double.parseDouble(value);
			if (Double.isInfinite(d)) {
				return Double.NaN;
			}
			return d;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	public static String codeToString(char c) {
		return String.valueOf(new char[] { c });
	}

	public static int charCodeAt(String text, int index) {
		return text.charAt(index);
	}

	public static boolean isNumerical(char c) {
		return c >= '0' && c <= '9';
	}

	public static char fromCharCode(int c) {
		return (char) c;
	}

	/**
	 * Calculates the size of a JSON array
	 * 
	 * @param array
	 * @return the size of the JSON array given
	 */
	public static int getJSONArraySize(JSONArray array) {

		return array.size();

	}

	/**
	 * Replaces each substring of this string that matches the literal target sequence with the specified literal replacement sequence.
	 * 
	 * @param baseString
	 * @param target
	 * @param replacement
	 */
	public static String replace(String baseString, String target, String replacement) {
		assert baseString != null;
		// The assertions need a non-empty target and replacement. They run only when assertions
		// are enabled.
		assert target.length() > 0;
		assert replacement.length() > 0;

		return baseString.replace(target, replacement);
	}
}
