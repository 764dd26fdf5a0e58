/*
 * Runs ExampleActivity against the stub server and prints the events that server received. After
 * the activity is set up, the test advances the main looper one second at a time. It stops once a
 * check_in event has arrived or after 100 rounds, then lists each event's name and attributes.
 */
package com.nornera.android.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts {@link ExampleActivity} under Robolectric, with the SDK's server address pointed at the
 * replacement server of stubs/, and prints what the SDK reported to that server. Not part of the
 * test suite: run it with {@code mvn -B test -Dtest=ExampleRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
  @Test
  public void run() throws Exception
  {
    StubServer server = StubServer.start();
    try
    {
      Application application = RuntimeEnvironment.getApplication();
      TestSetup.setServerUrl(application, server.getBaseUrl());
      System.out.println("Replacement server at " + server.getBaseUrl());

      // setup takes the activity through create, start and resume, so onCreate makes all its SDK
      // calls here.
      Robolectric.buildActivity(ExampleActivity.class).setup();

      // The check-in waits for a localization, which ends in its timeout here: no scan finds the
      // user under Robolectric. Robolectric's clock runs a second ahead each round.
      for (int i = 0; i < 100 && !hasCheckIn(server.getRequests("events")); i++)
      {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(100);
      }

      List<JSONObject> events = server.getRequests("events");
      System.out.println("The server received " + events.size() + " event(s):");
      for (JSONObject event : events)
      {
        // Each event is printed as its name followed by its attributes object.
        System.out.println(event.getString("event_name") + " " + event.getJSONObject("attributes"));
      }
    }
    finally
    {
      // The server is stopped even if waiting or printing throws.
      server.stop();
    }
  }

  /**
   * Returns true as soon as any recorded event is named check_in.
   */
  private static boolean hasCheckIn(List<JSONObject> events) throws Exception
  {
    for (JSONObject event : events)
    {
      if ("check_in".equals(event.getString("event_name")))
      {
        return true;
      }
    }
    return false;
  }
}
