/*
 * Runs tasks on background threads: each looping task gets a fresh single-thread executor, while
 * one-shot tasks queue in order on one shared, lazily created executor.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@Copyright("")
public class EffectExecutor implements ThreadFactory {
		
	private ExecutorService looping, once;
	
	public void execute(Runnable task, boolean isLooping) {
		if (isLooping) {
			// Interrupts the old loop's thread; the loop only stops if it checks for interruption.
			if (looping != null) looping.shutdownNow(); // stop any existing looping task
			looping = Executors.newSingleThreadExecutor();
			looping.execute(task);
		} else {
			if (once == null) {
				once = Executors.newSingleThreadExecutor();
			}
			once.execute(task);
		}
	}

	public Thread newThread(Runnable r) {
		return new Thread(r);
	}
	
}
