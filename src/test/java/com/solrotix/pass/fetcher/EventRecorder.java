/*
 * Collects every event posted on the default EventBus into a blocking queue so tests can wait for
 * asynchronous fetch results. A test creates the recorder, which registers it, then starts a fetch
 * and calls await or awaitError. await drops unrelated events but fails at once on a PassError or
 * ContentDirectError of the wrong type. unregister must be called afterwards, or the default bus
 * keeps delivering to the recorder.
 */
package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.ContentDirectError;

import de.greenrobot.event.EventBus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records every event posted on the default EventBus (fetchers post from pool threads) and lets a
 * test wait for the next result or error.
 */
public class EventRecorder {

    /**
     * Upper bound for one await call. The loop checks it only between 50 ms polls, so a call can
     * run over by up to one poll.
     */
    private static final long TIMEOUT_MS = 10000;

    private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();

    public EventRecorder() {
        EventBus.getDefault().register(this);
    }

    /**
     * Subscribing to Object means every posted event type arrives here, on whichever thread posted
     * it. The queue is unbounded, so add never blocks.
     */
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Waits for the next event of the expected type, of PassError or of ContentDirectError (other
     * events are skipped), and fails unless it is of the expected type.
     */
    public <T> T await(Class<T> expected) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Under Robolectric the main looper only runs queued tasks when idled, so each round
            // idles it first; work delivered through it would otherwise never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            // Polling for 50 ms instead of calling take keeps the looper idling and the deadline
            // checked.
            Object event = mEvents.poll(50, TimeUnit.MILLISECONDS);
            if (event == null) {
                continue;
            }
            if (expected.isInstance(event)) {
                return expected.cast(event);
            }
            // A PassError or ContentDirectError ends the wait at once with a message naming its
            // reason instead of waiting for the timeout. Any other unexpected event is dropped.
            if (event instanceof PassError) {
                fail("Expected " + expected.getSimpleName() + " but got PassError "
                        + ((PassError) event).getErrorReason().name());
            }
            if (event instanceof ContentDirectError) {
                fail("Expected " + expected.getSimpleName() + " but got ContentDirectError "
                        + ((ContentDirectError) event).getErrorReason().name());
            }
        }
        // fail throws, so the return below is never reached; it is there only because the method
        // must return a value.
        fail("No " + expected.getSimpleName() + " within " + TIMEOUT_MS + " ms");
        return null;
    }

    /** Waits for the next PassError and checks its reason. */
    public PassError awaitError(PassError.ErrorReason reason) throws InterruptedException {
        // An error with the wrong reason has already been taken from the queue by the time this
        // check fails.
        PassError error = await(PassError.class);
        assertTrue("Expected " + reason.name() + " but got " + error.getErrorReason().name(),
                error.getErrorReason() == reason);
        return error;
    }
}
