package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
* this is the interactivity for JComponent
* need to embed a selectionCanvas object here in lieu of an ISelectionCanvas object in VisControl 
* this is due to behavior of SWT and Swing components
* SWT can have an embedded composite in a composite (for interactivity) as it allows you to set the graphics context
* explicitly by passing it into the paint callback which SWT does for us
* 
* for Swing, we can't do that... therefore if we want to share the interactivity code with SWT we need an
* embedded JPanel to process the events regardless if a client is managed or not
* even in the case of a managed client, and there is a user-supplied selection canvas (for user injection or custom interactivity),
* the custom selection canvas listens to events regardless, in this case, but we throw away the underlying interactivity
*
*/
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Example\r\n" + 
"\r\n" + 
"Example Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
"\r\n" + 
"(C) Copyright Example Corp. 2011, 2013\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
"\r\n")
@Deprecated
public class VisComponentInteractivity extends VisControlInteractivity
{

	public VisComponentInteractivity(VisComponent visControl, SceneRendering rendering)
	{
		// The event dispatcher is taken from the component itself, so the embedded panel gets
		// events whether or not a client manages the control; a custom selection canvas also
		// listens to them.
		super(visControl, rendering, visControl.getEventDispatcher());
	}

}
