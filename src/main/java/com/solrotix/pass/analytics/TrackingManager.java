/*
 * Runs tracking work off the caller's thread. submitWorker wraps a TrackingWorker in a runnable
 * and submits it to a cached thread pool, where doWork runs at background priority.
 */
package com.solrotix.pass.analytics;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TrackingManager {

    /**
     * Static, so every TrackingManager instance shares this one pool.
     */
    private static final ExecutorService sExecutorService;

    static {
        sExecutorService = Executors.newCachedThreadPool();
    }

    public final void submitWorker(final TrackingWorker trackingWorker) {
        sExecutorService.submit(new TrackingWorkerRunnable(trackingWorker));
    }

    private static class TrackingWorkerRunnable implements Runnable {

        private final TrackingWorker mTrackingWorker;

        public TrackingWorkerRunnable(final TrackingWorker trackingWorker) {
            mTrackingWorker = trackingWorker;
        }

        @Override
        public void run() {
            // Set on every run, because cached threads are reused across jobs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            mTrackingWorker.doWork();
        }
    }

    public interface TrackingWorker {

        public abstract void doWork();
    }
}
