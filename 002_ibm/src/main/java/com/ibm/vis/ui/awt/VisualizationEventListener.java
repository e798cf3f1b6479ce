package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Provides callback methods triggered by Vis control events, like ready, spec-change, etc.
 * 
 * @see VisControlLifecycleListener
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")

public interface VisualizationEventListener {
	
	/**
	 * Called when the control's specification changes.
	 */
	public void onSpecChange(VisControl control);
	
	/**
	 * Called when the control is ready.
	 */
	public void onReady(VisControl control);
	
	/**
	 * Called when the control renders.
	 */
	public void onRender(VisControl control);

}
