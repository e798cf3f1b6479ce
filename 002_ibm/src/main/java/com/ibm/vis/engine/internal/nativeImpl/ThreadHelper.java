package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.interaction.internal.InteractivityWrapper;
import com.ibm.vis.monitor.internal.LoggerImpl;

/**
 * Tells the engine's work whether its thread was interrupted, so a long build can stop early, and
 * hands interactivity to the control's command executor. Without an executor the interactivity
 * runs on the calling thread.
 */
public class ThreadHelper {

	private VisCommandExecutor executor;

	private LoggerImpl logger;

	public ThreadHelper(VisCommandExecutor executor, LoggerImpl logger) {
		this.executor = executor;
		this.logger = logger;
	}

	/**
	 * @return true if the current thread was interrupted (its command cancelled)
	 */
	public boolean isInterrupted() {
		// Reads the flag without clearing it, unlike Thread.interrupted().
		return Thread.currentThread().isInterrupted();
	}

	public void executeInteractivity(InteractivityWrapper wrapper) {
		// This is also the path taken after dispose.
		if (executor == null) {
			wrapper.run();
		} else {
			executor.execute(new InteractivityCommand("Interactivity", wrapper, logger)); //$NON-NLS-1$
		}
	}

	/**
	 * Lets go of the executor, which its control disposes.
	 */
	public void dispose() {
		executor = null;
		// After dispose, interactivity runs on the calling thread.
		logger = null;
	}
}
