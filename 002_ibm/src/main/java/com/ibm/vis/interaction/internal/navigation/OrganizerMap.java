package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.internal.CoordinatesSceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class OrganizerMap {
    private HashMap<FeatureType, ArrayList<NavigationInfo>> featureMap = new HashMap<FeatureType, ArrayList<NavigationInfo>>();
    private OrganizerMap facets, parent;
    private HashMap<String, CoordinatesSceneNode> coordMap;
    
    /**
     * Add a feature to the map.
     */
    void addFeature(NavigationInfo info) {
        if (info == null) {
            return;
        }
        FeatureType type = info.getType();
        // The list for a type is created on the first feature of that type, so a type with no
        // features has no entry and getFeatureList returns null, not an empty list.
        ArrayList<NavigationInfo> list = featureMap.get(type);
        if (list == null) {
            list = new ArrayList<NavigationInfo>();
            featureMap.put(type, list);
        }
        
        list.add(info);
    }
    
    /**
     * Get the list of features by type.
     */
     ArrayList<NavigationInfo> getFeatureList(FeatureType type) {
        // Returns the live list, not a copy, so callers that change it change this map; null when
        // no feature of that type was added.
        return featureMap.get(type);
    }
    
    /**
     * Return true if this map is the facets map of another map.
     */
     boolean isFacet() {
        return parent != null;
    }
    
    /**
     * Lazy creation of the facets map.
     */
     OrganizerMap getFacets() {
        if (facets == null) {
            facets = new OrganizerMap();
            // Setting parent is what marks the new map as a facet and lets getCoords fall back to
            // the owner's coordinates.
            facets.parent = this;
        }
        return facets;
    }
    
    /**
     * Get the coordinate scene node related to the given ID.
     */
     CoordinatesSceneNode getCoords(String id) {
        if (coordMap == null) {
            // A facets map has no coordinates of its own, so faceted ids are looked up in the
            // owner's map; any other id, or a map with no owner, gives null.
            return (parent != null && SceneIdUtil.isFaceted(id)) ? parent.getFacetedCoord(id) : null;
        }
        String key = SceneIdUtil.getGraphIndex(id);
        return coordMap.get(key);
    }
    
    /**
     * Get the coordinate scene node related to the given ID
     * by searching for the key that contains the graph index of the ID. 
     */
    private CoordinatesSceneNode getFacetedCoord(String id) {
        String key = SceneIdUtil.getGraphIndex(id);
        // Returns the first key that contains the graph index as a substring; HashMap order is not
        // fixed, so when several keys match, which one wins is not defined.
        Iterator<String> iter = coordMap.keySet().iterator();
        while (iter.hasNext()) {
            String s = iter.next();
            if (s.indexOf(key) > -1) {
                return coordMap.get(s);
            }
        }
        return null;
    }
    
    /**
     * Return coordinate map. Lazy creation.
     */
     HashMap<String, CoordinatesSceneNode> getCoordMap() {
        if (coordMap == null) {
            coordMap = new HashMap<String, CoordinatesSceneNode>();
        }
        return coordMap;
    }
    
    boolean hasFacets() {
        // A facets map that exists but holds no features counts as no facets, so merely calling
        // getFacets does not change the result.
        return facets != null && !facets.featureMap.isEmpty();
    }
    
    /**
     * Split the features by graph. Each graph is represented by a single OrganizerMap.
     * The facets field, if not null, is set in the graph's OrganizerMap instance. Graphs
     * are keyed by their graph index, features without one go to "G0".
     */
    HashMap<String, OrganizerMap> splitByGraph() {
        // Null rather than an empty map when there is nothing to split, so callers must check for
        // null.
        if (featureMap.isEmpty() && !hasFacets()) {
            return null;
        }
        HashMap<String, OrganizerMap> result = new HashMap<String, OrganizerMap>();
        Iterator<FeatureType> keys = featureMap.keySet().iterator();
        
        while (keys.hasNext()) {
            FeatureType key = keys.next();
            ArrayList<NavigationInfo> list = featureMap.get(key);
            for (NavigationInfo info : list) {
                String id = info.getBaseId();
                String graphId = SceneIdUtil.getGraphIndex(id);
                if (graphId == null) {
                    graphId = "G0";
                }
                OrganizerMap graphMap = result.get(graphId);
                if (graphMap == null) {
                    graphMap = new OrganizerMap();
                    result.put(graphId, graphMap);
                }
                graphMap.addFeature(info);
            }
        }
        
        if (hasFacets()) {
            // Cannot be null here, because hasFacets ensures the facets map has features. A graph
            // that has only facet features still gets its own map, with no features of its own.
            HashMap<String, OrganizerMap> facets = this.facets.splitByGraph();
            Iterator<String> iter = facets.keySet().iterator();
            while (iter.hasNext()) {
                String graphId = iter.next();
                OrganizerMap graphMap = result.get(graphId);
                if (graphMap == null) {
                    graphMap = new OrganizerMap();
                    result.put(graphId, graphMap);
                }
                // Each graph's facets map is a new map from the recursive split, so its parent is
                // null and isFacet returns false on it.
                graphMap.facets = facets.get(graphId);
            }
        }
        return result;
    }
}
