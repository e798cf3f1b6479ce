package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;

/**
 * The ListNavigation navigates between features whose first and last Scene Node IDs are given up front.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ListNavigation extends FeatureNavigation {
    // IDs to take navigation
    private final String firstId;
    /**
     * Both ids are fixed at construction and returned for every key, so every facet shares one
     * start and end.
     */
    private final String lastId;

    /**
     *
     * Constructor
     * @param featureParts a FeaturePart for each feature
     * @param navigationInfo facet Info hierarchal ordering of Facets
     * @param facetMap map of FeaturePartMap arrays
     * @param pointOfRegard current point of regard
     * @param first first item in list
     * @param last last item in list
     */
    public ListNavigation(HashMap<String, FeaturePart> featureParts, NavigationInfo navigationInfo, HashMap<String, FacetLocator> facetMap,
            String pointOfRegard, String first, String last) {
        super(featureParts, navigationInfo, facetMap, pointOfRegard);
        firstId = first;
        lastId = last;
    }

    /**
     * @param key
     * @return first item in list
     * @see com.ibm.vis.interaction.internal.navigation.FeatureNavigation#firstItem(java.lang.String)
     */
    @Override
    protected String firstItem(String key) {
        // The key is ignored; navigation always starts at firstId.
        return firstId;
    }

    /**
     * @param key
     * @return last item in list
     * @see com.ibm.vis.interaction.internal.navigation.FeatureNavigation#lastItem(java.lang.String)
     */
    @Override
    protected String lastItem(String key) {
        // The key is ignored; navigation always ends at lastId.
        return lastId;
    }
}
