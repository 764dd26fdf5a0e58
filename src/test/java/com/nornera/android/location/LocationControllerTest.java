/*
 * Drives LocationController directly through handleAction and the bus, recording the order of
 * sequence started, stopped and torn-down events in a queue. In one test a finish comes right
 * after a start; the session must start, then end, with no stop left pending. In the other, a
 * LocationServiceStoppedEvent must end a started session and cancel its scheduled location job.
 * assertSessionEnded waits for the stop and teardown events in that order, then for the
 * controller's state to return to 0.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.LocationServiceStoppedEvent;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.SequenceStoppedEvent;
import com.nornera.android.location.internal.SequenceTornDownEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationControllerTest
{
  /**
   * Action string sent to handleAction to start a session.
   */
  private static final String START = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";
  /**
   * Job id looked up in JobScheduler: it must be pending while a started session runs and gone
   * once the session ends.
   */
  private static final int LOCATION_JOB = 465626;

  /**
   * Simple class names of the sequence events, in the order the bus delivered them to the
   * recorder.
   */
  private final BlockingQueue<String> sequence = new LinkedBlockingQueue<>();
  private LocationController controller;

  @Before
  public void initialize()
  {
    Application context = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.newInstance(context);
    options.setLocationKey("app-id");
    // With tracking off, init leaves the session to the service.
    options.setLocationTrackingEnabled(false);
    InLoco.init(context, options);
    // Cast to the concrete class so the assertions can read its pendingStop and state fields.
    controller = (LocationController) ComponentAccessor.getLocationController();
    // A single listener serves all three event classes, so the queue keeps their relative order.
    Listener<Object> recorder = new Listener<Object>()
    {
      @Override
      public void onEvent(Object event)
      {
        sequence.add(event.getClass().getSimpleName());
      }
    };
    EventBus bus = Environment.getEventStream();
    bus.subscribe(SequenceStartedEvent.class, recorder);
    bus.subscribe(SequenceStoppedEvent.class, recorder);
    bus.subscribe(SequenceTornDownEvent.class, recorder);
  }

  @Test
  public void aFinishWhileStartingIsServedOnceTheSessionHasStarted() throws Exception
  {
    // The service starts the session, and a finish comes before its tasks have all started.
    controller.handleAction(START, null);
    controller.handleAction("com.nornera.android.0C8IAB1C6YVYJBPGX6HF", null);

    assertEquals("SequenceStartedEvent", sequence.poll(10, TimeUnit.SECONDS));
    assertSessionEnded();
    // The finish has been served, so no stop is left waiting.
    assertFalse(controller.pendingStop);
  }

  @Test
  public void aStopMarkerEndsTheSessionAndItsLocationJob() throws Exception
  {
    // The controller lives as long as the process, with the context it was first given: a job that
    // ran before in it, as in the other test, has ended with the stop marker too.
    JobScheduler jobs = (JobScheduler) AppContextHolder.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    Environment.getEventStream().publish(new LocationServiceStoppedEvent());
    controller.handleAction(START, null);
    assertEquals("SequenceStartedEvent", sequence.poll(10, TimeUnit.SECONDS));
    assertNotNull(jobs.getPendingJob(LOCATION_JOB));

    // The job service sends it when Android stops the job.
    Environment.getEventStream().publish(new LocationServiceStoppedEvent());

    assertSessionEnded();
    assertNull(jobs.getPendingJob(LOCATION_JOB));
  }

  private void assertSessionEnded() throws InterruptedException
  {
    assertEquals("SequenceStoppedEvent", sequence.poll(10, TimeUnit.SECONDS));
    assertEquals("SequenceTornDownEvent", sequence.poll(10, TimeUnit.SECONDS));
    // The state field may change after the events are delivered, so it is polled every 100 ms, up
    // to 50 times, before the final check.
    for (int i = 0; i < 50 && controller.state != 0; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(0, controller.state);
  }
}
