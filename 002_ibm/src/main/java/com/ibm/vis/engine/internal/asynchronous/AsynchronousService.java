/*
 * Runs nested actions one at a time: run starts the first child, and each child's completion
 * notice removes it and starts the next one through the inherited notifyComplete and runInternal.
 */
package com.ibm.vis.engine.internal.asynchronous;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;

/**
 * 
 * Action that acts as a service.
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
public class AsynchronousService extends AsynchAction {
	
	public AsynchronousService() {
		children = new ArrayList<AsynchAction>();
	}
	
	/**
	 * Empties the children without setting cleared, so runInternal will still start actions added
	 * afterwards.
	 */
	public void clear() {
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				children.get(0).clear();
				children.remove(0);
			}
		}
	}
	
	/**
	 * The delegate is told before the children are cleared.
	 */
	public void notifyFailed(String message) {
		if (delegate != null)
		delegate.notifyFailed(message);
		this.clear();
	}

	@Override
	public void run() {
		runInternal();

	}

}
