/*
 * Converts parsed JSON values (null, booleans, numbers, strings, JSONArray and JSONObject) into
 * indented text, and parses text back through BasicFactory. Each instance holds its own settings
 * for verbosity, line width and key order, and the static presets pick combinations for display or
 * for comparison. serialize resets the indent level and the line-start marker, then serializeValue
 * dispatches on the value's type and recurses through the array and object writers, which all
 * share those two fields as they emit line breaks. In regular verbosity, an array or object
 * holding only primitives is first rendered into a scratch buffer and is written on one line only
 * if it fits; otherwise the multi-line writer runs. The last result is kept for toString until
 * clear or the next serialize.
 */
package com.ibm.vis.template;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.template.internal.JSONSerializationKeyComparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JSONSerialization {
    /**
     * Only 0, 1 and 2 are accepted. Compact drops line breaks, indentation and the space after a
     * colon. Regular allows single-line containers of primitives. Verbose always writes non-empty
     * containers over several lines.
     */
    private int verbosity = VERBOSITY_REGULAR;
    
    public static final int VERBOSITY_COMPACT = 0;
    public static final int VERBOSITY_REGULAR = 1;
    public static final int VERBOSITY_VERBOSE = 2;

    /**
     * Width budget for single-line containers. Zero or a negative value switches the width checks
     * off.
     */
    private int lineWidth = 80;
    
    /**
     * Drives setOrderingProperties, which picks the key comparator and the set of forced
     * multi-line keys.
     */
    private int order = ORDER_SCENETREE;
    
    public static final int ORDER_LEXICAL = 0;
    public static final int ORDER_VIZJSON = 1;
    public static final int ORDER_SCENETREE = 2;

    /**
     * Result of the last serialize call, returned by toString. It is empty before the first call
     * and after clear.
     */
    private String serialization = "";

    /**
     * Current nesting depth. Each level adds two spaces of indentation after every line break.
     */
    private int level;
    /**
     * Buffer index just past the most recent newline. Subtracting it from the buffer length gives
     * how much of the current line is already used.
     */
    private int lastNewlineIndex;
    private Comparator<String> propertyComparator;
    /**
     * Keys whose values are always written over multiple lines. It is set together with
     * propertyComparator and is null except in vizJSON order.
     */
    private Set<String> verboseProperties;

    public static Object deserialize(String json) throws Exception {
        return BasicFactory.parseObjectOrArray(json);
    }
    
    public JSONSerialization() {
        // Fills in the comparator and verbose-key set to match the default scene-tree order before
        // any serialize call.
        setOrderingProperties();
    }
    
    /**
     * vizJSON preset: the keys id, type and method are ranked first, and the values of
     * coordinates, dimensions, elements and fields always go over several lines.
     */
    public static JSONSerialization forVizJSONDisplay(int lineWidth) {
        JSONSerialization js = new JSONSerialization();
        js.setOrdering(ORDER_VIZJSON);
        js.setVerbosity(VERBOSITY_REGULAR);
        js.setLineWidth(lineWidth);
        
        return js;
    }
    
    public static JSONSerialization forSceneTreeDisplay(int lineWidth) {
        JSONSerialization js = new JSONSerialization();
        js.setOrdering(ORDER_SCENETREE);
        js.setVerbosity(VERBOSITY_REGULAR);
        js.setLineWidth(lineWidth);
        
        return js;
    }
    
    /**
     * Width 0 combined with verbose mode means layout never depends on width: every non-empty
     * container is written over several lines.
     */
    public static JSONSerialization forSceneTreeComparison() {
        JSONSerialization js = new JSONSerialization();
        js.setOrdering(ORDER_SCENETREE);
        js.setVerbosity(VERBOSITY_VERBOSE);
        js.setLineWidth(0);
        
        return js;
    }

    /**
     * Compact mode with the null-map comparator writes everything without line breaks or
     * indentation, and sorts the keys of each object before writing.
     */
    public static JSONSerialization forJSONComparison() {
        JSONSerialization js = new JSONSerialization();
        js.setOrdering(ORDER_LEXICAL);
        js.setVerbosity(VERBOSITY_COMPACT);
        js.setLineWidth(0);
        
        return js;
    }
    
    public final void clear() {
        this.serialization = "";
    }
    
    @Override
    public String toString() {
        return this.serialization;
    }
    
    /**
     * Sets the rules for ordering the elements of the JSON serialization
     * 
     * @param order controls the relative order of key/value pairs within the same object.
     */
    public final void setOrdering(int order) {
        // Unknown values are ignored, so the current order and comparator stay as they were.
        if (order == ORDER_LEXICAL || order == ORDER_VIZJSON || order == ORDER_SCENETREE) {
            this.order = order;
            setOrderingProperties();
        }
    }

    /**
     * @return the user selected referential order mode for objects
     */
    public final int getOrdering() {
        return this.order;
    }

    /**
     * Sets the verbosity mode
     * 
     * @param verbosityMode
     *            controls the verbosity mode: compact (0), regular (1) or verbose (2).
     */
    public final void setVerbosity(int verbosityMode) {
        // Out-of-range modes are ignored and the previous mode is kept.
        if (verbosityMode == VERBOSITY_COMPACT || verbosityMode == VERBOSITY_REGULAR || verbosityMode == VERBOSITY_VERBOSE) {
            this.verbosity = verbosityMode;
        }
    }

    /**
     * @return the user selected verbosity mode
     */
    public final int getVerbosity() {
        return this.verbosity;
    }

    /**
     * Sets the desired line width for short arrays and objects (i.e., arrays and objects that contain only primitive
     * values). Single line output is only used in regular mode.
     * 
     * @param width
     *            use width<=0 to not limit the length of single line arrays and objects
     */
    public final void setLineWidth(int width) {
        this.lineWidth = width;
    }

    /**
     * @return the user selected line width
     */
    public final int getLineWidth() {
        return this.lineWidth;
    }

    /**
     * Serializes the JSON object
     */
    public String serialize(Object json) {
        StringBuilder sb = new StringBuilder();
        // These are reset on each call so that state left from an earlier serialization cannot
        // skew indentation or width measurement.
        this.level = 0;
        this.lastNewlineIndex = 0;
     
        // A null input produces only the trailing newline.
        if (json != null) {
            serializeValue(sb, json, false);
        }
        sb.append("\n");
        this.serialization = sb.toString();
        return this.serialization;
    }

    /**
     * isVerboseProperty is only passed on to the array and object writers. A value that matches
     * none of the type checks writes nothing.
     */
    void serializeValue(StringBuilder sb, Object value, boolean isVerboseProperty) {
        if (value == null) {
            sb.append("null");
        } else if (BasicFactory.isBoolean(value)) {
            sb.append(((Boolean)value).booleanValue() ? "true" : "false");
        } else if (BasicFactory.isNumber(value)) {
            double dval = ((Number)value).doubleValue();
            // NaN and the infinities have no JSON form, so they are written as null.
            if (Double.isNaN(dval) || Double.isInfinite(dval)) {
                sb.append("null");
            } else {
                sb.append(BasicFactory.unformattedNumber((Number)value));
            }
        } else if (BasicFactory.isString(value)) {
            serializeString(sb, (String) value);
        } else if (BasicFactory.isArray(value)) {
            serializeArray(sb, (JSONArray)value, isVerboseProperty);
        } else if (BasicFactory.isObject(value)) {
            serializeObject(sb, (JSONObject)value, isVerboseProperty);
        }
    }
    
    /**
     * Only the double quote, backslash and newline are escaped, and every other character is
     * copied unchanged; for example the input a"b becomes "a\"b".
     */
    private void serializeString(StringBuilder sb, String v) {
        int size = v.length();
        sb.append("\"");
        for (int i = 0; i < size; i++) {
            char c = v.charAt(i);
            if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\n') {
                sb.append("\\n");
            } else {
                sb.append(c);
            }
        }
        sb.append("\"");
    }

    void serializeArray(StringBuilder sb, JSONArray a, boolean isVerboseProperty) {
        int size = BasicFactory.size(a);
        // An empty array is always written as [] whatever the verbosity.
        if (size == 0) {
            sb.append("[]");
        } else {
            // Because of short-circuit evaluation, the single-line attempt runs only in regular
            // mode for a property that is not verbose. A failed attempt writes nothing to sb, so
            // the multi-line writer starts at the same position.
            if (isVerboseProperty || verbosity != VERBOSITY_REGULAR || !serializeArraySingleLine(sb, a, size)) {
                serializeArrayMultipleLines(sb, a, size);
            }
        }        
    }

    /**
     * Returns false without touching sb when any item is an array or object, or when the rendering
     * would exceed the width.
     */
    boolean serializeArraySingleLine(StringBuilder sb, JSONArray a, int size) {
        // Check if the array can be serialized in a single line
        for (int i = 0; i < size; i++) {
            Object value = BasicFactory.getArrayItem(a, i);
            if (!isPrimitive(value)) {
                return false;
            }
        }

        // Characters already on the current line; for example, a buffer length of 50 with the last
        // newline ending at 40 gives 10.
        int currentLineWidth = sb.length() - this.lastNewlineIndex;
        if (this.lineWidth > 0 && currentLineWidth > this.lineWidth) {
            return false;
        }
        
        // Do a first pass to estimate the size of the array
        StringBuilder tmp = new StringBuilder();
        tmp.append("[ ");
        for (int i = 0; i < size; i++) {
            Object value = BasicFactory.getArrayItem(a, i);
            serializeValue(tmp, value, false);
            if (i < (size - 1)) {
                tmp.append(", ");
            }
            // Checked after each item and its separator, against the width minus 3. With width 80,
            // a line already 10 wide and tmp at 68, the total 78 exceeds 77, so the attempt fails.
            // The check is skipped when the width is 3 or less.
            if (this.lineWidth > 3 && currentLineWidth + tmp.length() > this.lineWidth - 3) {
                return false;
            }
        }
        tmp.append(" ]");
        
        // Second pass - write the real data
        sb.append(tmp.toString());
        
        return true;
    }

    /**
     * Items are passed on with isVerboseProperty false, so nested containers may still go on one
     * line. In compact mode addLineSeparator writes nothing, which yields [1,2].
     */
    void serializeArrayMultipleLines(StringBuilder sb, JSONArray a, int size) {
        sb.append("[");
        this.level++;
        addLineSeparator(sb);
        for (int i = 0; i < size; i++) {
            Object value = BasicFactory.getArrayItem(a, i);
            serializeValue(sb, value, false);
            if (i < (size - 1)) {
                sb.append(",");
                addLineSeparator(sb);
            }
        }
        // The level drops before the last separator so the closing bracket lines up with the
        // indentation of the line that opened it.
        this.level--;
        addLineSeparator(sb);
        sb.append("]");        
    }
    
    void serializeObject(StringBuilder sb, JSONObject o, boolean isVerboseProperty) {
        String[] keyset = getKeySet(o);
        // getKeySet signals an empty object with null, which is written as {}.
        if (keyset == null) {
            sb.append("{}");
        } else {
            if (isVerboseProperty || verbosity != VERBOSITY_REGULAR || !serializeObjectSingleLine(sb, o, keyset)) {
                serializeObjectMultipleLines(sb, o, keyset);
            }
        }
    }

    /**
     * Works the same way as the array version but also writes each key with ": ". Here the
     * per-item check is skipped only when the width is 0 or less.
     */
    boolean serializeObjectSingleLine(StringBuilder sb, JSONObject o, String[] keyset) {
        // Check if the object can be serialized in a single line
        int size = keyset.length;
        for (int i = 0; i < size; i++) {
            String key = keyset[i];
            Object value = BasicFactory.getItem(o, key);
            if (!isPrimitive(value)) {
                return false;
            }
        }

        int currentLineWidth = sb.length() - this.lastNewlineIndex;
        if (this.lineWidth > 0 && currentLineWidth > this.lineWidth) {
            return false;
        }
        
        // Do a first pass to estimate the size of the object
        StringBuilder tmp = new StringBuilder();
        tmp.append("{ ");
        for (int i = 0; i < size; i++) {
            String key = keyset[i];
            Object value = BasicFactory.getItem(o, key);

            serializeString(tmp, key);
            tmp.append(": ");
            serializeValue(tmp, value, false);
            if (i < (size - 1)) {
                tmp.append(", ");
            }
            if (this.lineWidth > 0 && currentLineWidth + tmp.length() > this.lineWidth - 3) {
                return false;
            }
        }
        tmp.append(" }");
        
        // Second pass - write the real data
        sb.append(tmp.toString());
        
        return true;
    }
    

    /**
     * The keys arrive already sorted by getKeySet. A colon is followed by a space in every mode
     * except compact.
     */
    void serializeObjectMultipleLines(StringBuilder sb, JSONObject o, String[] keyset) {
        int size = keyset.length;
        sb.append("{");
        this.level++;
        addLineSeparator(sb);
        for (int i = 0; i < size; i++) {
            String key = keyset[i];
            Object value = BasicFactory.getItem(o, key);
            serializeString(sb, key);
            sb.append(":");
            if (verbosity != VERBOSITY_COMPACT) {
                sb.append(" ");
            }
            // The forced multi-line rule applies only to the value directly under a listed key.
            // The items of that value are written with the flag off, so they can go on one line.
            boolean isVerboseProperty = (verboseProperties != null && verboseProperties.contains(key));
            serializeValue(sb, value, isVerboseProperty);
            if (i < (size - 1)) {
                sb.append(",");
                addLineSeparator(sb);                
            }
        }
        this.level--;
        addLineSeparator(sb);
        sb.append("}");        
    }
    
    /**
     * Sorts the array returned by BasicFactory.keySet in place with the current comparator. It
     * returns null instead of an empty array so callers can write {}.
     */
    String[] getKeySet(JSONObject o) {
        String[] keyset = BasicFactory.keySet(o);
        if (keyset.length == 0) {
            return null;
        }
       
        Arrays.sort(keyset, this.propertyComparator);
        return keyset;
    }
    
    /**
     * Called from the constructor and from setOrdering. Since setOrdering rejects unknown values,
     * the final branch is reached only for ORDER_LEXICAL.
     */
    private void setOrderingProperties() {
        if (this.order == ORDER_VIZJSON) {
            this.propertyComparator = VIZJSON_COMPARATOR;
            this.verboseProperties = VIZJSON_VERBOSE_PROPERTIES;
        } else if (this.order == ORDER_SCENETREE) {
            this.propertyComparator = SCENETREE_COMPARATOR;
            this.verboseProperties = null;            
        } else {
            this.propertyComparator = LEXICAL_COMPARATOR;
            this.verboseProperties = null;            
        }
    }

    /**
     * In compact mode nothing is written and lastNewlineIndex is not moved. The newline position
     * is recorded before the indentation, so the indentation counts toward the line width.
     */
    private void addLineSeparator(StringBuilder sb) {
        if (verbosity != VERBOSITY_COMPACT) {
            sb.append("\n");
            this.lastNewlineIndex = sb.length();
            for (int i = 0; i < this.level; i++) {
                sb.append("  ");
            }
        }
    }
    
    /**
     * null counts as a primitive, so it does not prevent single-line output.
     */
    private static boolean isPrimitive(Object value) {
        return value == null || BasicFactory.isNumber(value) || BasicFactory.isString(value) || BasicFactory.isBoolean(value);
    }

    /**
     * These static comparators and the key set are shared by every instance and are built once in
     * the static block.
     */
    private static final Comparator<String> VIZJSON_COMPARATOR;
    private static final Comparator<String> SCENETREE_COMPARATOR;
    private static final Comparator<String> LEXICAL_COMPARATOR;
    private static final Set<String> VIZJSON_VERBOSE_PROPERTIES;
    
    static {
        // Gives id, type and method the ranks 0, 1 and 2 for the vizJSON comparator.
        Map<String, Integer> vizJSONComparatorMap = new HashMap<String, Integer>();
        vizJSONComparatorMap.put("id", 0);
        vizJSONComparatorMap.put("type", 1);
        vizJSONComparatorMap.put("method", 2);
        VIZJSON_COMPARATOR = new JSONSerializationKeyComparator(vizJSONComparatorMap);

        // Gives id, type, shape and children the ranks 0 to 3 for the scene-tree comparator.
        Map<String, Integer> sceneTreeJSONComparatorMap = new HashMap<String, Integer>();
        sceneTreeJSONComparatorMap.put("id", 0);
        sceneTreeJSONComparatorMap.put("type", 1);
        sceneTreeJSONComparatorMap.put("shape", 2);
        sceneTreeJSONComparatorMap.put("children", 3);
        SCENETREE_COMPARATOR = new JSONSerializationKeyComparator(sceneTreeJSONComparatorMap);

        LEXICAL_COMPARATOR = new JSONSerializationKeyComparator(null);

        VIZJSON_VERBOSE_PROPERTIES = new HashSet<String>();
        VIZJSON_VERBOSE_PROPERTIES.add("coordinates");
        VIZJSON_VERBOSE_PROPERTIES.add("dimensions");
        VIZJSON_VERBOSE_PROPERTIES.add("elements");
        VIZJSON_VERBOSE_PROPERTIES.add("fields");
    }
}
