/*
 * Moves the point of regard between facets, where each facet is a FacetLocator keyed by base id.
 * moveFacet first stores the part currently regarded in its facet, then picks a neighbouring facet
 * by direction and returns that facet's remembered point of regard, so returning to a facet
 * restores its last position. setPointOfRegard updates both the facet's remembered part and
 * pointOfRegardId, which facetForPointOfRegard reads.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.NavigationDirection;

import java.util.HashMap;

/**
 * 
 * Changing Point Of Regard from Facet to Facet and Facet Item to Facet Item.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class FacetNavigation extends DirectionalNavigation
{

    private HashMap<String, FacetLocator> facets;

    /**
     * With fewer than two facets there is nowhere to move, so moveFacet returns its input
     * unchanged.
     */
    private boolean isUnfaceted;

    private String pointOfRegardId;

    public FacetNavigation(HashMap<String, FeaturePart> featurePartsMap, NavigationInfo info, HashMap<String, FacetLocator> facets, String pointOfRegardId)
    {
        super(featurePartsMap, info);
        this.facets = facets;
        isUnfaceted = this.facets.size() < 2;
        //The pointOfRegardId is the facet key of the current point of regard
        this.pointOfRegardId = pointOfRegardId;
    }

    /**
     * The Facet that is the current point of regard
     * 
     * @return the FacetLocator that is the current POR
     */
    protected FacetLocator facetForPointOfRegard()
    {
        return facets.get(pointOfRegardId);
    }

    protected String moveFacet(String pointOfRegard, NavigationDirection direction, MoveWeight weight, FeaturePart partForPointOfRegard)
    {
        if (isUnfaceted || direction == null)
        {
            return pointOfRegard;
        }
        // Facet keys are base ids, so the scene id is reduced to its base before any lookup.
        String baseId = SceneIdUtil.baseId(pointOfRegard);
        FacetLocator locator = facets.get(baseId);
        if (locator != null)
        {
            //Update the POR then use the updated point to move
            locator.setPointOfRegard(partForPointOfRegard);
        }
        // Each direction resolves to a neighbouring facet key through the directional helpers,
        // with weight passed along; the result is then turned into that facet's remembered part
        // id.
        String nextItemId = null;
        if (direction == NavigationDirection.GREATER_X)
        {
            nextItemId = nextGreaterX(baseId, weight);
        }
        else if (direction == NavigationDirection.LESSER_X)
        {
            nextItemId = nextLesserX(baseId, weight);
        }
        else if (direction == NavigationDirection.LESSER_Y)
        {
            nextItemId = nextLesserY(baseId, weight);
        }
        else if (direction == NavigationDirection.GREATER_Y)
        {
            nextItemId = nextGreaterY(baseId, weight);
        }
        return facets.get(nextItemId).pointOfRegard().getId();
    }

    protected FacetLocator getFacet(String pointOfRegardString)
    {
        return facets.get(pointOfRegardString);
    }

    protected void setPointOfRegard(FeaturePart partForPointOfRegard)
    {
        // Null parts and parts whose base id is not a facet key leave the current facet unchanged.
        if (partForPointOfRegard == null)
        {
            return;
        }
        String id = partForPointOfRegard.getId();
        id = SceneIdUtil.baseId(id);
        FacetLocator locator = facets.get(id);
        if (locator != null)
        {
            locator.setPointOfRegard(partForPointOfRegard);
            this.pointOfRegardId = id;
        }

    }

    /**
     * Returns the live map held by this navigation, so changes through it affect later lookups.
     */
    protected HashMap<String, FacetLocator> getFacets()
    {
        return facets;
    }

    protected String getPointOfRegardString()
    {
        return pointOfRegardId;
    }

}
