/*
 * Declares three callbacks, one for startup and two for destruction, each given the VisControl
 * concerned; nothing here sets when or in what order they are called.
 */
package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Provides callback methods for the major life-cycle stages of VisControl.
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")

public interface VisControlLifecycleListener {
	
	public void onStartup(VisControl control);
	
	public void onBeingDestroyed(VisControl control);
	
	public void onDestroy(VisControl control);

}
