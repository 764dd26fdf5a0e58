/*
 * Feeds a VisitDetector three Wi-Fi fingerprints and checks the visit events it publishes. The
 * first two fingerprints come from the same three access points, and the third from three others.
 * A recorder queues every StateTransitionEvent and VisitEvent, and the test reads them until a
 * departure appears, noting whether any transition reached a stationary state. It then requires
 * localization, arrival and departure as the first three visit types, in that order.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.core.LastKnownLocationSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitDetectorTest
{
    private final EventBus bus = new EventBus();
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    /**
     * The elapsed clock the fingerprints carry, starting at 1,000,000 ms and moved one minute per
     * fingerprint, so the first one built is stamped 1,060,000.
     */
    private long elapsed = 1000000;

    @Test
    public void onePlaceTwiceIsAStationaryArrivalAndAnotherPlaceThenADeparture() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        Environment.initialize(context);
        // Fine location is granted so the detector's location reads are allowed in this test.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Listener<Event> recorder = new Listener<Event>()
        {
            @Override
            public void onEvent(Event event)
            {
                events.add(event);
            }
        };
        // Both subscriptions are made before the detector starts, so no event it publishes is
        // missed.
        bus.subscribe(StateTransitionEvent.class, recorder);
        bus.subscribe(VisitEvent.class, recorder);

        AppConfig config = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
            .setEventStream(bus)
            .setParser(new AppConfigParser())
            .build();
        LocationSettings settings = new LocationSettingsImpl.Builder().setContext(context)
            .setLocationFilter(Environment.getIrregularDeviceChecker())
            .build();
        VisitDetector detector = new VisitDetector.Builder(context, bus)
            .setSettingsProvider(config)
            .setDeviceState(Environment.getConsentManager())
            .setClock(new Clock())
            .setStorage(new VisitsStorageDb.Builder().setContext(context)
                .setLogger(Environment.getErrorReporter())
                .setConfig(config)
                .build())
            .setPowerState(settings)
            .setLocationProvider(new LastKnownLocationSource(ComponentAccessor.getLocationSource(), Environment.getIrregularDeviceChecker()))
            .setAppState(Environment.getAppStateProvider())
            .build();
        // The detector is started and then sent ServiceStartEvent before any fingerprint, so it is
        // running when the scans arrive.
        detector.start();
        bus.publish(new ServiceStartEvent());

        // Two fingerprints with identical BSSIDs in a row give the repeat at one place; the third
        // shares none of them.
        bus.publish(new FingerprintResponseEvent(fingerprint("home-1", "home-2", "home-3")));
        bus.publish(new FingerprintResponseEvent(fingerprint("home-1", "home-2", "home-3")));
        bus.publish(new FingerprintResponseEvent(fingerprint("work-1", "work-2", "work-3")));

        List<String> visits = new ArrayList<>();
        boolean stationary = false;
        while (!visits.contains("departure"))
        {
            // Each poll waits up to five seconds; a null from a timeout falls to the last branch
            // and fails with the visit types seen so far, so the loop cannot run forever.
            Event event = events.poll(5, TimeUnit.SECONDS);
            if (event instanceof VisitEvent)
            {
                visits.add(((VisitEvent) event).getEventType());
            }
            else if (event instanceof StateTransitionEvent)
            {
                // The compound or keeps the flag true once any transition has reported a
                // stationary state.
                stationary |= ((StateTransitionEvent) event).getCurrentState().isStationary();
            }
            else
            {
                throw new AssertionError("No departure after " + visits);
            }
        }

        assertTrue(stationary);
        // Only the first three visit types are compared, and any later ones are ignored; fewer
        // than three makes subList throw, which also fails the test.
        assertEquals(Arrays.asList("localization", "arrival", "departure"), visits.subList(0, 3));
    }

    private Fingerprint fingerprint(String... bssids)
    {
        List<WifiScanResult> results = new ArrayList<>();
        for (String bssid : bssids)
        {
            // Each result uses its BSSID as its SSID too, and all share the level -50.
            results.add(new WifiScanResult.WifiScanResultBuilder().setBssid(bssid).setSsid(bssid).setLevel(-50).build());
        }
        // A minute apart, so each fingerprint is a new scan within the detector's tolerance.
        elapsed += TimeUnit.MINUTES.toMillis(1);
        // The Wi-Fi scan is stamped now plus the elapsed value, so the first fingerprint's scan
        // lies 1,060,000 ms after now; the random UUID gives every fingerprint a distinct id.
        long now = System.currentTimeMillis();
        return new Fingerprint.Builder()
            .setId(UUID.randomUUID().toString())
            .setCurrentTimestamp(now)
            .setElapsedTimestamp(elapsed)
            .setWifiScan(new WifiScan.WifiScanBuilder().setNetworkScanResults(results).setTimestamp(now + elapsed).build())
            .build();
    }
}
