/*
 * Runs an EventStreamSubscriber on its own bus with a StubServer as the backend. It publishes a
 * DailyStandbyBuckets event and checks the single request the server records under events. setUp
 * sets the server URL and initializes Environment and LocationAuthentication with app-id before
 * any subscriber exists, and tearDown stops the server after each test.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.location.core.LocationAuthentication;
import com.nornera.android.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class EventStreamSubscriberTest
{
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start();
    Application application = RuntimeEnvironment.getApplication();
    TestSetup.setServerUrl(application, server.getBaseUrl());
    Environment.initialize(application);
    LocationAuthentication.initialize(application, "app-id");
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  @Test
  public void reportedEventReachesTheServer() throws Exception
  {
    EventBus eventStream = new EventBus();
    // Started before the publish, so the subscriber is in place when the standby event goes out.
    new EventStreamSubscriber(eventStream, new EventDataMapper(Environment.getUserParamsProvider(),
        Environment.getTimeProvider())).start();

    TreeMap<Integer, Integer> transitions = new TreeMap<>();
    // Hour 9 moves to bucket 20. The request body must list this transition as hour_of_day 9 with
    // android_standby_bucket 20.
    transitions.put(9, 20);
    eventStream.publish(new DailyStandbyBuckets.Builder().initialBucket(10)
        .eventDate("2024-05-01")
        .transitions(transitions)
        .build());

    List<JSONObject> events = server.getRequests("events");
    // Polls up to 200 x 50 ms, or 10 seconds, because the request can reach the server after
    // publish has returned.
    for (int i = 0; i < 200 && events.isEmpty(); i++)
    {
      Thread.sleep(50);
      events = server.getRequests("events");
    }
    // Exactly one request: the event must reach the server once, not twice.
    assertEquals(1, events.size());
    JSONObject event = events.get(0);
    assertEquals("standby_bucket_event", event.getString("event_name"));
    JSONObject attributes = event.getJSONObject("attributes");
    assertEquals("2024-05-01", attributes.getString("event_date"));
    assertEquals(10, attributes.getInt("initial_android_standby_bucket"));
    JSONObject transition = attributes.getJSONArray("android_transitions_list").getJSONObject(0);
    assertEquals(9, transition.getInt("hour_of_day"));
    assertEquals(20, transition.getInt("android_standby_bucket"));
    // Besides the event's own attributes, the body carries an app_data object with package_name.
    assertTrue(event.getJSONObject("app_data").has("package_name"));
  }
}
