/*
 * Checks that shutDown followed by awaitExecuter lets a task that is already queued finish. The
 * task sleeps 100 ms before it counts, so the count reads 1 only if the wait blocks until the task
 * completes.
 */
package com.tuya.smart.camera.tutk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The executor that TUTK talk starts on, shut down and awaited. */
@RunWith(RobolectricTestRunner.class)
public class UPThreadPoolManagerTest {

    @Test
    public void awaitAfterShutDownWaitsForTheQueuedTasks() throws InterruptedException {
        AtomicInteger ran = new AtomicInteger();
        UPThreadPoolManager pool = UPThreadPoolManager.getInstance();
        pool.execute(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ran.incrementAndGet();
        });
        // Shut down only after execute has handed the task over, so the task is already queued
        // when the pool stops taking work.
        pool.shutDown();
        pool.awaitExecuter();
        assertEquals(1, ran.get());
    }
}
