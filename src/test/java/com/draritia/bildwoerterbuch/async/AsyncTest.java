/*
 * Runs ResultRequests and PendingRequests through the app's AsyncManager and drains the work with
 * Start.runUntilIdle before checking listeners and manager state. The processors report through
 * static state that the tests reset before they assert on it. The cases covered are progress and
 * result delivery, reuse of a stored last result by an equal request, a null result after a
 * processor throws, listeners removing themselves during progress, stopping the manager's
 * services, and a pending request that waits offline.
 */
package com.draritia.bildwoerterbuch.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Requests through AsyncManager and its services, as the app's processors run. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    /**
     * A request names only its processor class, so the test reaches a run through this shared
     * counter. Each test that asserts on it sets it to 0 first, because earlier tests leave it
     * counted up.
     */
    static final AtomicInteger runs = new AtomicInteger();
    /**
     * A new latch is made before each pending request and released by the processor's run, so the
     * test can wait for a run that may come later than the idle loop.
     */
    static CountDownLatch pendingRun;

    /** Publishes 50 percent, then answers twice its "value". */
    public static class DoubleProcessor extends ResultProcessor {
        @Override
        public Bundle process(Bundle args) {
            // A value of 21 ends with a result of 42, and progress is published before the result
            // is returned, so a listener sees progress first.
            runs.incrementAndGet();
            Bundle progress = new Bundle();
            progress.putInt("percent", 50);
            publishProgress(progress);
            Bundle result = new Bundle();
            result.putInt("value", args.getInt("value") * 2);
            return result;
        }
    }

    public static class CountingPendingProcessor extends PendingProcessor {
        @Override
        public int process(Bundle args) {
            runs.incrementAndGet();
            pendingRun.countDown();
            // The success code is what the last test relies on to see the request leave the
            // pending queue.
            return RESULT_CODE_SUCCESS;
        }
    }

    public static class FailingProcessor extends ResultProcessor {
        @Override
        public Bundle process(Bundle args) {
            // The test expects the manager to end the request and pass a null result to the
            // listener instead of failing.
            throw new IllegalStateException("no chapter");
        }
    }

    /** A service class of the app's own, given to the manager in place of the default ones. */
    static class OwnService extends AsyncService {
    }

    /**
     * Holds the last progress and result it was given; both start null, so a callback that never
     * came shows as null.
     */
    static class Recorder extends AsyncListenerAdapter {
        Bundle progress;
        Bundle result;

        @Override
        public void onRequestProgress(ResultRequest request, Bundle progress) {
            this.progress = progress;
        }

        @Override
        public void onRequestFinished(ResultRequest request, Bundle result) {
            this.result = result;
        }
    }

    private static ResultRequest doubleRequest(int value) {
        Bundle args = new Bundle();
        args.putInt("value", value);
        // Requests built here with the same value share class, id and arguments, which is what the
        // twin tests rely on.
        return new ResultRequest(DoubleProcessor.class, 7, args);
    }

    @Test
    public void resultReachesListenerAndIsHandedToTwinWithoutRunningAgain() throws Exception {
        runs.set(0);
        AsyncManager manager = PonsApp.getAsyncManager();
        Recorder listener = new Recorder();
        ResultRequest request = doubleRequest(21);
        manager.execute(request, listener);
        // Still in progress straight after execute, because the processor only runs once the loop
        // is drained.
        assertTrue(manager.isRequestInProgress(request));
        Start.runUntilIdle();

        assertEquals(50, listener.progress.getInt("percent"));
        assertEquals(42, listener.result.getInt("value"));
        assertFalse(manager.isRequestInProgress(request));
        assertEquals(42, manager.getLastResult(request).getInt("value"));

        Recorder twinListener = new Recorder();
        // A new but equal request is answered from the stored result without another idle, so the
        // listener has 42 at once and the run count stays 1.
        manager.getOrExecute(doubleRequest(21), twinListener);
        assertEquals(42, twinListener.result.getInt("value"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(1, runs.get());
    }

    @Test
    public void resultNotStoredRunsAgainForTwin() throws Exception {
        runs.set(0);
        AsyncManager manager = PonsApp.getAsyncManager();
        Recorder listener = new Recorder();
        ResultRequest request = doubleRequest(5);
        // With storing off, no last result is kept, so the equal request runs the processor again:
        // 5 becomes 10 twice and the count reaches 2.
        request.setStoreLastResult(false);
        manager.getOrExecute(request, listener);
        Start.runUntilIdle();
        assertEquals(10, listener.result.getInt("value"));
        assertFalse(manager.hasLastResult(request));

        Recorder twinListener = new Recorder();
        manager.getOrExecute(doubleRequest(5), twinListener);
        Start.runUntilIdle();
        assertEquals(10, twinListener.result.getInt("value"));
        assertEquals(2, runs.get());
    }

    @Test
    public void failingProcessorEndsRequestWithNullResult() throws Exception {
        AsyncManager manager = PonsApp.getAsyncManager();
        Recorder listener = new Recorder();
        // A non-null result is preset so the null check below proves onRequestFinished was called
        // with null, not that it was never called.
        listener.result = new Bundle();
        ResultRequest request = new ResultRequest(FailingProcessor.class, 8, new Bundle());
        manager.execute(request, listener);
        Start.runUntilIdle();

        assertFalse(manager.isRequestInProgress(request));
        assertNull(listener.result);
    }

    @Test
    public void listenersMayRemoveThemselvesWhileProgressIsDelivered() throws Exception {
        AsyncManager manager = PonsApp.getAsyncManager();
        ResultRequest request = doubleRequest(4);
        Recorder stays = new Recorder();
        manager.execute(request, stays);
        Recorder[] leaving = new Recorder[2]; // held here: the manager holds listeners weakly
        for (int i = 0; i < leaving.length; i++) {
            leaving[i] = new Recorder() {
                @Override
                public void onRequestProgress(ResultRequest request, Bundle progress) {
                    // Each leaving listener removes itself while progress is being delivered; the
                    // staying listener must still get 50 percent and the result 8, that is 4
                    // doubled.
                    manager.removeRequestListener(request, this);
                }
            };
            manager.addRequestListener(request, leaving[i]);
        }
        Start.runUntilIdle();

        assertEquals(50, stays.progress.getInt("percent"));
        assertEquals(8, stays.result.getInt("value"));
    }

    @Test
    public void stopAllRequestsStopsTheManagersOwnServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is built with OwnService in both service slots, so stopping all requests
        // must stop two services, both named OwnService.
        new AsyncManager(app, OwnService.class, OwnService.class).stopAllRequests();
        for (int i = 0; i < 2; i++) {
            assertEquals(OwnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void pendingRequestWaitsOfflineAndRunsWhenConnectionReturns() throws Exception {
        runs.set(0);
        pendingRun = new CountDownLatch(1);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as disconnected Wi-Fi, so executePending queues the request
        // instead of running it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AsyncManager manager = PonsApp.getAsyncManager();
        Bundle args = new Bundle();
        args.putString("word", "Tisch");
        PendingRequest request = new PendingRequest(CountingPendingProcessor.class, 3, args);

        long before = System.currentTimeMillis();
        manager.executePending(request);
        Start.runUntilIdle();
        assertTrue(manager.isRequestPending(request));
        long added = manager.getTimeStampWhenAddedToQueue(request);
        // The queue time must fall between the moment before the call and now; the count of 0
        // shows nothing ran offline.
        assertTrue(added >= before && added <= System.currentTimeMillis());
        assertEquals(0, runs.get());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connectivity is restored first, and the broadcast is what lets the manager notice and
        // run the queued request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.runUntilIdle();
        // Waits up to five seconds, since the run may finish after the idle loop returns.
        assertTrue(pendingRun.await(5, TimeUnit.SECONDS));
        assertEquals(1, runs.get());
        assertFalse(manager.isRequestPending(request));
        // Once the request has left the queue, its timestamp reads -1.
        assertEquals(-1, manager.getTimeStampWhenAddedToQueue(request));
    }
}
