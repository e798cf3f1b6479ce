package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class FeatureOrganizer {
    private static final String EDGE = "edge";
    private static final String CHORD = "chord";
    private static final String INTERVAL = "interval";
    private static final String POLAR = "polar";
    private static final String GRIDLINE = "gridline";

    public static final String T = "T";

    protected HashMap<String, NavigationInfo>elementTemplates;
    protected NavigationInfo standardElement;
    protected HashMap<FeatureType, NavigationInfo>typeTemplates;
    protected HashMap<String, NavigationInfo> circularTemplates;

    protected FeatureType[] orderedTypes;

    /**
     * Templates must exist before any scene map is built, and orderedTypes fixes the chain order:
     * titles, axes, legends, elements, then gridlines.
     */
    public FeatureOrganizer(){
        populateTemplates();
        orderedTypes = new FeatureType[] {
                FeatureType.TITLE,
                FeatureType.AXIS,
                FeatureType.LEGEND,
                FeatureType.ELEMENT,
                FeatureType.GRIDLINE
        };
    }

    /**
     * Create a SceneMap which organizes and prepares the navigation structures for
     * iterating over the scene elements.
     *
     * @param sceneTree
     */
    public SceneMap createSceneMap(SceneTree sceneTree){
        OrganizerMap ignored = new OrganizerMap();
        // Fills the coordinate map of the organizer; makeNavigationInfo later reads coordinates
        // from it for intervals, axes and gridlines.
        GraphNavigation navi = SceneHelper.makeGraphNavigationAndCoordinateMap(sceneTree.getRoot(), ignored.getCoordMap(), true, standardElement);

        // Features are gathered only after the coordinate map is filled, because elements look up
        // their transforms by base id there.
        gatherFeatures((SceneNodeImpl)sceneTree.getRoot(), ignored);
        // Graphs with no gathered features are dropped here, so the graph keys iterated below all
        // have features.
        navi.removeNonNavigableGrammars(ignored);

        HashMap<String, NavigationInfo> navigationMap = new HashMap<String, NavigationInfo>();
        NavigationInfo startingFeature = null;

        // With one graph a single ring is built; otherwise each graph gets its own ring and its
        // first feature is recorded per graph id.
        if (navi.isSingleGraph()) {
            startingFeature = populateMapAndBuildChainOfFeatures(navigationMap, ignored);
        } else {
            HashMap<String, OrganizerMap> graphOrganizers = ignored.splitByGraph();
            NavigationInfo last = null;
            HashMap<String, NavigationInfo> navMap = new HashMap<String, NavigationInfo>();
            NavigationInfo navigationInfo = null;
            for (String templateId : navi.getKeys()) {
                navigationInfo = populateMapAndBuildChainOfFeatures(navigationMap, graphOrganizers.get(templateId));
                // Only the first graph's first feature becomes the overall starting feature; last
                // is set once and not advanced.
                if (last == null) {
                    last = navigationInfo;
                    startingFeature = navigationInfo;
                }
                navMap.put(templateId, navigationInfo);
            }
            navi.setStartingFeatureMap(navMap);
            navigationMap.putAll(navMap);
        }

        return new SceneMap(navigationMap, startingFeature, navi);
    }

    /**
     * Build the doubly-linked list of features in the order of feature importance.
     *
     * @param document - the list for navigation objects, simple cataloguing data structure
     * @param orgMap - the organizational structure for the scene features
     *
     * @return the first feature of the chain
     */
    private NavigationInfo populateMapAndBuildChainOfFeatures(HashMap<String, NavigationInfo> document, OrganizerMap orgMap){
        NavigationInfo first = null;
        NavigationInfo last = null;
        ArrayList< NavigationInfo>importance = null;
        for (FeatureType type :  orderedTypes) {
            importance = orgMap.getFeatureList(type);
            if (importance != null){
                // The first non-empty list in type order supplies the chain head, so a title
                // precedes an axis when both exist.
                if (first == null)
                    first = firstNewMember(importance, document);
                last = addListMembersToChain(importance, last, document);
            }
        }

        // Facet features are appended after the top-level features, level by level, in the same
        // type order.
        while (orgMap.hasFacets()){
            orgMap = orgMap.getFacets();
            for (FeatureType type :  orderedTypes) {
                importance = orgMap.getFeatureList(type);
                if (importance != null){
                    // Only set when no top-level feature existed; the head is the first facet
                    // member actually added.
                    if (first == null)
                        first = firstNewMember(importance, document);
                    last = addListMembersToChain(importance, last, document);
                }
            }
        }

        // Closes the list into a ring so NEXT from the last feature wraps to the first; with a
        // single feature no self-link is made. If nothing was gathered both are null and null is
        // returned.
        if (last != first) { // won't be equal if more than 1 feature
            last.setNext(first);
            first.setPrevious(last);
        }

        return first;
    }

    /**
     * Appends the members not yet in the document to the chain after the given last member.
     *
     * @param importance
     * @param last
     * @param document
     * @return the new last member of the chain
     */
    private NavigationInfo addListMembersToChain(ArrayList<NavigationInfo> importance, NavigationInfo last, HashMap<String, NavigationInfo> document){
        // Members whose base id is already in the document are skipped, so a feature appears once
        // across all graphs and facets.
        if (importance == null)
            return last;

        for (NavigationInfo member : importance) {
            NavigationInfo duplicate = document.get(member.getBaseId());
            if (duplicate != null)
                continue;
            if (last != null)
                last.setNext(member);
            // The first member of a new chain gets a null previous; the ring is closed later by
            // the caller.
            member.setPrevious(last);
            document.put(member.getBaseId(), member);
            last = member;
        }
        return last;
    }

    /**
     * Returns the first member whose base id is not yet in the document, or null.
     */
    private NavigationInfo firstNewMember(ArrayList<NavigationInfo> importance, HashMap<String, NavigationInfo> document){
        for (NavigationInfo member : importance) {
            if (document.get(member.getBaseId()) == null)
                return member;
        }
        return null;
    }

    /**
     * @param parent - the root SceneNodeImpl which possibly contains descendents of interest
     * @param orgMap - the organizational structure for the scene features
     */
    @SuppressWarnings("unchecked")
    private void gatherFeatures(SceneNodeImpl parent, OrganizerMap orgMap) {
        List<SceneNode> l = parent.getChildren();
        for (SceneNode child : l) {
            FeatureType childType = SceneHelper.getFeatureType(child);
            // Untyped nodes and axes without labels or title-like children are left out of
            // navigation.
            if (childType == null ||
                    ((FeatureType.AXIS == childType) && (!isAxisNavigable(child))))
                continue;

            String unchangedId = SceneIdUtil.getBaseIdForSceneNode(child);
            // Facet indexes are stripped so the same feature in different facets shares one base
            // id; later copies are then dropped as duplicates.
            unchangedId = SceneIdUtil.stripFacetIndexFromId(unchangedId);

            if (SceneIdUtil.isGridBandId(unchangedId))
                continue;

            // Facet nodes are not features themselves; their children are gathered into the nested
            // facet map instead.
            if (childType == FeatureType.FACET){
                if (child.getChildren() != null) {
                    OrganizerMap facetMap = orgMap.getFacets();
                    gatherFeatures((SceneNodeImpl)child, facetMap);
                }
                continue;
            }
            NavigationInfo navInfo = makeNavigationInfo(child, childType, unchangedId, orgMap);
            orgMap.addFeature(navInfo);
        }
    }

    /**
     *
     * @param child - the node from the SceneTree which represents a feature
     * @param childType
     * @param unchangedId - the base id of the feature, without facet index
     * @param orgMap - the organizational structure for the scene features
     *
     * @return a copy of the matching navigation template for this feature
     */
    private NavigationInfo makeNavigationInfo(SceneNode child, FeatureType childType, String unchangedId, OrganizerMap orgMap) {
        // A null id yields null, which addFeature then receives.
        if (unchangedId == null)
            return null;

        NavigationInfo navInfo = null;
        if (childType == FeatureType.ELEMENT) {
            ElementGroupSceneNode egsNode = (ElementGroupSceneNode) child;
            String elementType = egsNode.getElementType();

            navInfo = elementTemplates.get(elementType);

            // find out if this element has been stacked up from the ground using the polar transform
            boolean needsAdjustment = false;
            if (navInfo == null){
                // let's get the default
                navInfo = standardElement;
            } else if (INTERVAL.equals(elementType)){
                TransformSpec[] specs = orgMap.getCoords(unchangedId).getCoordinates().transforms;
                if (specs != null) {
                    for (int i=0; i< specs.length; i++) {
                        if ("stack".equals(specs[i].type) ) {
                            if (specs.length > i+1 &&  POLAR.equals(specs[i+1].type)){
                                needsAdjustment = true;
                            }
                            break;
                        }
                    }
                }
                if (needsAdjustment)
                    navInfo = standardElement;
            }
            navInfo = navInfo.createCopy(unchangedId, orgMap.isFacet());
            // find a related guy if this element is a node link
            String link = egsNode.getLink();
            if (link != null) {
                // A link of "*" marks a chord layout and replaces the copy just made with a chord
                // template copy.
                if ("*".equals(link)){
                    navInfo = elementTemplates.get(CHORD).createCopy(unchangedId, orgMap.isFacet());
                    navInfo.setChordLayout(true);
                } else {
                    // find the other side of this edge
                    ArrayList<NavigationInfo> elements = orgMap.getFeatureList(FeatureType.ELEMENT);
                    if (elements != null)
                        for (NavigationInfo link_info:elements){
                            if (link.equals(link_info.getBaseId())){
                                link_info.setLinks(navInfo);
                                navInfo.setNodes(link_info);
                                break;
                            }
                        }
                }
            }
        } else if (childType == FeatureType.AXIS || childType == FeatureType.GRIDLINE){
            // Only the first polar transform matters; without one the per-type template below is
            // used.
            TransformSpec[] specs = orgMap.getCoords(unchangedId).getCoordinates().transforms;
            // axes and gridlines in polar coordinates use the circular templates
            if (specs != null) {
                for (int i=0; i< specs.length; i++) {
                    if (POLAR.equals(specs[i].type) ) {
                        if (childType == FeatureType.AXIS)
                            navInfo = circularTemplates.get(POLAR);
                        else
                            navInfo = circularTemplates.get(GRIDLINE);
                        navInfo = navInfo.createCopy(unchangedId, orgMap.isFacet());
                        break;
                    }
                }
            }
        }

        // Covers non-element types and axes or gridlines outside polar coordinates; a FACET or
        // other type without a template would fail here.
        if (navInfo == null)
            navInfo = typeTemplates.get(childType).createCopy(unchangedId, orgMap.isFacet());

        return navInfo;
    }

    /**
     * Creates the NavigationInfo templates that are copied for each feature.
     */
    private void populateTemplates(){
        typeTemplates = new HashMap<FeatureType, NavigationInfo>();
        elementTemplates = new HashMap<String, NavigationInfo>();
        circularTemplates = new HashMap<String, NavigationInfo>();

        // The shared base template is the parent passed to every element and circular template.
        NavigationInfo base = new NavigationInfo(null, FeatureType.ELEMENT, 3.0,   27.0,  false, false, true, null);
        standardElement = new NavigationInfo(null, FeatureType.ELEMENT, 3.0,   27.0,  false, false, false, base);

        NavigationInfo intervalINFO = new NavigationInfo(null, FeatureType.ELEMENT, 0.01,   27.0,  false, false, false, base);
        elementTemplates.put(INTERVAL, intervalINFO);

        NavigationInfo edgeINFO = new NavigationInfo(null, FeatureType.ELEMENT, 1.0,   27.0,  false, false, false, base);
        elementTemplates.put(EDGE, edgeINFO);

        NavigationInfo chordINFO = new NavigationInfo(null, FeatureType.ELEMENT, 1.0,   27.0,  false, false, false, base);
        elementTemplates.put(CHORD, chordINFO);


        NavigationInfo polarINFO = new NavigationInfo(null, FeatureType.AXIS, 1.0,   27.0,  false, false, false, base);
        circularTemplates.put(POLAR, polarINFO);

        NavigationInfo gridlineINFO = new NavigationInfo(null, FeatureType.GRIDLINE, 1.0,   27.0,  false, false, false, base);
        circularTemplates.put(GRIDLINE, gridlineINFO);

        addNonElementTemplate(FeatureType.AXIS);
        addNonElementTemplate(FeatureType.GRIDLINE);
        addNonElementTemplate(FeatureType.LEGEND);
        addNonElementTemplate(FeatureType.TITLE);

    }

    private void addNonElementTemplate(FeatureType type){
        // Each non-element type gets its own base, unlike elements which share one.
        NavigationInfo base = new NavigationInfo(null, type, 1.1,   27.0,  false, false, true, null);
        NavigationInfo titleINFO = new NavigationInfo(null, type, 0.01,   27.0,  true, true, false, base);
        typeTemplates.put(type, titleINFO);
    }

    /**
     * @param  child
     * @return returns true if this axis node has axis label nodes or children whose id contains T
     */
    @SuppressWarnings("unchecked")
    private boolean isAxisNavigable(SceneNode child) {
        List<SceneNode> children = child.getChildren();
        if (children == null)
            return false;
        for (SceneNode node: children) {
            SceneNodeType nodeType = node.getType();
            if (SceneNodeType.AXIS_LABEL == nodeType)
                return true;
            String id = node.getId();
            // Any child id containing "T" makes the axis navigable, even without an axis label.
            if (id != null && id.indexOf(T) != -1)
                return true;
        }
        return false;
    }
}
