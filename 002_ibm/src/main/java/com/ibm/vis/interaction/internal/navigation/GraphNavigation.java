package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.NavigationDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class GraphNavigation extends DirectionalNavigation {

    private boolean isSingleGraph;
    private String pointOfRegardId;
    private HashMap<String, NavigationInfo> startingFeatureMap; // graph id -> NavigationInfo
    /**
     * @param initialShiftMap
     * @param firstNav
     * @param idOfSelected
     */
    public GraphNavigation(HashMap<String, FeaturePart>initialShiftMap,
                           NavigationInfo firstNav, String idOfSelected) {
        super(initialShiftMap, firstNav);

        pointOfRegardId = idOfSelected;
        // More than one feature part means several graphs, each navigated separately.
        isSingleGraph = initialShiftMap.size() < 2;

    }

    public void setStartingFeatureMap(HashMap<String, NavigationInfo> graphStartingPoints){
        startingFeatureMap = graphStartingPoints;
    }

    /** @return the isSingleGraph */
    public final boolean isSingleGraph() {
        return isSingleGraph;
    }

    /** @return the keys of the featurePartsMap */
    protected Set<String> getKeys() {
        return featurePartsMap.keySet();
    }

    /**
     * @return the id of the starting feature of the current graph
     */
    public String firstGraphFeature() {
        // Valid only after setStartingFeatureMap; null if the current graph has no starting
        // feature.
        return startingFeatureMap.get(pointOfRegardId).getBaseId();
    }

    /**
     * Removes the graphs that have no features.
     *
     * @param mappedFeatures
     */
    void removeNonNavigableGrammars(OrganizerMap mappedFeatures) {

        if (isSingleGraph)
            return;

        ArrayList<String> toBeRemoved = new ArrayList<String>();
        ArrayList<String> navigable = new ArrayList<String>();
        HashMap<String, OrganizerMap> splitMap = mappedFeatures.splitByGraph();

        for (String key :  featurePartsMap.keySet()){
            FeaturePart part = featurePartsMap.get(key);
            if  (splitMap.get(key) == null) {
                toBeRemoved.add(key);
                //remove part from the remaining lists
                part.getListX().remove(part);
                part.getListY().remove(part);
            } else {
                navigable.add(key);
            }
        }
        if (!toBeRemoved.isEmpty()) {
            for (String key : toBeRemoved){
                featurePartsMap.remove(key);
            }
            // Assumes at least one graph remains; the lists are re-sorted and the point of regard
            // moves to the leftmost remaining graph.
            FeaturePart newFirst = featurePartsMap.get(navigable.get(0));
            ArrayList<FeaturePart> sortedX = newFirst.getListX();
            BasicFactory.sortList(sortedX, FeaturePartComparator.X);
            BasicFactory.sortList(newFirst.getListY(), FeaturePartComparator.Y);
            pointOfRegardId = sortedX.get(0).getId();
        }
    }

    /**
     * @param caller
     * @param currentId
     * @param navDirection
     * @param pace
     * @return the base id of the starting feature of the new graph, or the input id
     *          if there is a single graph, no direction, or no graph in that direction
     *
     */
    public String moveGraph(NavigationInfo caller, String currentId, NavigationDirection navDirection, MoveWeight pace) {
        if (isSingleGraph || navDirection == null)
            return currentId;

        // Moves work on the graph index of the id, not the feature id.
        String originalCurrent = SceneIdUtil.getGraphIndex(currentId);
        String shiftedId = null;
        if (navDirection == NavigationDirection.GREATER_X)
            shiftedId = nextGreaterX(originalCurrent, pace);
        else if (navDirection == NavigationDirection.LESSER_X)
            shiftedId = nextLesserX(originalCurrent, pace);
        else if (navDirection == NavigationDirection.LESSER_Y)
            shiftedId = nextLesserY(originalCurrent, pace);
        else if (navDirection == NavigationDirection.GREATER_Y)
            shiftedId = nextGreaterY(originalCurrent, pace);

        // A null result from an unmatched direction would throw here; equal ids mean there is no
        // graph further that way.
        if (shiftedId.equals(originalCurrent))
            return currentId; // reached the end of the line, do not change

        pointOfRegardId = shiftedId;

        // Remembering the caller makes a return to this graph resume at the feature last used.
        if (caller != null)
            startingFeatureMap.put(originalCurrent, caller);

        return startingFeatureMap.get(shiftedId).getBaseId();
    }

}
