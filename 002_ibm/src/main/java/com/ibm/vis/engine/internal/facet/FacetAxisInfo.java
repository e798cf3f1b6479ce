package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * POJO containing axis facet information
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public final class FacetAxisInfo {

    /**
     * Which facet (0-n)
     */
    public int facetIndex = 0;

    /**
     * Where it is on the scene layout.
     */
    public int axisDrawPosition = 0;

    /**
     * Defaults to 0 like the other fields; no range is enforced here.
     */
    public int axisIndex = 0;

    public String axisMethod = null;

    /**
     * Zero until set by the layout.
     */
    public double axisTickHeight = 0;

}
