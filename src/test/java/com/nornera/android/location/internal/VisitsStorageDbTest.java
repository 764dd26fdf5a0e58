/*
 * Checks that a VisitsPipeline written through one VisitsStorageDb comes back equal from a
 * separate instance built on the same context, so the state goes through storage and is not just
 * held by one object. It first shows that a store nothing has written to gives null, then saves a
 * pipeline holding one arrival visit under key 4 and reads it back.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nornera.android.common.private_.Environment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitsStorageDbTest
{
    @Test
    public void aPendingVisitSurvivesARestartOfTheStore()
    {
        Application context = RuntimeEnvironment.getApplication();
        // Must run before newStore, which takes the error reporter, storage provider and event
        // stream from Environment.
        Environment.initialize(context);
        // Storage nothing has written yet gives null, which also shows that the later read returns
        // this test's write and not older data.
        assertNull(newStore(context).getState());

        LocationFix fix = new LocationFix.GpsFixBuilder().setLatitude(-23.5).setLongitude(-46.6).setAccuracy(20)
            .setTimestamp(1000).setProvider("gps").build();
        WifiScanResult network = new WifiScanResult.WifiScanResultBuilder().setBssid("00:11:22:33:44:55").setSsid("home")
            .setLevel(-60).build();
        // The fingerprint nests both a GPS scan and a Wi-Fi scan, so the round trip covers nested
        // objects as well as the visit's own fields.
        Fingerprint fingerprint = new Fingerprint.Builder().setId("fingerprint-1")
            .setCurrentTimestamp(2000)
            .setElapsedTimestamp(3000)
            .setGpsScan(new GpsScan.Builder().setGpsFix(fix).build())
            .setWifiScan(new WifiScan.WifiScanBuilder().setNetworkScanResults(Arrays.asList(network)).setTimestamp(2000).build())
            .build();
        VisitEvent visit = new VisitEvent.Builder().setFingerprint(fingerprint)
            .setEventType("arrival")
            .setVisitId("visit-1")
            .setEventTimestamp(2000)
            .setTriggerReason("sdk_detection")
            .setAppState("BACKGROUND")
            .build();
        VisitsPipeline pipeline = new VisitsPipeline(100);
        // The visit is filed under key 4, the same key the last assertion reads back.
        pipeline.addEvent(4, visit);
        // Each newStore call makes a new instance, so writing with one and reading with another
        // only passes if the pipeline was stored.
        newStore(context).setState(pipeline);

        VisitsPipeline restored = newStore(context).getState();

        assertEquals(pipeline, restored);
        // Checks the event list under key 4 directly, apart from the pipeline's own equals.
        assertEquals(Arrays.asList(visit), restored.getEvents(4));
    }

    /**
     * Builds a new VisitsStorageDb on every call, wired entirely from Environment, so
     * Environment.initialize has to come first.
     */
    private SettingsStore newStore(Application context)
    {
        return new VisitsStorageDb.Builder().setContext(context)
            .setLogger(Environment.getErrorReporter())
            .setConfig(new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(Environment.getEventStream())
                .setParser(new AppConfigParser())
                .build())
            .build();
    }
}
