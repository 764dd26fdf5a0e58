/*
 * Checks what reaches the stub server's events endpoint. A tracked custom event carries its
 * attributes but no location, and a check-in carries the location of the visit just published. An
 * activity result from Play services is reported with its type and confidence. setUp starts a new
 * server for each test and initializes the SDK against it, tearDown stops the server, and
 * awaitEvent polls the recorded requests while idling the main looper.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Events and check-ins reported to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class InLocoEventsTest
{
  private StubServer server;
  private Application application;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start();
    application = RuntimeEnvironment.getApplication();
    TestSetup.setServerUrl(application, server.getBaseUrl());
    InLocoOptions options = InLocoOptions.getInstance(application);
    options.setLocationKey("app-id");
    InLoco.init(application, options);
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  @Test
  public void trackedEventGoesWithoutLocationAndCheckInWithTheUsersLocation() throws Exception
  {
    InLoco.trackEvent(application, "app_opened", Collections.singletonMap("screen", "home"));
    JSONObject event = awaitEvent("app_opened").getJSONObject("attributes");
    assertEquals("home", event.getString("screen"));
    assertFalse(event.has("location"));

    // The user was just localized at the library.
    TestSetup.publishLocalizedVisit("visit-1", "fingerprint-1", -23.548, -46.6389);
    // Registered after the localized visit, so the location checked below is that visit's
    // position, -23.548 and -46.6389.
    InLoco.registerCheckIn(application, new InLocoCheckIn.Builder().placeName("City Library").placeId("place-3").build());
    JSONObject checkIn = awaitEvent("check_in").getJSONObject("attributes");
    assertEquals("City Library", checkIn.getString("place_name"));
    assertEquals(-23.548, checkIn.getJSONObject("location").getDouble("latitude"), 1e-9);
    assertEquals(-46.6389, checkIn.getJSONObject("location").getDouble("longitude"), 1e-9);
  }

  @Test
  public void activityDetectedByPlayServicesIsReported() throws Exception
  {
    // As Play services fills its result into the intent the SDK asked for activity updates with.
    Intent result = new Intent();
    // Stores the result in the intent's extras in Play services' safe-parcel form, under the extra
    // name given here.
    SafeParcelableSerializer.serializeToIntentExtra(
        new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE, 85), 1000, 2000), result,
        "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
    // Sends the SDK's own activity-recognition PendingIntent and fills in the result intent's
    // extras, as Play services would. The confidence of 85 must come back unchanged.
    LocationIntents.createActivityRecognitionIntent(application).send(application, 0, result);

    JSONObject activity = awaitEvent("activity_event").getJSONObject("attributes");
    assertEquals("in_vehicle", activity.getString("activity_type"));
    assertEquals(85, activity.getInt("activity_confidence"));
  }

  /**
   * Checks about every 50 ms for roughly 10 seconds, idling the main looper at the start of each
   * round. Returns the first recorded event with that name, and fails with an AssertionError if
   * none arrives.
   */
  private JSONObject awaitEvent(String name) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      for (JSONObject event : server.getRequests("events"))
      {
        if (name.equals(event.getString("event_name")))
        {
          return event;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + name + " reported");
  }
}
