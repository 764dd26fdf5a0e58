package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus2;
import com.nornera.android.core.private_.Clock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest
{
    @Test
    public void aGpsScanWithoutAFixEndsInTheGpsTimeoutError() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationSettings settings = new LocationSettingsImpl.Builder().setContext(application)
                .setLocationFilter(Environment.getIrregularDeviceChecker())
                .build();
        EventBus2 bus = new EventBus2();
        new LocationUpdater.Builder(application, bus)
                .setLocationSource(new LocationManagerSource.LocationManagerSourceBuilder().setContext(application)
                        .setConfig(settings).build())
                .setLocationSettings(settings)
                .setClock(new Clock())
                .build().start();

        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        LifecycleComponent requester = TestSetup.startRequester(bus);
        bus.publish(GpsScanRequest.create(new ServiceLocationListener<>(new GpsScanHandler(requester)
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
        })));

        // The GPS never gives a fix.
        Thread.sleep(200);
        assertNull(received.poll());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));

        Object answer = received.poll(5, TimeUnit.SECONDS);
        assertEquals(ServiceError.timeoutError(8).toString(), String.valueOf(answer));
    }
}
