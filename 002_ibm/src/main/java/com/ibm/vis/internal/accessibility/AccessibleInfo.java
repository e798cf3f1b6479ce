package com.ibm.vis.internal.accessibility;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.AccessibilityStateSpec;
import com.ibm.vis.spec.internal.AccessibilityStyleSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Holds the accessibility properties of an AccessibleNode, keyed by property name. String properties, boolean
 * properties and the reserved entries (base, fieldSummary, ...) share one map.
 * </p>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class AccessibleInfo {

    /** Adding JSON requires JSON keys */
    public static final String ACCESSIBILITY = "accessibility";
    public static final String BASE = "base";
    public static final String GROUP = "group";
    public static final String FIELD = "field";
    public static final String LABEL = "label";
    public static final String ROLE = "role";
    public static final String HINT = "hint";
    public static final String IGNORE = "ignore";
    public static final String STATE = "state";
    public static final String SUMMARY = "fieldSummary";
    public static final String FACET = "facet";

    public static final String STACK_SUM = "stackSum";
    public static final String CLUSTER_SUM = "clusterSum";
    public static final String LINK_FROM = "linkFrom";
    public static final String LINK_TO = "linkTo";
    public static final String CHORD_FROM_VALUE = "chordFrom";
    public static final String CHORD_TO_VALUE = "chordTo";
    public static final String SIMPLE_LABEL = "simpleLabel";
    public static final String TYPE = "type";

    /**
     * stringPropertyNames contains the names that the user can set as strings. A subset of reservedPropertyNames.
     */
    private static final Set<String> stringPropertyNames = new HashSet<String>(); // filled only in
                                                                                  // the static block
    static {
        stringPropertyNames.add(LABEL);
        stringPropertyNames.add(ROLE);
        stringPropertyNames.add(HINT);
        stringPropertyNames.add(STACK_SUM);
        stringPropertyNames.add(CLUSTER_SUM);
        stringPropertyNames.add(LINK_FROM);
        stringPropertyNames.add(LINK_TO);
        stringPropertyNames.add(SIMPLE_LABEL);
        stringPropertyNames.add(TYPE);
    }

    /**
     * reservedPropertyNames = stringPropertyNames plus all the remaining reserved names
     */
    private static final Set<String> reservedPropertyNames = new HashSet<String>(); // filled only
                                                                                    // in the static
                                                                                    // block
    static {
        reservedPropertyNames.addAll(stringPropertyNames);
        reservedPropertyNames.add(ACCESSIBILITY);
        reservedPropertyNames.add(STATE);
        reservedPropertyNames.add(GROUP);
        reservedPropertyNames.add(FIELD);
        reservedPropertyNames.add(BASE);
        reservedPropertyNames.add(SUMMARY);
        reservedPropertyNames.add(FACET);

        // These repeat names already added from stringPropertyNames; the set ignores the
        // duplicates.
        reservedPropertyNames.add(STACK_SUM);
        reservedPropertyNames.add(CLUSTER_SUM);
        reservedPropertyNames.add(LINK_FROM);
        reservedPropertyNames.add(LINK_TO);
        reservedPropertyNames.add(CHORD_FROM_VALUE);
        reservedPropertyNames.add(CHORD_TO_VALUE);
        reservedPropertyNames.add(SIMPLE_LABEL);
        reservedPropertyNames.add(TYPE);
    }

    /**
     * Determine if a key string is a special value
     * 
     * @see getStringProperty()
     * @param key
     *            is a property name
     * @return true iff the property is a string property rather than a boolean one
     */
    public static boolean isStringProperty(String key) {
        return stringPropertyNames.contains(key);
    }

    /**
     * Determine if a string can be used as a boolean property
     * 
     * @see setBooleanProperty()
     * @see getBooleanProperty()
     * @param key
     *            is a property name
     * @return true iff the key is a boolean property
     */
    public static boolean isBooleanProperty(String key) {
        // A boolean key must be non-empty ASCII letters and digits and not one of the reserved
        // names.
        return (!reservedPropertyNames.contains(key) && isLegalKey(key));
    }

    public static boolean isLegalKey(String key) {
        if (key == null) {
            return false; // null never a legal key
        }
        int len = key.length();
        if (len == 0) {
            return false; // zero length string is not a legal key
        }
        for (int i = 0; i < len; i++) {
            char ch = key.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                continue;
            }
            return false;
        }
        return true;
    }

    private final HashMap<String, Object> propertyMap = new HashMap<String, Object>();

    /**
     * Copies the label of the base into this info when this info has no label of its own.
     */
    public void setLabelToBaseIfMissing() {
        // An explicit label, even one set from a style, is never overwritten. If the base has no
        // label, LABEL is stored as null; containsKey then reports it present.
        if (!propertyMap.containsKey(LABEL)) {
            if (propertyMap.containsKey(BASE)) {
                AccessibleInfo base = (AccessibleInfo) propertyMap.get(BASE);
                propertyMap.put(LABEL, base.getStringProperty(LABEL));
            }
        }
    }

    /**
     * @param info
     * @return a copy of info, or null iff info==null
     */
    public static AccessibleInfo makeCopy(AccessibleInfo info) {
        return (info == null) ? null : info.copy();
    }

    /**
     * @return a copy
     */
    public AccessibleInfo copy() {
        AccessibleInfo ret = new AccessibleInfo();
        // Shallow copy: nested infos such as base and summary are shared with the original.
        ret.propertyMap.putAll(this.propertyMap);
        return ret;
    }

    /**
     * This method handles null correctly. When b is null it returns a copy of this.
     * 
     * @param b
     *            its entries override the entries of this
     * @return a copy of this with the elements of b combined in
     */
    public AccessibleInfo combine(AccessibleInfo b) {
        AccessibleInfo ret = this.copy();
        if (b != null) {
            // Entries of b win over entries of this on the same key.
            ret.propertyMap.putAll(b.propertyMap);
        }
        return ret;
    }

    public boolean isEmpty() {
        return propertyMap.isEmpty();
    }

    private void clear() {
        propertyMap.clear();
    }

    /**
     * Replaces all properties with those of the style.
     * 
     * @param style
     */
    public void fromStyle(AccessibilityStyleSpec style) {
        // Clearing first means properties absent from the style do not survive from an earlier
        // call; a null style leaves this empty.
        clear();
        if (style != null) {
            if (style.label != null) {
                propertyMap.put(LABEL, style.label);
            }

            if (style.role != null) {
                propertyMap.put(ROLE, style.role);
            }

            if (style.hint != null) {
                propertyMap.put(HINT, style.hint);
            }

            if (style.ignore != null) {
                propertyMap.put(IGNORE, style.ignore);
            }

            if (style.state != null) {
                for (AccessibilityStateSpec astate : style.state) {
                    // State keys are put without checking isBooleanProperty, so a state entry can
                    // overwrite a reserved key such as label.
                    propertyMap.put(astate.key, astate.value);
                }
            }
        }
    }

    /**
     * @param key
     * @param value
     */
    public void setBooleanProperty(String key, Boolean value) {
        if (!isBooleanProperty(key)) {
            return; // not a boolean property
        }
        if (value == null) {
            propertyMap.remove(key);
        } else {
            propertyMap.put(key, value);
        }
    }

    /**
     * @param key
     * @return key's boolean value or null if absent or invalid
     */
    final public Boolean getBooleanProperty(String key) {
        if (!isBooleanProperty(key)) {
            return null;
        }
        return (Boolean) propertyMap.get(key);
    }

    /**
     * @param key
     * @param value
     */
    public void setStringProperty(String key, String value) {
        // Only names in stringPropertyNames are stored; any other key is ignored without error.
        if (!stringPropertyNames.contains(key)) {
            return; // not a string property
        }
        if (value == null) {
            propertyMap.remove(key);
        } else {
            propertyMap.put(key, value);
        }
    }

    /**
     * @param key
     * @return the property with the name of key if it exists
     */
    final public String getStringProperty(String key) {
        return stringPropertyNames.contains(key) ? (String) propertyMap.get(key) : null;
    }

    /**
     * @param key
     * @param object
     */
    final public void setProperty(String key, Object object) {
        // Only reserved names are accepted here; getProperty reads any key, including ones added
        // through addJSON or fromStyle.
        if (!reservedPropertyNames.contains(key)) {
            return; // not a legal property
        }
        if (object == null) {
            propertyMap.remove(key);
        } else {
            propertyMap.put(key, object);
        }
    }

    final public Object getProperty(String key) {
        return propertyMap.get(key);
    }

    /**
     * The live map is returned, so callers' changes bypass every key check in this class.
     */
    final public Map<String, Object> getProperties() {
        return propertyMap;
    }

    /**
     * Add the entries of the JSON serialization of the info to this object.
     * 
     * @param info
     */
    public void addJSON(JSONObject info) {
        if (info == null) {
            return;
        }
        // STATE is flattened: its entries are merged straight into this map, so state keys sit
        // beside label, role and the rest.
        for (String key : BasicFactory.keySet(info)) {
            Object item = BasicFactory.getItem(info, key);
            if (STATE.equals(key)) {
                // A state value that is not a JSONObject fails this cast; a null state adds
                // nothing.
                addJSON((JSONObject) item);
            } else if (BASE.equals(key)) {
                AccessibleInfo base = new AccessibleInfo();
                // A plain string for base becomes a nested info holding only that string as its
                // label, so setLabelToBaseIfMissing can read it.
                if (BasicFactory.isString(item)) { // found a base string
                    base.setStringProperty(LABEL, (String) item);
                } else { // found a base accessibility property
                    base.addJSON((JSONObject) item);
                }
                propertyMap.put(key, base);
            } else if (SUMMARY.equals(key)) {
                AccessibleInfo summary = new AccessibleInfo();
                if (BasicFactory.isString(item)) { // found a summary string
                    summary.setStringProperty(LABEL, (String) item);
                    propertyMap.put(key, summary);
                } else if (item != null) { // found a summary accessibility property
                    String s = makeLabelFromSummary(item);
                    propertyMap.put(key, s);
                }
            } else {
                // Any other key is stored as given, without the reserved or legal-key checks the
                // setters apply.
                propertyMap.put(key, item);
            }
        }
    }

    /**
     * @param delim
     *            to separate items in the label
     * @return the label from the summary
     */
    protected String getLabelFromSummary(String delim) {
        Object item = this.getProperty(SUMMARY);
        if (item == null) {
            return null;
        }
        if (item instanceof String) {
            return (String) item;
        }
        if (item instanceof AccessibleInfo) {
            return ((AccessibleInfo) item).getStringProperty(LABEL);
        }
        return labelFromSummaryMap(delim, item).toString();
    }

    /**
     * Keys are sorted, so the label does not depend on map order. A value that is neither simple
     * nor a map fails the cast in the recursive call.
     */
    protected StringBuilder labelFromSummaryMap(String delim, Object item) {
        StringBuilder ret = new StringBuilder();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) item;
        Object[] keys = map.keySet().toArray();
        BasicFactory.sortArray(keys);
        for (int i = 0; i < keys.length; i++) {
            if (i != 0) {
                ret.append(delim);
            }
            ret.append(keys[i]).append(": ");
            Object value = map.get(keys[i]);
            StringBuilder s = makeLabelFromSimple(value);
            if (s != null) {
                ret.append(s.toString());
                continue;
            }
            // Nested maps are rendered with the same delimiter and no brackets, so their entries
            // run into the parent's list.
            if (value != null) {
                s = labelFromSummaryMap(delim, value);
                if (s != null) {
                    ret.append(s.toString());
                    continue;
                }
            }
        }
        return ret;
    }

    /**
     * This code makes a label for summaries. The summary is in JSON form, e.g. {Corp: "USA", Type: "Retail"} . The
     * labels need to run together, so for the example above, the return value would be "Corp USA,Type Retail"
     * 
     * @param summary
     * @return a label from the summary string
     */
    private static String makeLabelFromSummary(Object summary) {
        StringBuilder ret = new StringBuilder();
        String[] keys = BasicFactory.keySet(summary);
        BasicFactory.sortArray(keys);
        for (int i = 0; i < keys.length; i++) {
            if (i != 0) {
                ret.append(",");
            }
            // Key and value are joined by a space here, unlike the ": " used in
            // labelFromSummaryMap.
            ret.append(keys[i] + " ");
            Object counter = BasicFactory.getItem(summary, keys[i]);
            StringBuilder s = makeLabelFromSimple(counter);
            if (s != null) {
                ret.append(s.toString());
                continue;
            }
            if (counter != null) {
                String counterString = makeLabelFromSummary(counter);
                ret.append(counterString);
            }
        }
        return ret.toString();
    }

    /**
     * Returns null for anything but a string, number or array, which tells callers to try the
     * value as a nested map.
     */
    private static StringBuilder makeLabelFromSimple(Object item) {
        StringBuilder ret = null;
        if (BasicFactory.isString(item)) { // found a string
            ret = new StringBuilder();
            ret.append((String) item);
        } else if (BasicFactory.isNumber(item)) { // numbers are labelled by their string form
            ret = new StringBuilder();
            ret.append(item.toString());
        } else if (BasicFactory.isArray(item)) { // array should contain only strings
            ret = new StringBuilder();
            for (int j = 0; j < BasicFactory.getJSONArraySize((JSONArray) item); j++) {
                if (j > 0) {
                    ret.append(","); // separate from previous items
                }
                // Non-string array items fail this cast.
                ret.append((String) BasicFactory.getArrayItem((JSONArray) item, j));
            }
        }
        return ret;
    }
}
