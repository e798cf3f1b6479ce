/*
 * Builds the LinkNavigation objects for a graph from a node navigation and a link navigation. It
 * walks the link element's scene group, reads each link's from and to values from its data row,
 * and matches them to node parts through the node element's data-id column. Each resulting NavLink
 * is indexed by its from-node id and its to-node id, and also by its link id when links are
 * selectable. The result always has a node navigation in slot 0, and a link navigation in slot 1
 * only when links are selectable.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.spec.internal.ElementsSpec;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Factory to make {@link LinkNavigation} objects
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LinkNavigationBuilder {

    private InteractivityImpl interactivityImpl;
    private SceneHelper helper;

    /**
     * static factory method
     *
     * @param nodeNav FeatureNavigation for nodes
     * @param linkNav FeatureNavigation for links
     * @param interactivityImpl
     * @return 2 element array of link navigations. DOes not include links if the links do not trigger anything.
     */
    protected static LinkNavigation[] buildLinkNavigations(FeatureNavigation nodeNav, FeatureNavigation linkNav, InteractivityImpl interactivityImpl) {
        // A fresh builder is made for each call, so its helper and interactivity reference are not
        // kept between builds.
        return new LinkNavigationBuilder(interactivityImpl).getLinkNavigation(nodeNav, linkNav);
    }

    private LinkNavigationBuilder(InteractivityImpl interactivityImpl) {
        this.interactivityImpl = interactivityImpl;
        // The helper is bound to the current vis instance and is used for the element spec, the
        // data fields and the data-id map.
        helper = new SceneHelper(interactivityImpl.getVisInstance());
    }

    /**
     * create the link navigatio8n objects
     *
     * @param nodeNav
     * @param linkNav
     * @return two element list
     */
    private LinkNavigation[] getLinkNavigation(FeatureNavigation nodeNav, FeatureNavigation linkNav) {
        // Only links whose from node, to node and link part were all found are in this list.
        ArrayList<NavLink> navLinks = makeLinks(nodeNav, linkNav);
        boolean isLinkSelectable = isLinkSelectable(linkNav.getInfo());
        HashMap<String, ArrayList<NavLink>> fromMap = new HashMap<String, ArrayList<NavLink>>();
        // Each link is added to both maps, once under its from-node id and once under its to-node
        // id. A node with several links gets a list holding all of them.
        HashMap<String, ArrayList<NavLink>> toMap = new HashMap<String, ArrayList<NavLink>>();
        // Stays null unless links are selectable, so idMap must only be touched under that same
        // condition.
        HashMap<String, NavLink> idMap = null;
        if (isLinkSelectable)
            idMap = new HashMap<String, NavLink>();

        for (NavLink navLink : navLinks) {
            addToMap(fromMap, navLink.getFrom().getId(), navLink);
            addToMap(toMap, navLink.getTo().getId(), navLink);
            if (isLinkSelectable)
                idMap.put(navLink.getLink().getId(), navLink);
        }

        // Length 2 when links are selectable, otherwise 1, so callers must check the length before
        // reading slot 1.
        LinkNavigation[] linkNavigations = isLinkSelectable ? new LinkNavigation[2] : new LinkNavigation[1];

        // The node navigation reuses the node navigation's parts, info, facets and current point
        // of regard.
        LinkNavigation linkNavigation = new LinkNavigation(nodeNav.getFeaturePartMap(), nodeNav.getInfo(), nodeNav.facetNavigation.getFacets(),
                nodeNav.facetNavigation.getPointOfRegardString());
        linkNavigation.setToNodes(fromMap, toMap, isLinkSelectable);
        linkNavigations[0] = linkNavigation;

        if (isLinkSelectable) {
            linkNavigation = new LinkNavigation(linkNav.getFeaturePartMap(), linkNav.getInfo(), linkNav.facetNavigation.getFacets(),
                    linkNav.facetNavigation.getPointOfRegardString());
            linkNavigation.setToLinks(idMap);
            linkNavigations[1] = linkNavigation;
        }

        return linkNavigations;
    }

    /**
     * @param info
     * @return true tif link is selectable.
     */
    private boolean isLinkSelectable(NavigationInfo info) {
        ElementsSpec spec = helper.getElementsSpec(info.getBaseId());
        // Links count as selectable if their element spec sets any of label, color, size, dashing
        // or styleBy. If it sets none of them, no link navigation is built.
        return spec.label != null || spec.color != null || spec.size != null || spec.dashing != null || spec.styleBy != null;
    }

    /**
     * add entry to map
     *
     * @param map
     * @param id
     * @param link
     */
    private void addToMap(HashMap<String, ArrayList<NavLink>> map, String id, NavLink link) {
        ArrayList<NavLink> list = map.get(id);
        if (list == null) {
            list = new ArrayList<NavLink>();
            // Creates the list on first use, so a repeated id appends to the existing list instead
            // of replacing it.
            map.put(id, list);
        }

        list.add(link);

    }

    private ArrayList<NavLink> makeLinks(FeatureNavigation nodeNav, FeatureNavigation linkNav) {
        String id = nodeNav.getInfo().getBaseId();
        SceneNode group = getGroup(id);

        // Maps each data id value to a scene node id of the node element.
        HashMap<Double, String> idColumn = helper.makeDataIdMap(group, id);

        HashMap<String, FeaturePart> nodes = nodeNav.getFeaturePartMap();

        HashMap<Double, FeaturePart> idNodes = new HashMap<Double, FeaturePart>();

        // Rebuilds the map as data id value to FeaturePart. An id with no part in the node
        // navigation maps to null, and the link touching it is dropped later.
        for (Double d : idColumn.keySet())
            idNodes.put(d, nodes.get(idColumn.get(d)));

        return makeLinksFromMaps(idNodes, linkNav.getFeaturePartMap(), linkNav.getInfo().getBaseId());
    }

    private ArrayList<NavLink> makeLinksFromMaps(HashMap<Double, FeaturePart> nodeMap, HashMap<String, FeaturePart> linkMap, String graphId) {
        // The from and to fields belong to the link element and hold data id values that are
        // looked up in nodeMap.
        Field fromField = helper.getFromField(graphId);
        Field toField = helper.getToField(graphId);

        ArrayList<NavLink> links = new ArrayList<NavLink>();
        SceneNode group = getGroup(graphId);

        populateLinks(group, links, nodeMap, linkMap, fromField, toField);

        return links;
    }

    private void populateLinks(SceneNode group, ArrayList<NavLink> links, HashMap<Double, FeaturePart> nodeMap, HashMap<String, FeaturePart> linkMap,
            Field fromField, Field toField) {
        // Nested element groups are searched recursively, so links at any depth are collected in
        // tree order.
        for (SceneNode node : group.getChildren()) {
            if (node.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
                populateLinks(node, links, nodeMap, linkMap, fromField, toField);
            } else {
                if (SceneHelper.isElementSymbol(node.getId())) {
                    // Only the first data row of the symbol's shape is used for its from and to
                    // values.
                    int row = ((Shape) node.getShape()).getRows()[0];

                    FeaturePart toFeature = getPart(toField, row, nodeMap);
                    FeaturePart fromFeature = getPart(fromField, row, nodeMap);

                    FeaturePart linkFeature = linkMap.get(node.getId());

                    // For example, if row 3 has from 1.0 and to 2.0, the link is kept only when
                    // both values resolve to node parts and the symbol's id has a link part.
                    if (toFeature != null && fromFeature != null && linkFeature != null)
                        links.add(new NavLink(fromFeature, toFeature, linkFeature));
                }
            }
        }

    }

    private FeaturePart getPart(Field field, int row, HashMap<Double, FeaturePart> nodeMap) {
        return nodeMap.get(field.getRowValue(row));
    }

    private SceneNode getGroup(String graphId) {
        // find group
        SceneNode root = interactivityImpl.getSceneState().getSceneTree().getRoot();

        SceneNode group = null;
        // Only the root's direct children are searched, and the first one whose base id matches
        // wins. If none matches, the method returns null.
        for (SceneNode node : root.getChildren()) {
            if (graphId.equals(SceneIdUtil.getBaseIdForSceneNode(node))) {
                group = node;
                break;
            }
        }
        return group;
    }

}
