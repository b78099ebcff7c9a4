/*
 * Exercises WaitUtils through Probe, a condition that counts its checks and becomes true from a
 * chosen check onward, with counters for the success and fail callbacks. Each method is tried with
 * a millisecond timeout (a long argument) and with a check limit (an int argument), both
 * synchronously and on a two-thread executor. runAsync waits for that executor to finish, so the
 * counters can be asserted afterward.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;

public class WaitUtilsTest {

    /**
     * Used as trueAt so the condition stays false for every check a test can make.
     */
    private static final int NEVER = Integer.MAX_VALUE;

    /** 第trueAt次检查起条件为真，并记录检查和回调次数 */
    static class Probe {
        final AtomicInteger checks = new AtomicInteger();
        final AtomicInteger success = new AtomicInteger();
        final AtomicInteger fail = new AtomicInteger();
        final int trueAt;

        Probe(int trueAt) {
            this.trueAt = trueAt;
        }

        /**
         * With trueAt 2, the first call returns false and the second and later calls return true.
         */
        boolean test() {
            return checks.incrementAndGet() >= trueAt;
        }

        void assertRuns(int success, int fail) {
            assertEquals(success, this.success.get());
            assertEquals(fail, this.fail.get());
        }
    }

    /** 在两个线程的ExecutorService上执行并等待结束 */
    private static void runAsync(Consumer<ExecutorService> calls) throws Exception {
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        calls.accept(executorService);
        // shutdown lets the submitted waits finish, and awaitTermination then blocks for up to 20
        // seconds so the assertions see the final counters.
        executorService.shutdown();
        executorService.awaitTermination(20, TimeUnit.SECONDS);
    }

    @Test
    public void waitThenByTimeout() {
        Probe ok = new Probe(2);
        // The long argument selects the timeout form: with trueAt 2, success runs once after
        // exactly two checks and fail never runs.
        WaitUtils.waitThen(ok::test, 1000L, ok.success::incrementAndGet, ok.fail::incrementAndGet);
        ok.assertRuns(1, 0);
        assertEquals(2, ok.checks.get());

        Probe never = new Probe(NEVER);
        WaitUtils.waitThen(never::test, 1000L, never.success::incrementAndGet, never.fail::incrementAndGet);
        never.assertRuns(0, 1);
    }

    @Test
    public void waitThenByTimes() {
        Probe ok = new Probe(2);
        // The int argument is a check limit: two checks are enough for trueAt 2, while a limit of
        // 1 on a never-true probe fails after exactly one check.
        WaitUtils.waitThen(ok::test, 2, ok.success::incrementAndGet, ok.fail::incrementAndGet);
        ok.assertRuns(1, 0);
        assertEquals(2, ok.checks.get());

        Probe never = new Probe(NEVER);
        WaitUtils.waitThen(never::test, 1, never.success::incrementAndGet, never.fail::incrementAndGet);
        never.assertRuns(0, 1);
        assertEquals(1, never.checks.get());
    }

    @Test
    public void waitThenAsyncByTimeout() throws Exception {
        Probe ok = new Probe(2);
        Probe never = new Probe(NEVER);
        runAsync(executorService -> {
            WaitUtils.waitThenAsync(ok::test, 1000L, ok.success::incrementAndGet, ok.fail::incrementAndGet, executorService);
            WaitUtils.waitThenAsync(never::test, 1000L, never.success::incrementAndGet, never.fail::incrementAndGet, executorService);
        });
        ok.assertRuns(1, 0);
        assertEquals(2, ok.checks.get());
        never.assertRuns(0, 1);
    }

    @Test
    public void waitThenAsyncByTimes() throws Exception {
        Probe ok = new Probe(2);
        Probe never = new Probe(NEVER);
        runAsync(executorService -> {
            WaitUtils.waitThenAsync(ok::test, 2, ok.success::incrementAndGet, ok.fail::incrementAndGet, executorService);
            // Both waits share the two-thread executor, so each gets its own thread and neither
            // blocks the other.
            WaitUtils.waitThenAsync(never::test, 1, never.success::incrementAndGet, never.fail::incrementAndGet, executorService);
        });
        ok.assertRuns(1, 0);
        assertEquals(2, ok.checks.get());
        never.assertRuns(0, 1);
        assertEquals(1, never.checks.get());
    }

    @Test
    public void waitUntilStopsCheckingOnceTrue() {
        Probe byTimeout = new Probe(2);
        // waitUntil takes no callbacks, so only the check count shows that it stopped at the first
        // true result.
        WaitUtils.waitUntil(byTimeout::test, 3000L);
        assertEquals(2, byTimeout.checks.get());

        Probe byTimes = new Probe(2);
        WaitUtils.waitUntil(byTimes::test, 3);
        assertEquals(2, byTimes.checks.get());

        Probe never = new Probe(NEVER);
        WaitUtils.waitUntil(never::test, 1);
        assertEquals(1, never.checks.get());
    }

    @Test
    public void waitUntilAsyncStopsCheckingOnceTrue() throws Exception {
        Probe byTimeout = new Probe(2);
        Probe byTimes = new Probe(2);
        runAsync(executorService -> {
            WaitUtils.waitUntilAsync(byTimeout::test, 3000L, executorService);
            WaitUtils.waitUntilAsync(byTimes::test, 3, executorService);
        });
        assertEquals(2, byTimeout.checks.get());
        assertEquals(2, byTimes.checks.get());

        Probe never = new Probe(NEVER);
        runAsync(executorService -> WaitUtils.waitUntilAsync(never::test, 1000L, executorService));
        // This never-true async wait with a 1000 ms timeout is expected to check exactly twice, so
        // the count depends on how WaitUtils spaces its checks.
        assertEquals(2, never.checks.get());
    }
}
