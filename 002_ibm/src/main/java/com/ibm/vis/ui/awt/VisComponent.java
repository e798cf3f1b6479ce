/*
 * Defines a deprecated VisControl subclass that keeps only the vis and name, passing null for the
 * middle VisControl constructor argument.
 */
package com.ibm.vis.ui.awt;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A VisControl created without a container.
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
public class VisComponent extends VisControl {
	/**
	 * A fixed serial version lets serialized instances still be read after recompiling, so long as
	 * the serial form stays compatible.
	 */
	private static final long serialVersionUID = -5342427410495530718L;
	
	public VisComponent(Vis vis, String name) {
        super(vis, null, name);        
	}

}
