/*
 * Tests CountryLimitController's reaction to GPS scans. The settings allow only BR, and the
 * shadowed Geocoder answers US for every point, so every looked-up position falls outside the
 * allowed countries. startController takes the shared Environment bus and consent manager,
 * publishes those settings, queues every LimitedModeEvent and starts the controller. Each test
 * then publishes a GpsScanEvent and waits on that queue. The second test holds the Geocoder's
 * answer back with a latch, to show that a lookup under way when ServiceStopEvent arrives still
 * yields its event and that the stop then completes.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.SettingsEvent;
import com.nornera.android.common.private_.SettingsSource;
import com.nornera.android.location.VisitServiceImpl;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Installs UnitedStatesGeocoder in place of Android's Geocoder for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountryLimitControllerTest.UnitedStatesGeocoder.class)
public class CountryLimitControllerTest
{
  private Application context;
  private EventBus bus;
  private ConsentManager countryConfig;
  /**
   * A blocking queue, so a test can poll it with a timeout whatever thread the bus delivers on.
   */
  private final BlockingQueue<LimitedModeEvent> limitedModes = new LinkedBlockingQueue<>();

  @Test
  public void aFixOutsideTheAllowedCountriesTurnsLimitedModeOn() throws Exception
  {
    CountryLimitController controller = startController();

    // Any coordinates give the same answer, since the shadow returns US for every point.
    bus.publish(new GpsScanEvent.Builder()
        .setGpsFix(new LocationFix.GpsFixBuilder().setLatitude(40.7).setLongitude(-74.0).setTimestamp(1L).build())
        .build());

    LimitedModeEvent limitedMode = limitedModes.poll(10, TimeUnit.SECONDS);
    assertNotNull(limitedMode);
    assertTrue(limitedMode.isLimited());
    // The controller's own limitedMode state must already be on by the time the event is seen.
    assertTrue(controller.limitedMode.isLimitedModeEnabled());
    // The config stores are told right after the event.
    for (int i = 0; i < 50 && countryConfig.isAllowed(); i++)
    {
      Thread.sleep(100);
    }
    // The loop above waits at most 50 x 100 ms, or 5 seconds. After it, the consent manager must
    // disallow and the background config store must be disabled.
    assertFalse(countryConfig.isAllowed());
    assertFalse(BackgroundConfigStore.getInstance(context).isEnabled());
  }

  @Test
  public void aLookupInFlightWhenTheSessionStopsStillCountsAndThenTheStopEnds() throws Exception
  {
    // Replaced before startController so that the shadow's await blocks. The default latch has a
    // count of 0 and lets the answer through at once.
    UnitedStatesGeocoder.answer = new CountDownLatch(1);
    startController();
    // Subscribed before the stop is published, so the ServiceStoppedEvent cannot go out unseen.
    EventRecorder stopped = new EventRecorder(bus, ServiceStoppedEvent.class);
    // A point the other test has not looked up, so the Geocoder is asked.
    bus.publish(new GpsScanEvent.Builder()
        .setGpsFix(new LocationFix.GpsFixBuilder().setLatitude(34.05).setLongitude(-118.24).setTimestamp(1L).build())
        .build());
    // The stop reaches the controller after the fix and before the answer.
    bus.publish(new ServiceStopEvent());
    // Releases the held answer only after both publishes. If it were never released, the shadow's
    // await would still return after 10 seconds.
    UnitedStatesGeocoder.answer.countDown();

    LimitedModeEvent limitedMode = limitedModes.poll(10, TimeUnit.SECONDS);
    assertNotNull(limitedMode);
    assertTrue(limitedMode.isLimited());
    // next discards any other recorded event and waits up to 10 seconds per poll for the stop to
    // finish.
    assertNotNull(stopped.next(ServiceStoppedEvent.class, 10));
  }

  private CountryLimitController startController() throws Exception
  {
    context = RuntimeEnvironment.getApplication();
    Environment.initialize(context);
    bus = Environment.getEventStream();
    countryConfig = Environment.getConsentManager();
    // Only BR is allowed, so the US answer counts as outside. The settings are published before
    // the controller exists.
    bus.publish(new SettingsEvent(new SettingsSource(new JSONObject("{\"privacy\": {\"allowed_countries\": [\"BR\"]}}"))));
    bus.subscribe(LimitedModeEvent.class, new Listener<LimitedModeEvent>()
    {
      @Override
      public void onEvent(LimitedModeEvent event)
      {
        limitedModes.add(event);
      }
    });
    // The controller's geocoder is a VisitServiceImpl built from the Environment's error reporter,
    // user params provider and executor.
    CountryLimitController controller = new CountryLimitController.Builder(context, bus)
        .setCountryConfig(countryConfig)
        .setGeocoder(new VisitServiceImpl.VisitServiceBuilder().setContext(context)
            .setErrorReporter(Environment.getErrorReporter())
            .setUserParams(Environment.getUserParamsProvider())
            .setExecutor(Environment.getExecutor())
            .build())
        .build();
    controller.start();
    return controller;
  }

  /**
   * Android's Geocoder as it answers for a point in New York; a test may hold the answer back.
   */
  @Implements(Geocoder.class)
  public static class UnitedStatesGeocoder
  {
    /**
     * Static, because Robolectric creates the shadow instances itself. A test swaps in a latch of
     * count 1 to hold answers back, and after countDown the latch stays open.
     */
    static CountDownLatch answer = new CountDownLatch(0);

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException
    {
      // The boolean result of await is ignored, so a latch that is never released only delays the
      // answer by up to 10 seconds.
      answer.await(10, TimeUnit.SECONDS);
      Address address = new Address(Locale.US);
      address.setCountryCode("US");
      address.setLatitude(latitude);
      address.setLongitude(longitude);
      return Collections.singletonList(address);
    }
  }
}
