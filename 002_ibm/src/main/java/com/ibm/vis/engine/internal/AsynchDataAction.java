package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.asynchronous.AsynchAction;

/**
 * Asynchronous step that completes the Vis' data once its data providers are ready. It is run when
 * it comes up in the specification's action list, and again by the providers' listeners when one
 * gets ready or fails; it is done once every data set is complete.
 */
class AsynchDataAction extends AsynchAction {

	private final Vis vis;

	AsynchDataAction(Vis vis) {
		this.vis = vis;
	}

	@Override
	public void run() {
		// A cleared action does nothing, even when a provider listener calls it later. A false
		// result leaves it pending until the next provider callback.
		if (!cleared && vis.makeDataCallback()) {
			done();
		}
	}
}
