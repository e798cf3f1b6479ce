/*
 * Navigates feature parts in a facetted chart by delegating facet-level moves to an internal
 * FacetNavigation and part-level moves to the parts themselves. The constructor builds that
 * FacetNavigation from the locator part of each facet, keyed by part id, starting at the given
 * item. pointOfRegard, setPointOfRegard and moveFacet translate between part ids and the facet
 * navigation's stored state, while partMove and toggleLink ask the part found by id for its
 * neighbour or linked part.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.navigation.FeatureShift;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.NavigationDirection;

import java.util.HashMap;

/**
 * 
 * Changing Point Of Regard from Facet Item to Facet for parts that do not
 * Move...
 * 
 * Link Toggling
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class FeatureNavigation extends DirectionalNavigation
{

    protected final FacetNavigation facetNavigation;

    public FeatureNavigation(HashMap<String, FeaturePart> featurePartsMap, NavigationInfo info, HashMap<String, FacetLocator> facets, String item)
    {
        super(featurePartsMap, info);
        facetNavigation = buildFacetNavigation(facets, info, item);

    }

    private FacetNavigation buildFacetNavigation(HashMap<String, FacetLocator> facetMap, NavigationInfo info, String partId)
    {
        // Facet navigation works only over the facets' locator parts, not over the feature parts
        // held by this class.
        HashMap<String, FeaturePart> partsMap = new HashMap<String, FeaturePart>();
        for (String key : facetMap.keySet())
        {
            FacetLocator facet = facetMap.get(key);
            FeaturePart locator = facet.getLocator();
            partsMap.put(locator.getId(), locator);
        }
        return new FacetNavigation(partsMap, info, facetMap, partId);
    }

    /**
     * Returns the parts id
     */
    protected String pointOfRegard()
    {
        FacetLocator facetLocator = facetNavigation.facetForPointOfRegard();
        FeaturePart partForPointOfRegard = facetLocator.pointOfRegard();
        return partForPointOfRegard.getId();
    }

    protected void setPointOfRegard(String partId)
    {
        // An id not in featurePartsMap gives null here, which facetNavigation.setPointOfRegard
        // ignores, leaving the point of regard as it was.
        FeaturePart partForPointOfRegard = featurePartsMap.get(partId);
        facetNavigation.setPointOfRegard(partForPointOfRegard);
    }

    protected String moveFacet(String id, NavigationDirection direction, MoveWeight weight)
    {
        // The part is looked up first so the facet can remember where the user was before moving
        // away.
        FeaturePart part = featurePartsMap.get(id);
        return facetNavigation.moveFacet(id, direction, weight, part);
    }

    /**
     * Returns null when partId is not a facet key; otherwise the part last regarded in that facet.
     */
    protected String getPointOfRegardForFacet(String partId)
    {
        FacetLocator locator = facetNavigation.getFacet(partId);
        if (locator == null)
        {
            return null;
        }
        FeaturePart part = locator.pointOfRegard();
        return part.getId();
    }

    protected String partMove(String partId, FeatureShift featureShift)
    {
        FeaturePart part = featurePartsMap.get(partId);
        // Unknown ids come back unchanged, so callers always get a usable id.
        if (part == null)
        {
            return partId;
        }
        return part.changePart(featureShift).getId();
    }

    /**
     * Links never move in this class; being protected and not final, subclasses may override it.
     */
    protected boolean doesLinkMove()
    {
        return false;
    }

    protected NavigationInfo getInfo()
    {
        return info;
    }

    protected final HashMap<String, FeaturePart> getFeaturePartMap()
    {
        return featurePartsMap;
    }

    protected String toggleLink(String partId)
    {
        // Same fallback as partMove: an unknown id is returned as given, otherwise the id of the
        // part reached by toggling its selected link.
        FeaturePart locate = featurePartsMap.get(partId);
        if (locate == null)
        {
            return partId;
        }
        else
        {
            return locate.toggleSelectedLink().getId();
        }
    }
}
