/*
 * Gathers facets and their items to produce a FeatureNavigation. Each added facet's locator part
 * is given the builder's shared x and y lists and stored by id; getFacetItems walks a scene
 * subtree to find nodes belonging to the facet items. makeNavigation sorts the shared lists by X
 * and by Y, takes the first part in X order as the initial point of regard, and hands the facet
 * map and parts map to a new FeatureNavigation. It returns null while the X list is empty.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Object is used to Build The Facet Navigation from a List of nodes and to build the FacetItem Navigation.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class FacetNavigationBuilder
{

    private final HashMap<String, FacetLocator> facetMap;

    /**
     * Filled by callers through getPartsMap and passed unchanged into the FeatureNavigation.
     */
    private final HashMap<String, FeaturePart> partsMap;

    /**
     * Shared by every added facet's locator part through setListX and setListY, and sorted only in
     * makeNavigation.
     */
    private final ArrayList<FeaturePart> xList;

    private final ArrayList<FeaturePart> yList;

    private final NavigationInfo info;

    FacetNavigationBuilder(NavigationInfo info)
    {
        this.info = info;
        facetMap = new HashMap<String, FacetLocator>();
        partsMap = new HashMap<String, FeaturePart>();
        xList = new ArrayList<FeaturePart>();
        yList = new ArrayList<FeaturePart>();
    }

    void addFacet(FacetLocator facet)
    {
        if (facet == null)
        {
            return;
        }

        FeaturePart part = facet.getLocator();
        part.setListX(xList);
        part.setListY(yList);
        String id = part.getId();
        facetMap.put(id, facet);
    }

    /**
     * Collects the children of node whose base id matches, descending into nested facets.
     * Returns null when nothing matches.
     */
    ArrayList<SceneNode> getFacetItems(SceneNode node, String baseIdForFacetItems, boolean firstFacetItemOnly, FeatureNavigationBuilder featureNavigationBuilder)
    {
        ArrayList<SceneNode> facetItems = new ArrayList<SceneNode>();
        // Matching is on the base id with the facet index removed, so items repeated across facets
        // share one base id.
        for (SceneNode item : node.getChildren())
        {
            String baseId = SceneIdUtil.getBaseIdForSceneNode(item);
            baseId = SceneIdUtil.stripFacetIndexFromId(baseId);
            if (baseIdForFacetItems.equals(baseId))
            {
                // The visibility filter applies only to direct children; nested facets are
                // searched with firstFacetItemOnly false.
                if (firstFacetItemOnly && !featureNavigationBuilder.isFirstChildVisible(item))
                {
                    continue;
                }
                facetItems.add(item);
                // A matching child is not searched further; only non-matching FACET nodes are
                // descended into.
                continue;
            }
            SceneNodeType type = item.getType();
            if (type == SceneNodeType.FACET)
            {
                ArrayList<SceneNode> items = getFacetItems(item, baseIdForFacetItems, false, featureNavigationBuilder);
                if (items != null)
                {
                    facetItems.addAll(items);
                }
            }
        }
        // Returns null rather than an empty list, which is why the recursive call checks for null
        // before adding.
        return facetItems.isEmpty() ? null : facetItems;
    }

    FeatureNavigation makeNavigation()
    {
        if (xList.isEmpty())
        {
            return null;
        }
        BasicFactory.sortList(xList, FeaturePartComparator.X);
        BasicFactory.sortList(yList, FeaturePartComparator.Y);
        // The point of Regard is always the first item in xList
        String pointOfRegardItem = xList.get(0).getId();
        return new FeatureNavigation(partsMap, info, facetMap, pointOfRegardItem);
    }

    public final HashMap<String, FeaturePart> getPartsMap()
    {
        return partsMap;
    }

}
