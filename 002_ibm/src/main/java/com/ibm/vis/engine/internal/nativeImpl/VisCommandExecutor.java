package com.ibm.vis.engine.internal.nativeImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the commands of one VisControl on a single worker thread, one at a time in the order they
 * are given; a command given from the worker thread itself (by the running command) runs at once,
 * since it would otherwise wait behind the command that waits for it. Disposing it drops the queued
 * commands and cancels the running one.
 */
public class VisCommandExecutor {

	private final CancellableSingleThreadExecutor executor;

	/**
	 * Written on the thread that makes the worker and read by every caller of execute, so it is
	 * volatile.
	 */
	private volatile Thread worker;

	private VisCommandExecutor() {
		executor = new CancellableSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// A daemon, so an undisposed control does not keep the program alive.
				Thread thread = new Thread(r, "VisCommandExecutor"); //$NON-NLS-1$
				thread.setDaemon(true);
				worker = thread;
				return thread;
			}
		});
	}

	public static VisCommandExecutor newInstance() {
		return new VisCommandExecutor();
	}

	/**
	 * Queues the command behind those given before.
	 * 
	 * @return the future of the command's result, of the type its call() returns
	 */
	@SuppressWarnings("unchecked")
	public <T> Future<T> execute(VisCommand command) {
		// A task run here is already done when returned, so get() on it never blocks.
		if (Thread.currentThread() == worker) {
			// The cast is unchecked: T must match what the command's call returns, or the caller
			// fails when it uses the result.
			FutureTask<T> task = new FutureTask<T>((Callable<T>) command);
			task.run();
			return task;
		}
		return (Future<T>) executor.submit(command);
	}

	/**
	 * Cancels the queued commands, interrupts the running one and stops the worker thread.
	 */
	public void dispose() {
		// Queued commands are cancelled before they leave the queue, so nobody waiting on their
		// futures waits forever.
		for (Runnable queued : executor.getQueue()) {
			((Future<?>) queued).cancel(false);
		}
		executor.clearQueue(true);
		executor.shutdown();
	}
}
