/*
 * Drives a LocationUpdater wired to the shadowed LocationManager and checks how a GPS scan ends
 * when no fix ever arrives. Before each test the app gets fine location permission, the updater is
 * built and started on a fresh bus, and a requester records every scan event or error into one
 * queue. ShadowSystemClock moves time forward, so the 31 seconds that pass the scan's timeout take
 * no real waiting.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.private_.Clock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest
{
    private Application application;
    private final EventBus bus = new EventBus();
    /**
     * Holds both GpsScanEvents and ServiceErrors in arrival order, which is why it is typed
     * Object.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private ServiceLocationListener<GpsScanEvent> requester;

    @Before
    public void startUpdater()
    {
        application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        // The permission is granted up front so the scan can register with the LocationManager;
        // the second test revokes it in the middle of a scan.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationSettings settings = new LocationSettingsImpl.Builder().setContext(application)
                .setLocationFilter(Environment.getIrregularDeviceChecker())
                .build();
        new LocationUpdater.Builder(application, bus)
                .setLocationSource(new LocationManagerSource.LocationManagerSourceBuilder().setContext(application)
                        .setConfig(settings).build())
                .setLocationSettings(settings)
                .setClock(new Clock())
                .build().start();
        // The requester runs on a started TestSetup task, and both callbacks feed the same queue,
        // so a test reads whichever answer comes first.
        requester = new ServiceLocationListener<>(new GpsScanHandler(TestSetup.startRequester(bus))
        {
            @Override
            public void onGpsScanEvent(GpsScanEvent event)
            {
                received.add(event);
            }

            @Override
            public void onResult(ServiceError error)
            {
                received.add(error);
            }
        });
    }

    @Test
    public void aGpsScanWithoutAFixEndsInTheGpsTimeoutError() throws Exception
    {
        bus.publish(GpsScanRequest.create(requester));

        // The GPS never gives a fix.
        Thread.sleep(200);
        // After 200 ms of real time nothing has arrived, which shows the error waits for the clock
        // rather than coming at once.
        assertNull(received.poll());
        // The clock jumps 31 seconds in one step; this jump, not real time, is what makes the
        // pending scan time out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));

        Object answer = received.poll(5, TimeUnit.SECONDS);
        // The answers are compared as text, and String.valueOf turns a null from a timed-out poll
        // into "null", so a missing answer fails as a plain mismatch.
        assertEquals(ServiceError.timeoutError(8).toString(), String.valueOf(answer));
    }

    @Test
    public void aScanThatEndsAfterLocationWasTurnedOffRemovesItsListener() throws Exception
    {
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        bus.publish(GpsScanRequest.createPassive(requester));
        // The listener is registered asynchronously, so this checks up to 250 times at 20 ms,
        // about five seconds, until the passive scan has added it.
        for (int i = 0; i < 250 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++)
        {
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // Permission is revoked before the timeout, so the scan ends while location is off; the
        // test then requires that its listener is still removed.
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));

        assertEquals(ServiceError.timeoutError(8).toString(), String.valueOf(received.poll(5, TimeUnit.SECONDS)));
        // The listener is removed on the updater's thread right after the error is published.
        for (int i = 0; i < 250 && !shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
