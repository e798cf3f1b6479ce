/*
 * Starts every nested action at once, each on the launcher obtained under the name asynch; the
 * parent is told only when the last child reports completion.
 */
package com.ibm.vis.engine.internal.asynchronous;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.ThreadLauncher;

/**
 * Concurrent run all nested actions.
 * 
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Acme\r\n" + 
		"\r\n" + 
		"Acme Insight: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Acme Ltd. 2014\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n" + 
		"\r\n")
public class ConcurrentAction extends AsynchAction {

	ConcurrentAction() {}

	/**
	 * Left empty so that a child's completion notice starts nothing more, since run already
	 * launched every child.
	 */
	protected void runInternal()  {
		//do nothing
	}

	public void run() {
		if (children != null)
			for (int i = 0; i< children.size(); i++) {
				ThreadLauncher.getInstance("asynch").execute(children.get(i));
			}
	}

}
