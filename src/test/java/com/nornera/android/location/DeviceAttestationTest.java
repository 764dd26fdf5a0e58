/*
 * Starts a stub server, points the SDK at it, initializes the SDK and then asks for an
 * authentication event twice. The first time the latest visit has no location, so the outcome must
 * be failure; the second time a localized visit has just been published, so it must be success.
 * The test then polls the server's recorded events until the authentication request appears and
 * checks its token and latitude. attest turns the listener callbacks into a one-slot queue while
 * idling the main looper, so callbacks posted to the main thread get to run.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.location.authentication.AuthenticationRegisterListener;
import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitUpdateEvent;
import com.nornera.android.stubs.StubServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceAttestationTest
{
  @Test
  public void attestationNeedsALocation() throws Exception
  {
    StubServer server = StubServer.start();
    Application application = RuntimeEnvironment.getApplication();
    TestSetup.setServerUrl(application, server.getBaseUrl());
    InLocoOptions options = InLocoOptions.getInstance(application);
    options.setLocationKey("app-id");
    InLoco.init(application, options);

    // Localized by Wi-Fi only, with no last known network location: nothing to attest with.
    Environment.getEventStream().publish(new VisitUpdateEvent(new VisitEvent.Builder().setVisitId("visit-1")
        .setEventType("arrival")
        .setEventTimestamp(System.currentTimeMillis())
        .build()));
    assertEquals("failure", attest(application));

    // Publishes a visit located at -23.548, -46.6389. That latitude is what the server must later
    // receive in last_location.
    TestSetup.publishLocalizedVisit("visit-2", "fingerprint-2", -23.548, -46.6389);
    assertEquals("success", attest(application));

    // The attestation that succeeded reaches the server, with its location.
    JSONObject attestation = null;
    // Runs up to 200 rounds of 50 ms, about 10 seconds, because the request is sent in the
    // background. Within a round the last matching request found wins.
    for (int i = 0; i < 200 && attestation == null; i++)
    {
      Thread.sleep(50);
      for (JSONObject event : server.getRequests("events"))
      {
        if ("authentication_request_event".equals(event.getString("event_name")))
        {
          attestation = event.getJSONObject("attributes");
        }
      }
    }
    // Stopped before the assertions, so a failing assertion does not leave the server running.
    server.stop();
    assertEquals("attestation-token", attestation.getString("attestation_token"));
    assertEquals(-23.548, attestation.getJSONObject("last_location").getDouble("latitude"), 1e-9);
  }

  private static String attest(Application application) throws InterruptedException
  {
    // Holds at most one outcome, so a second callback would make add throw IllegalStateException.
    final BlockingQueue<String> outcome = new ArrayBlockingQueue<>(1);
    InLocoVisits.registerAuthenticationEvent(application, "recaptcha-token", "attestation-token",
        new AuthenticationRegisterListener()
        {
          @Override
          public void onSuccess()
          {
            outcome.add("success");
          }

          @Override
          public void onFailure()
          {
            outcome.add("failure");
          }
        });
    // Each round runs pending main-looper work and then waits up to 50 ms. The string none after
    // 200 rounds means neither callback came.
    for (int i = 0; i < 200; i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      String result = outcome.poll(50, TimeUnit.MILLISECONDS);
      if (result != null)
      {
        return result;
      }
    }
    return "none";
  }
}
