/*
 * Splits a scene, given as a JSON array of items, into per-cell contents for faceting on one or
 * two fields. divideScene builds the cell keys with makeKeys and then walks the scene once.
 * Element and label items go to cells: each one is cloned into every cell when its meta marks it
 * unfaceted, and otherwise its children are divided by the facet key in their meta. Every other
 * item joins a shared top list if it comes before the first element or label, and a bottom list
 * otherwise. At the end one CellElementContents is built per key, in key order.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class FacetingHelper {

    private static final String LABEL_KEY = "label";
    private static final String ELEMENT_KEY = "element";
    private static final String FACET_META = "facet";
    private static final String ELEMENT_TYPE_KEY = "elementType";
    private static final String META_KEY = "meta";
    private static final String BASELINE_KEY = "baseline";
    private static final String TYPE_KEY = "type";
    private static final String CLIP_KEY = "clip";
    private static final String TRANSFORM_KEY = "transform";
    private static final String KEY_SEPARATOR = "|";
    private static final String CHILDREN_KEY = "children";

    /**
     * Keys are category indexes, not category names, and at least one field is required. For two
     * fields with 3 and 2 categories the result is 0|0, 0|1, 1|0, 1|1, 2|0, 2|1, running over the
     * first field's categories in the outer loop; one field with 3 categories gives 0, 1, 2.
     */
    public static List<String> makeKeys(FacetField[] facetFields) {
        if (facetFields.length > 2) {
            throw new EngineException(null, ErrorCode.ENGINE_FACET_TOO_MANY_FIELDS, "Cannot have more than 2 facet fields.", null);
        }
        ArrayList<String> result = new ArrayList<String>();
        String[] dim0Categories = facetFields[0].getField().categories;
        for (int i = 0; i < dim0Categories.length; ++i) {
            if (facetFields.length == 2) {
                String[] dim1Categories = facetFields[1].getField().categories;
                for (int j = 0; j < dim1Categories.length; ++j) {
                    // These strings are later matched against each child's meta facet value, so a
                    // child whose facet string has a different form lands in no cell.
                    result.add(i + KEY_SEPARATOR + j);
                }
            } else {
                result.add(i + "");
            }
        }
        return result;
    }

    /**
     * Builds an empty group that takes its type, transform, clip and element type from the given
     * group, so each cell receives its own group holding only that cell's children.
     */
    private static JSONObject makeGroupBasedOn(JSONObject group) {
        JSONObject copy = BasicFactory.createJSONObject();
        // Copy the group's attributes with an empty list of children
        BasicFactory.put(copy, CHILDREN_KEY, BasicFactory.createJSONArray());
        BasicFactory.put(copy, TYPE_KEY, BasicFactory.getItem(group, TYPE_KEY));
        BasicFactory.put(copy, TRANSFORM_KEY, BasicFactory.getItem(group, TRANSFORM_KEY));
        BasicFactory.put(copy, CLIP_KEY, BasicFactory.getItem(group, CLIP_KEY));
        Object baseline = BasicFactory.getItem(group, BASELINE_KEY);
        // Only the baseline is skipped when absent; the other keys are put with whatever getItem
        // returned.
        if (baseline != null) {
            BasicFactory.put(copy, BASELINE_KEY, baseline);
        }
        BasicFactory.put(copy, ELEMENT_TYPE_KEY, BasicFactory.getItem(group, ELEMENT_TYPE_KEY));
        return copy;
    }

    /**
     * The facet string in the item's meta is used directly as the cell key.
     */
    private static String getFacetKey(Object item) {
        JSONObject meta = (JSONObject) BasicFactory.getItem(item, META_KEY);
        return (String) BasicFactory.getItem(meta, FACET_META);
    }

    private static boolean isElementOrLabel(Object item) {
        Object type = BasicFactory.getItem(item, TYPE_KEY);

        return ELEMENT_KEY.equals(type) || LABEL_KEY.equals(type);
    }

    /**
     * A missing flag counts as false; the null check avoids a NullPointerException when unboxing.
     */
    private static boolean isUnfaceted(Object item) {
        JSONObject meta = (JSONObject) BasicFactory.getItem(item, META_KEY);
        Boolean unfaceted = (Boolean) BasicFactory.getItem(meta, "unfaceted");
        return unfaceted != null && unfaceted;
    }

    /**
     * Perform an initial division of the scene into cells, put elements into cell based on their
     * facet values.
     */
    public static List<CellElementContents> divideScene(JSONArray scene, FacetField[] facetFields) {
        // Stays false until the first element or label, and it decides whether other items go to
        // top or to bottom.
        boolean seenElement = false;
        List<Object> top = new ArrayList<Object>();
        List<Object> bottom = new ArrayList<Object>();

        Map<String, List<Object>> sortedElements = new LinkedHashMap<String, List<Object>>();

        List<String> keysToElements = makeKeys(facetFields);
        for (Object item : scene) {
            boolean elementOrLabel = isElementOrLabel(item);
            if (elementOrLabel) {
                seenElement = true;
                if (isUnfaceted(item)) {
                    // If the element/label is unfaceted, add it to each level
                    for (String key : keysToElements) {
                        List<Object> list = sortedElements.get(key);
                        if (list == null) {
                            list = new ArrayList<Object>();
                            sortedElements.put(key, list);
                        }

                        // Each cell gets its own deep copy, so a cell's copy can be changed
                        // without touching the other cells.
                        list.add(BasicFactory.deepClone(item));
                    }
                } else {
                    splitChildrenByFacetKey(sortedElements, item);
                }

            } else {
                // For a scene of axis, element, legend, the axis goes to top and the legend to
                // bottom; anything between two elements also goes to bottom.
                if (!seenElement) {
                    top.add(item);
                } else {
                    bottom.add(item);
                }
            }
        }

        List<CellElementContents> elements = new ArrayList<CellElementContents>();
        for (String s : keysToElements) {
            // The running list size gives each cell an index of 0, 1, 2 and so on. Every cell
            // receives the same top and bottom lists, and sortedElements.get(s) is null for a cell
            // that received no elements.
            elements.add(CellElementContents.createContentsFromParts(s, elements.size(), top, sortedElements.get(s), bottom));
        }

        return elements;
    }

    /**
     * Groups the item's children by facet key, in the order each key is first seen, and appends
     * one group per key to that key's list.
     */
    private static void splitChildrenByFacetKey(Map<String, List<Object>> dataByKey, Object item) {
        Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
        JSONArray children = (JSONArray) BasicFactory.getItem(item, CHILDREN_KEY);
        for (Object child : children) {
            String key = getFacetKey(child);
            JSONObject group = groups.get(key);
            if (group == null) {
                group = makeGroupBasedOn((JSONObject) item);
                groups.put(key, group);
            }
            JSONArray groupChildren = (JSONArray) BasicFactory.getItem(group, CHILDREN_KEY);
            BasicFactory.add(groupChildren, child);
        }
        for (String key : groups.keySet()) {
            List<Object> list = dataByKey.get(key);
            if (list == null) {
                list = new ArrayList<Object>();
                dataByKey.put(key, list);
            }
            list.add(groups.get(key));
        }
    }

}
