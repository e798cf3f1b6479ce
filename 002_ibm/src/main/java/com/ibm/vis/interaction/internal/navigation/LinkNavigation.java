package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The LinkNavigation class navigates over nodes and the links that connect them.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LinkNavigation extends FeatureNavigation {
    /**
     * Cache of states by point-of-regard id; each state lives as long as this navigation, so
     * toggles and shifts on it persist across calls.
     */
    private final HashMap<String, LinkNavState> linkMap = new HashMap<String, LinkNavState>();
    private boolean isLink;

    // working data
    private LinkNavState targetLink;

    // node specific data
    private HashMap<String, ArrayList<NavLink>> linksFromAnchor;
    private HashMap<String, ArrayList<NavLink>> linksToAnchor;
    private boolean linksSelectable;

    // link specific data
    private HashMap<String, NavLink> linkLinkMap;

    /**
     * Constructor
     * @param featurePartsMap
     * @param navigationInfo
     * @param facetMap
     * @param pointOfRegard
     */
    public LinkNavigation(HashMap<String, FeaturePart> featurePartsMap, NavigationInfo navigationInfo, HashMap<String, FacetLocator> facetMap,
            String pointOfRegard) {
        super(featurePartsMap, navigationInfo, facetMap, pointOfRegard);
    }

    /**
     * Always true for link navigation.
     */
    @Override
    protected boolean doesLinkMove() {
        return true;
    }

    /**
     * ensure there is a LinkNavState object for the id. Use it to toggle the target, and highlight the whole set.
     *
     * @param id point of regard
     * @param interactivityImpl
     */
    protected void linkToggleTarget(String id, InteractivityImpl interactivityImpl) {
        // Creates the state on first use; targetLink is null only if makeLinkNavState returns
        // null.
        targetLink = getLinkNavState(id);

        if (targetLink != null) {
            targetLink.toggleTarget(interactivityImpl);
            targetLink.highlightState(interactivityImpl);
        }
    }

    /**
     * set up for links from link map.
     *
     * @param linksMap
     */
    protected void setToLinks(HashMap<String, NavLink> linksMap) {
        linkLinkMap = linksMap;
        // isLink picks which maps makeLinkNavState reads; only the maps for the chosen mode are
        // set.
        isLink = true;
    }

    /**
     * set up for nodes from link map.
     *
     * @param from map of links from each node
     * @param to map of links to each node
     * @param linksSelectable
     */
    protected void setToNodes(HashMap<String, ArrayList<NavLink>> from, HashMap<String, ArrayList<NavLink>> to, boolean linksSelectable) {
        linksFromAnchor = from;
        linksToAnchor = to;
        this.linksSelectable = linksSelectable;
        isLink = false;
    }

    /**
     * ensure there is a LinkNavState object for the id. Use it to highlight the whole set. Aside from the fact that thsi is determining the highlight
     * set from the selection, which is pretty much the other way round, This is like {@link #linkToggleTarget(String, InteractivityImpl)}
     *
     * @param id point of regard
     * @param interactivityImpl
     * @param shouldHighlight if true also highlight
     */
    protected void linkSetSelected(String id, InteractivityImpl interactivityImpl, boolean shouldHighlight) {
        targetLink = getLinkNavState(id);

        if (shouldHighlight && targetLink != null) {
            targetLink.highlightState(interactivityImpl);
        }
    }

    /**
     * Use the shift amount to move to a new target and highlight the set.
     *
     * @param id POR
     * @param featureShift
     * @param interactivityImpl
     */
    protected void linkShift(String id, FeatureShift featureShift, InteractivityImpl interactivityImpl) {
        targetLink = getLinkNavState(id);

        if (targetLink != null) {
            targetLink.shift(featureShift, interactivityImpl);
            targetLink.highlightState(interactivityImpl);
        }
    }

    /**
     * get the current target
     *
     * @param interactivityImpl
     * @return new From Id
     */
    protected String linkSelectTarget(InteractivityImpl interactivityImpl) {
        // Needs targetLink set by an earlier linkToggleTarget, linkSetSelected or linkShift call,
        // or it throws NullPointerException.
        String targetString = targetLink.select();
        // A target in this feature is selected and highlighted; any other target only moves the
        // point of regard to the current link or node.
        if (isFeature(targetString))
            linkSetSelected(targetString, interactivityImpl, true);
        else
            setPointOfRegard(targetLink.getId());
        return targetString;
    }

    /**
     * determine if the id is a feature or facet from the base id
     *
     * @param id
     * @return
     */
    private boolean isFeature(String id) {
        String baseId = SceneIdUtil.baseId(id);
        // A null base id compares false here and is treated as not a feature.
        return info.getBaseId().equals(baseId);
    }

    private LinkNavState getLinkNavState(String id) {
        LinkNavState linkState = linkMap.get(id);
        if (linkState == null) {
            linkState = makeLinkNavState(id);
            // Each id is built once; later maps set with setToLinks or setToNodes do not rebuild
            // states already cached.
            linkMap.put(id, linkState);
        }
        return linkState;
    }

    private LinkNavState makeLinkNavState(String anchorId) {
        if (isLink) {
            NavLink link = linkLinkMap.get(anchorId);
            // An id missing from linkLinkMap gives a LinkNav holding a null link.
            return new LinkNav(link);
        }
        ArrayList<NavLink> linksFrom, linksTo;
        linksFrom = linksFromAnchor.get(anchorId);
        linksTo = linksToAnchor.get(anchorId);
        FeaturePart node = featurePartsMap.get(anchorId);
        // A node with no links in either direction becomes an island.
        if (linksFrom == null && linksTo == null)
            return new IslandNode(node);
        return new NodeNav(linksFrom, linksTo, linksSelectable, node);
    }
}
