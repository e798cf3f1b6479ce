/*
 * Runs tasks one at a time on a single worker and keeps a two-way map between each submitted
 * command and the FutureTask built for it, so queued work can be dropped and the running task
 * interrupted. newTaskFor fills both maps when a Callable is submitted. beforeExecute records the
 * running task, and afterExecute clears it and drops its mappings. clearQueue and
 * selectiveClearQueue drain the queue through remove, which also drops the mappings, and then may
 * cancel the running task.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CancellableSingleThreadExecutor extends ThreadPoolExecutor
{

    /**
     * Written by the worker thread in beforeExecute and afterExecute and read by whichever thread
     * calls a clear method; volatile so those threads see the latest value.
     */
    private volatile Runnable currentRunnable = null;

    /**
     * afterExecute resets currentRunnable under this lock, and the clear methods re-check and use
     * it under the same lock, so the reset cannot land between a check and the cancel that follows
     * it.
     */
    private final Object runnableLock = new Object();

    /**
     * Synchronized wrappers, because submitting threads write these maps in newTaskFor while the
     * worker and clearing threads remove from them.
     */
    private final Map<VisCommand, FutureTask> taskMap;

    private final Map<FutureTask, VisCommand> commandMap;

    public CancellableSingleThreadExecutor(ThreadFactory threadFactory)
    {
        // Core and maximum size of 1 give a single worker, so tasks run strictly in queue order;
        // the deque is unbounded, so submissions are never rejected for lack of space.
        super(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        super.setThreadFactory(threadFactory);
        taskMap = Collections.synchronizedMap(new HashMap<VisCommand, FutureTask>());
        commandMap = Collections.synchronizedMap(new HashMap<FutureTask, VisCommand>());
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable)
    {
        RunnableFuture<T> ret = super.newTaskFor(callable);
        // Callers must submit VisCommand instances as the Callable; any other Callable fails this
        // cast.
        taskMap.put((VisCommand) callable, (FutureTask) ret);
        commandMap.put((FutureTask) ret, (VisCommand) callable);
        return ret;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
        super.beforeExecute(t, r);
        // Recorded before the task runs so a clear call made while it runs can find it and cancel
        // it.
        currentRunnable = r;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);

        synchronized (runnableLock)
        {
            currentRunnable = null;
        }

        // r is the FutureTask that newTaskFor returned, which is the key in commandMap; removing
        // both entries keeps the maps from growing with finished tasks.
        VisCommand tt = commandMap.get(r);
        commandMap.remove(r);
        taskMap.remove(tt);
    }

    /**
     * Remove all runnables from the queue. Cancel currently running
     * task if cancelRunning is set to true.
     */
    public void clearQueue(boolean cancelRunning)
    {
        Runnable r = null;
        VisCommand tt = null;
        // Each pass peeks at the head and removes it through the overridden remove, so the loop
        // ends once the queue is empty.
        while ((r = getQueue().peek()) != null)
        {
            tt = commandMap.get(r);
            remove(r);
        }

        // The unlocked check skips taking the lock when nothing is running; the re-check inside
        // the lock covers a task that finished in between. cancel(true) interrupts the worker
        // thread.
        if (cancelRunning && currentRunnable != null)
        {
            synchronized (runnableLock)
            {
                if (currentRunnable != null)
                {
                    tt = commandMap.get(currentRunnable);
                    ((FutureTask) currentRunnable).cancel(true);
                }
            }
        }
    }

    /**
     * Clear all tasks in the queue. Cancel running task if it is not of the
     * given subtype.
     * 
     * return - whether the current running task was of the given subtype
     */
    public boolean selectiveClearQueue(VisCommand.SubType subType)
    {
        Runnable r = null;
        VisCommand tt = null;
        while ((r = getQueue().peek()) != null)
        {
            tt = commandMap.get(r);
            remove(r);
        }

        if (currentRunnable != null)
        {
            synchronized (runnableLock)
            {
                if (currentRunnable != null)
                {
                    // A running task whose command has the requested subtype is left running and
                    // true is returned; any other running task is cancelled and the method returns
                    // false.
                    if (commandMap.get(currentRunnable).subType() == subType)
                    {
                        return true;
                    }
                    else
                    {
                        ((FutureTask) currentRunnable).cancel(true);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean remove(Runnable r)
    {
        // Drops the mappings as well, because a task removed before it runs never reaches
        // afterExecute, which is where they are normally removed.
        VisCommand tt = commandMap.get(r);
        commandMap.remove(r);
        taskMap.remove(tt);
        return super.remove(r);
    }
}
