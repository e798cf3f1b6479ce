package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.asynchronous.AsynchAction;

/**
 * Asynchronous step, after the data, that completes the Vis' specification (titles, grammars,
 * legends, viewports).
 */
class AsynchCompleteSpecAction extends AsynchAction {

	private final Vis vis;

	AsynchCompleteSpecAction(Vis vis) {
		this.vis = vis;
	}

	@Override
	public void run() {
		// Each run reports either done or failed, so this action never stays pending.
		if (vis.completeSetSpec()) {
			done();
		} else {
			failed("The attempt to complete the specification failed"); //$NON-NLS-1$
		}
	}
}
