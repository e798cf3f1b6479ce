package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.internal.RaveRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * Named launchers of work (the nested actions of a ConcurrentAction, the preparing of data
 * providers). A piece of work runs in the calling thread: its caller reads the result as soon as
 * execute returns (a data provider that has its data reports it ready from prepare); work that
 * waits on something else goes on from its own listener.
 */
public final class ThreadLauncher {

	/**
	 * Only used inside synchronized static methods, so it is guarded by the class lock.
	 */
	private static final Map<String, ThreadLauncher> launchers = new HashMap<String, ThreadLauncher>();

	private ThreadLauncher() {
	}

	/**
	 * @return the launcher of that name, made on first use
	 */
	public static synchronized ThreadLauncher getInstance(String name) {
		ThreadLauncher launcher = launchers.get(name);
		if (launcher == null) {
			launcher = new ThreadLauncher();
			launchers.put(name, launcher);
		}
		return launcher;
	}

	public void execute(final RaveRunnable runnable) {
		// Runs synchronously, so any exception from the runnable reaches the caller.
		runnable.run();
	}

	/**
	 * Forgets every launcher; the next getInstance makes a new one.
	 */
	public static synchronized void disposeAll() {
		// Launchers that callers still hold keep working, since execute uses no launcher state.
		launchers.clear();
	}
}
