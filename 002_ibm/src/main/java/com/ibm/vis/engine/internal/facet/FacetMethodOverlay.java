/*
 * Overlay faceting: it keeps the spec and fields in AbstractFaceting but adds no layout step,
 * reports itself as not chart-in-chart, and offers no selected panel size.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.FacetSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class FacetMethodOverlay extends AbstractFaceting {

    /**
     * Spec and fields go straight to AbstractFaceting; nothing is resolved here, unlike the
     * chart-in-chart constructor.
     */
    public FacetMethodOverlay(final FacetSpec spec, final FacetField[] facetFields) {
        super(spec, facetFields);
    }

    /**
     * No facet layout map is stored here, unlike the chart-in-chart method, so there is none to
     * read back.
     */
    @SuppressWarnings("unused")
    @Override
    public void initializeFaceting(final String adjustedKey, final List<SceneNode> designScene, final Dim innerSceneSize) {

        // Do nothing
    }

    @SuppressWarnings("unused")
    @Override
    public boolean isChartInChart() {
        return false;
    }

    @SuppressWarnings("unused")
    @Override
    public Dim getPanelSize(final List<SceneNode> asciiScene, final Dim fullSize) {
        // Panel size is always equal to composite size
        return fullSize;
    }

    /**
     * Returns null for every input, whereas FacetMethodNone passes the size through.
     */
    @SuppressWarnings({
            "unused",
            "boxing" })
    @Override
    public Dim getSelectedPanelSize(final boolean[] selection, final Dim size, final String maxFacetKey, final Dim panelSize, final Dim facetSize, final double[] axisSize) {
        // There is no chart in chart selection in facet.overlay
        return null;
    }

}
