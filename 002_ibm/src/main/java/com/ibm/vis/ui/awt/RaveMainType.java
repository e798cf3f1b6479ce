package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This enum groups the <i>main</i> type values of chart entities that are 
 * used for interaction and image maps.
 *<br><br>
 * @see com.ibm.vis.ui.awt.AreaShape
 * @deprecated Replaced by mechanism in {@link com.ibm.vis.ui.awt.internal.ImageMap#createShapes(com.ibm.vis.scenetree.provisional.SceneTree)} 
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public enum RaveMainType {
    
    /**
     * ImageMap.getMainType maps the scene type strings "element", "legend", "axis" and "title" to
     * these values.
     */
    ELEMENT, LEGEND, AXIS, TITLE;
}
