package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.internal.RaveRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Named launchers that run work on threads of their own, each piece at once and beside the others
 * (the nested actions of a ConcurrentAction, the preparing of data providers).
 */
public final class ThreadLauncher {

	private static final Map<String, ThreadLauncher> launchers = new HashMap<String, ThreadLauncher>();

	private final ExecutorService executor;

	private ThreadLauncher(final String name) {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadLauncher-" + name); //$NON-NLS-1$
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * @return the launcher of that name, made on first use
	 */
	public static synchronized ThreadLauncher getInstance(String name) {
		ThreadLauncher launcher = launchers.get(name);
		if (launcher == null) {
			launcher = new ThreadLauncher(name);
			launchers.put(name, launcher);
		}
		return launcher;
	}

	public void execute(final RaveRunnable runnable) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runnable.run();
			}
		});
	}

	/**
	 * Stops every launcher once its running work ends; the next getInstance makes a new one.
	 */
	public static synchronized void disposeAll() {
		for (ThreadLauncher launcher : launchers.values()) {
			launcher.executor.shutdown();
		}
		launchers.clear();
	}
}
