/*
 * Holds layout results that several layouts write and read. Link routes, route orientations and
 * special stack flags are keyed by an ordered node pair. The class also keeps graph layer ranges
 * with per-layer level counts, a set of manually positioned node indices, padded bounds, a
 * self-link radius and a minimal node separation.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Layout data shared between layouts, such as link routes,
 * graph layer ranges and manually positioned nodes.
 * 
 * If either node of a pair is marked as manually positioned,
 * getRoutingInfo returns an empty route for that pair.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class SharedLayoutInfo {

    /**
     * Returned for every absent or overridden route, so callers always get an array and never
     * null.
     */
    private static final Point[] NO_ROUTE = new Point[0];

    private final HashMap<String, Point[]> routeInfo = new HashMap<String, Point[]>(); 
    
    private final HashMap<String, Number> routeGroupType = new HashMap<String, Number>();
    
    private final HashMap<String, Boolean> specialStackGroupInfo = new HashMap<String, Boolean>(); 
    
    /**
     * Set together with levelCount and layerIndexMap by setLayerInfo, with one entry per graph
     * layer, so both arrays should have equal lengths.
     */
    private Range[] layerRanges;
    
    private Number selfLinkRadius;
    
    private int[] levelCount;
    
    private HashMap<Number, Integer> layerIndexMap;
    
    private final Set<Integer> manualNodes = new HashSet<Integer>();
    
    private Rect paddedBounds;
    
    private double minimalNodeSeparation;

    public void addRoutingInfo(int nodeId1, int nodeId2, List<Point> info, Number orientation) {
        // Copies the list into an array, so later changes to the list itself do not alter the
        // stored route.
        Point[] result = info.toArray(new Point[info.size()]);
        String link = makeLinkKey(nodeId1, nodeId2);
        routeInfo.put(link, result);
        // A non-null orientation always replaces the stored one. Null is stored only when the pair
        // has no value yet, so a later null never erases a known orientation.
        if (orientation != null || (orientation == null && routeGroupType.get(link) == null))
            routeGroupType.put(link, orientation);
    }
    
    public void addSpecialStackGroupInfo(int node1, int node2, Boolean specialStackGroupFlag) {
        String link = makeLinkKey(node1, node2);
        specialStackGroupInfo.put(link, specialStackGroupFlag);
    }
    
    public Point[] getRoutingInfo(int nodeId1, int nodeId2) {
        if (isManuallyPositioned(nodeId1) || isManuallyPositioned(nodeId2)) {
            // Manual positioning overrides routing as well, won't attempt it
            return NO_ROUTE;
        }
        String link = makeLinkKey(nodeId1, nodeId2);
        Point[] result = routeInfo.get(link);
        if (result == null) {
            result = NO_ROUTE;
        }
        return result;
    }

    public Number getRoutingGroupType(int node1, int node2) {
        String link = makeLinkKey(node1, node2);
        return routeGroupType.get(link);
    }
    
    public Boolean getSpecialStackGroupInfo(int node1, int node2) {
        String link = makeLinkKey(node1, node2);
        return specialStackGroupInfo.get(link);
    }
    
    /**
     * Builds keys such as "key3_7". Node order matters, so (3,7) and (7,3) are distinct pairs with
     * separate entries.
     */
    private static String makeLinkKey(int node1, int node2) {
        return "key" + node1 + "_" + node2;
    }

    public void setSelfLinkRadius(Number selfLinkRadius) {
        this.selfLinkRadius = selfLinkRadius;
    }
    
    public Number getSelfLinkRadius() {
        return this.selfLinkRadius;
    }
    
    public Range[] getGraphLayerRanges() {
        return layerRanges;
    }
    
    public HashMap<Number, Integer> getLayerIndexMap() {
        return layerIndexMap;
    }
    
    public void setGraphLayerRanges() {
        // Stores nothing. With assertions enabled, it only checks that the held level counts and
        // layer ranges match in length.
        assert(levelCount == null || layerRanges == null || levelCount.length == layerRanges.length);
    }
    
    public void setLayerInfo(Range[] layerRanges, int[] levelCounts, HashMap<Number, Integer> layerIndexMap) {
        this.levelCount = levelCounts;
        this.layerRanges = layerRanges;
        // Runs only with assertions enabled. If either array is null, this line then throws a
        // NullPointerException.
        assert(this.levelCount.length == this.layerRanges.length);
        this.layerIndexMap = layerIndexMap;
    }
    
    public int getIntraLayerLinkLevelCount(int layerIndex) {
        // There is no bounds check. An index outside the counts given to setLayerInfo throws
        // ArrayIndexOutOfBoundsException, and a call before setLayerInfo throws
        // NullPointerException.
        return levelCount[layerIndex];
    }
    
    public void setManuallyPositioned(int thisIndex) {
        // Marking the same index twice has no further effect, and no method removes a mark.
        manualNodes.add(thisIndex);
    }
    
    public boolean isManuallyPositioned(int thisIndex) {
        return manualNodes.contains(thisIndex);
    }
    
    public Rect getPaddedBounds() {
    	return paddedBounds;
    }
    
    public void setPaddedBounds(Rect paddedBounds) {
    	this.paddedBounds = paddedBounds;
    }
    
    public double getMinimalNodeSeparation() {
        return minimalNodeSeparation;
    }
    
    public void setMinimalNodeSeparation(double minimalNodeSeparation) {
        this.minimalNodeSeparation = minimalNodeSeparation;
    }
}
