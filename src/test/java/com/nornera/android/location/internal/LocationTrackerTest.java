/*
 * Checks that a standby bucket outside active makes the tracker publish a prediction config whose
 * minimum and maximum intervals are both the configured constant wake-up interval. It also checks
 * that a later VisitsModeRequest is answered with that same config. Two bus listeners stand in for
 * the rest of the system: one answers every standby bucket request with the rare bucket, and the
 * other queues each published prediction config for the test to read in order.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.usage.UsageStatsManager;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest
{
    private final EventBus bus = new EventBus();

    @Test
    public void aStandbyBucketOutsideActivePinsThePredictionIntervalsAModeRequestThenGets() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        Environment.initialize(context);
        AppConfig config = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
            .setEventStream(bus)
            .setParser(new AppConfigParser())
            .build();
        // The expected interval is read from the same AppConfig the tracker gets, so the test
        // follows whatever value that config holds.
        final long wakeUpInterval = config.getVisitsModeManagerConfig().getConstantWakeUpInterval();

        // Answers as StandbyBucketTask does, with the app in the rare standby bucket.
        bus.subscribe(StandbyBucketRequest.class, new Listener<StandbyBucketRequest>()
        {
            @Override
            public void onEvent(StandbyBucketRequest request)
            {
                // The reply goes straight to the request's own listener, not back through the bus,
                // so only the requester sees the rare bucket.
                request.getListenerAttributes().onEvent(new StandbyBucketReplyEvent(UsageStatsManager.STANDBY_BUCKET_RARE));
            }
        });
        final BlockingQueue<PredictionConfig> published = new LinkedBlockingQueue<>();
        bus.subscribe(PredictionModeEvent.class, new Listener<PredictionModeEvent>()
        {
            @Override
            public void onEvent(PredictionModeEvent event)
            {
                published.add(event.getPredictionConfig());
            }
        });

        LocationTracker tracker = new LocationTracker.Builder(context, bus)
            .setConnectivityChecker(Environment.getConsentManager())
            .setSettingsStore(config)
            .setStateStore(new VisitsStorageDb.Builder().setContext(context)
                .setLogger(Environment.getErrorReporter())
                .setConfig(config)
                .build())
            .build();
        tracker.start();
        // The tracker is started before ServiceStartEvent is published, so it is already running
        // when the event arrives.
        bus.publish(new ServiceStartEvent());

        PredictionConfig pinned;
        // Configs published before the bucket takes effect are skipped until one has the wake-up
        // interval as its maximum. Each poll waits up to five seconds, and a null from a timeout
        // fails assertNotNull instead of looping forever.
        do
        {
            pinned = published.poll(5, TimeUnit.SECONDS);
            assertNotNull(pinned);
        }
        while (pinned.getMaxIntervalMillis() != wakeUpInterval);
        assertEquals(wakeUpInterval, pinned.getMinIntervalMillis());

        final BlockingQueue<ModeEvent> replies = new LinkedBlockingQueue<>();
        // The request carries id 1, and its reply comes back through an adapter bound to the
        // tracker. A reply that is not a PredictionModeEvent fails the cast below, and one with
        // another config fails the equality.
        bus.publish(new VisitsModeRequest(1, new ServiceLocationListener<>(new ServiceEventListenerAdapter<ModeEvent>(tracker)
        {
            @Override
            public void onEvent(ModeEvent event)
            {
                replies.add(event);
            }
        })));
        ModeEvent reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(pinned, ((PredictionModeEvent) reply).getPredictionConfig());
    }
}
