package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This enum groups the <i>sub</i> type values of chart entities that are 
 * used with RaveMainType for interaction and image mapping.
 * Careful, these are not all sub types, there's additional sub types for element groups which use the 
 * element id as sub type instead (e.g: bar, line...) or in case of nested axis.  
 *<br><br>
 * @see com.ibm.vis.ui.awt.AreaShape
 * @deprecated replaced by {@link com.ibm.vis.ui.awt.internal.ImageMap#createShapes(com.ibm.vis.scenetree.provisional.SceneTree)}
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp.  2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public enum RaveSubType {

    /**
     * MAIN through SWATCH are produced by ImageMap.getSubType; CONTENT is never produced there.
     */
    MAIN, LABEL, TITLE, MARK, MINORMARK, LINE, GRIDLINE, SWATCH, CONTENT,
    /**
     * NONE marks an unknown or missing sub type; XAXIS and YAXIS are only used as AreaShape
     * targets.
     */
    NONE, XAXIS, YAXIS;
}
