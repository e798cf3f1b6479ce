package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Defines the kinds of accessibility target.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum Target {

    /**
     * Title target
     */
    TITLE,

    /**
     * Axis title target
     */
    AXIS_TITLE,

    /**
     * Axis label target
     */
    AXIS_LABEL,

    /**
     * Legend title target
     */
    LEGEND_TITLE,

    /**
     * Legend entry target
     */
    LEGEND_ENTRY,

    /**
     * Element
     */
    ELEMENT,

    /**
     * Element label target
     */
    ELEMENT_LABEL,

    /**
     * Grid line target
     */
    GRID_LINE,
}
