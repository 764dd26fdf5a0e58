/*
 * Checks the event bus's delivery rules: a listener registry subscribed for one event class
 * receives only events of that class, and it runs its listener on the thread named when the
 * registry was built. It also checks that an event still held back is not delivered once its
 * registry has unsubscribed. A task parks that named thread so the publish and the unsubscribe
 * happen while delivery waits. drain then queues a marker task behind all of this to learn when
 * the thread has caught up.
 */
package com.nornera.android.common.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest
{
  /**
   * Rethrows any uncaught throwable from the registry's listener or a queued task as an
   * AssertionError that wraps it.
   */
  private static final Thread.UncaughtExceptionHandler HANDLER = new Thread.UncaughtExceptionHandler()
  {
    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
      throw new AssertionError(e);
    }
  };

  @Test
  public void anEventReachesTheListenersOfItsClassOnTheListenerThreadAndNotAfterUnsubscribe() throws Exception
  {
    EventBus bus = Environment.getEventStream();
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    ListenerRegistry<AppStateEvent> registry = new ListenerRegistry<>(HANDLER, "EventBusTest", new Listener<AppStateEvent>()
    {
      @Override
      public void onEvent(AppStateEvent event)
      {
        received.add(event.getState() + " on " + Thread.currentThread().getName());
      }
    });
    bus.subscribe(AppStateEvent.class, registry);

    // Nothing subscribes to this class. Had it reached the registry, the first poll would not
    // return the FOREGROUND line.
    bus.publish(new PermissionCheckEvent());
    bus.publish(new AppStateEvent(AppStateProvider.FOREGROUND));
    assertEquals("FOREGROUND on EventBusTest", received.poll(5, TimeUnit.SECONDS));

    // An event published while the listener's thread is busy, then unsubscribed before that
    // thread is free, is not delivered.
    final CountDownLatch release = new CountDownLatch(1);
    // Blocks the thread named EventBusTest until release counts down, so the BACKGROUND event
    // below is queued behind this task instead of being handled at once.
    bus.execute("EventBusTest", HANDLER, new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          release.await();
        }
        catch (InterruptedException e)
        {
          throw new AssertionError(e);
        }
      }
    });
    bus.publish(new AppStateEvent(AppStateProvider.BACKGROUND));
    bus.unsubscribe(AppStateEvent.class, registry);
    release.countDown();
    bus.publish(new AppStateEvent(AppStateProvider.BACKGROUND));

    assertTrue(drain(bus, "EventBusTest"));
    // Empty only if neither BACKGROUND event reached the listener: not the one queued before the
    // unsubscribe, and not the one published after it.
    assertNull(received.poll());
  }

  /**
   * Returns true once a task queued after all earlier work on the named thread has run, or false
   * after 5 seconds. This relies on that thread running its tasks in submission order.
   */
  private static boolean drain(EventBus bus, String name) throws InterruptedException
  {
    final CountDownLatch drained = new CountDownLatch(1);
    bus.execute(name, HANDLER, new Runnable()
    {
      @Override
      public void run()
      {
        drained.countDown();
      }
    });
    return drained.await(5, TimeUnit.SECONDS);
  }
}
