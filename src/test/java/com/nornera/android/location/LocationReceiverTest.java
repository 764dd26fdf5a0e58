/*
 * Sends broadcasts through the app without calling init and follows their effects on the bus. A
 * boot must come back as a BroadcastEvent for that action, airplane mode turning on must tear the
 * session down, and the receiver's recovery action must start it again. deliver broadcasts and
 * then idles the main looper, so the receiver runs before the wait starts. awaitBroadcastEvent
 * skips broadcast events for other actions.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.location.internal.EventRecorder;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.SequenceTornDownEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest
{
  private EventRecorder events;

  @Test
  public void bootAndRecoveryBroadcastsReachTheController() throws Exception
  {
    Application context = RuntimeEnvironment.getApplication();
    // No init in this process: the receiver has the SDK started from the stored options.
    InLocoOptions.getInstance(context).setLocationKey("app-id");
    EventBus bus = Environment.getEventStream();
    // Recorder set up before the first broadcast, so none of the events it causes are missed.
    events = new EventRecorder(bus, BroadcastEvent.class, SequenceStartedEvent.class, SequenceTornDownEvent.class);

    // The controller hands on what it does not handle itself.
    deliver(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertTrue(awaitBroadcastEvent(Intent.ACTION_BOOT_COMPLETED));

    // Airplane mode pauses the session; the daily recovery, as Android's alarm delivers it, starts
    // it again.
    deliver(context, new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
    assertTrue(events.next(SequenceTornDownEvent.class, 10) != null);
    // With an explicit class set, only LocationReceiver gets this action.
    deliver(context, new Intent("com.nornera.android.location.MSY0AJP77I4S62CTELCR").setClass(context, LocationReceiver.class));
    assertTrue(events.next(SequenceStartedEvent.class, 10) != null);
  }

  private static void deliver(Application context, Intent intent)
  {
    context.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean awaitBroadcastEvent(String action) throws InterruptedException
  {
    BroadcastEvent event;
    // Waits up to 10 seconds for each event, and returns false as soon as one wait ends with no
    // event.
    while ((event = events.next(BroadcastEvent.class, 10)) != null)
    {
      if (action.equals(event.getAction()))
      {
        return true;
      }
    }
    return false;
  }
}
