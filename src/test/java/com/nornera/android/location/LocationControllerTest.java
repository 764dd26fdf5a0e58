package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus2;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.SequenceStoppedEvent;
import com.nornera.android.location.internal.SequenceTornDownEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationControllerTest
{
  @Test
  public void aFinishWhileStartingIsServedOnceTheSessionHasStarted() throws Exception
  {
    Application context = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.newInstance(context);
    options.setLocationKey("app-id");
    // With tracking off, init leaves the session to the service.
    options.setLocationTrackingEnabled(false);
    InLoco.init(context, options);
    LocationController controller = (LocationController) ComponentAccessor.getLocationController();
    final BlockingQueue<String> sequence = new LinkedBlockingQueue<>();
    Listener<Object> recorder = new Listener<Object>()
    {
      @Override
      public void onEvent(Object event)
      {
        sequence.add(event.getClass().getSimpleName());
      }
    };
    EventBus2 bus = Environment.getEventStream();
    bus.subscribe(SequenceStartedEvent.class, recorder);
    bus.subscribe(SequenceStoppedEvent.class, recorder);
    bus.subscribe(SequenceTornDownEvent.class, recorder);

    // The service starts the session, and a finish comes before its tasks have all started.
    controller.handleAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
    controller.handleAction("com.nornera.android.0C8IAB1C6YVYJBPGX6HF", null);

    assertEquals("SequenceStartedEvent", sequence.poll(10, TimeUnit.SECONDS));
    assertEquals("SequenceStoppedEvent", sequence.poll(10, TimeUnit.SECONDS));
    assertEquals("SequenceTornDownEvent", sequence.poll(10, TimeUnit.SECONDS));
    for (int i = 0; i < 50 && controller.state != 0; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(0, controller.state);
    assertFalse(controller.pendingStop);
  }
}
