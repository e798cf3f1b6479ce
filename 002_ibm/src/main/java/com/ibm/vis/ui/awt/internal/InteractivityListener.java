package com.ibm.vis.ui.awt.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Callers are only told that a change happened; listeners must query the selection themselves.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public interface InteractivityListener
{

    /**
     * Called when the selection status of rows changes.  This may be the result
     * of items being selected or deselected.
     */
    public void selectionChanged();
}
