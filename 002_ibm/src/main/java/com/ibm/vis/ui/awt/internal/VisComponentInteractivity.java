package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.ui.awt.VisComponent;

/**
 * Provide event support from VisControl, including mouse move and click in the
 * standard way, and highlight showing and accessing the 'real' scene tree and
 * JSON.
 * 
 */

@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisComponentInteractivity extends VisControlInteractivity {

    /**
     * Passes a null ThreadHelper, so executeInteractivity on this subclass throws a
     * NullPointerException.
     */
    public VisComponentInteractivity(VisComponent vis, SceneRendering sceneRendering) {
        super(vis, sceneRendering, vis.getEventDispatcher(), null);
    }
}
