/*
 * Callbacks through which nested actions report completion or failure upward.
 */
package com.ibm.vis.engine.internal.asynchronous;

public interface AsynchDelegate {
	public void notifyComplete(AsynchAction action);
	public void notifyFailed(String message);

}
