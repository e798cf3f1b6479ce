/*
 * Runs commands through a VisCommandExecutor and records each command's number in a list shared
 * with the executor's threads, then checks the order. Queued commands run in the order given, and
 * one given from inside a running command runs at once. dispose cancels both the running command
 * and the queued ones. The first two tests dispose their executor at the end; in the third,
 * dispose is the call under test.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class VisCommandExecutorTest {

    /** Notes its number when run; the first one can be made to wait until interrupted. */
    private static class Step extends VisCommand {
        private final int number;
        private final List<Integer> ran;
        /**
         * When started is given, call counts it down and then sleeps for a minute, holding the
         * executor. Otherwise the step records its number at once.
         */
        private final CountDownLatch started;

        Step(int number, List<Integer> ran, CountDownLatch started) {
            // The first argument is null; every step has type render, subtype general and the name
            // "step n".
            super(null, Type.render, SubType.general, "step " + number);
            this.number = number;
            this.ran = ran;
            this.started = started;
        }

        @Override
        public Integer call() throws Exception {
            if (started != null) {
                started.countDown();
                // An interrupted sleep throws, so the number is not added; the third test relies
                // on this.
                Thread.sleep(60000);
            }
            ran.add(number);
            return number;
        }
    }

    @Test
    void runsCommandsOneAtATimeInTheOrderGiven() throws Exception {
        VisCommandExecutor executor = VisCommandExecutor.newInstance();
        // A CopyOnWriteArrayList is used because commands add to it from executor threads while
        // the test thread reads it.
        List<Integer> ran = new CopyOnWriteArrayList<Integer>();
        Future<Integer> last = null;
        for (int i = 1; i <= 5; i++) {
            last = executor.execute(new Step(i, ran, null));
        }
        // Only the last future is awaited, for up to ten seconds; the list then shows that all
        // five ran, in order.
        assertEquals(Integer.valueOf(5), last.get(10, TimeUnit.SECONDS));
        assertEquals(List.of(1, 2, 3, 4, 5), ran);
        executor.dispose();
    }

    @Test
    void aCommandGivenByTheRunningOneRunsAtOnce() throws Exception {
        final VisCommandExecutor executor = VisCommandExecutor.newInstance();
        final List<Integer> ran = new CopyOnWriteArrayList<Integer>();
        Future<Object> outer = executor.execute(new VisCommand(null, VisCommand.Type.render,
                VisCommand.SubType.animation, "frame") {
            @Override
            public Object call() throws Exception {
                // as an animation frame waits for the render it asks for
                Future<Integer> inner = executor.execute(new Step(2, ran, null));
                ran.add(1);
                // If inner were queued behind outer, this get would time out. The test instead
                // expects inner to have run first, giving [2, 1].
                return inner.get(10, TimeUnit.SECONDS);
            }
        });
        assertEquals(Integer.valueOf(2), outer.get(10, TimeUnit.SECONDS));
        assertEquals(List.of(2, 1), ran);
        executor.dispose();
    }

    @Test
    void disposeCancelsTheRunningAndTheQueuedCommands() throws Exception {
        VisCommandExecutor executor = VisCommandExecutor.newInstance();
        List<Integer> ran = new CopyOnWriteArrayList<Integer>();
        CountDownLatch started = new CountDownLatch(1);
        Future<Integer> running = executor.execute(new Step(1, ran, started));
        Future<Integer> queued = executor.execute(new Step(2, ran, null));
        // Waiting until step 1 is inside call makes sure dispose finds it running rather than
        // queued.
        assertTrue(started.await(10, TimeUnit.SECONDS));

        executor.dispose();

        assertTrue(running.isCancelled());
        assertTrue(queued.isCancelled());
        // The pause gives either step time to record its number had it not been stopped; the list
        // must still be empty.
        Thread.sleep(200);
        assertTrue(ran.isEmpty());
    }
}
