/*
 * Keeps listeners in a map from exact event class to a copy-on-write list, and keeps one
 * HandlerThread per name, created on first use and never stopped by this class. publish takes the
 * list under the lock and then delivers outside it, so a listener may subscribe or unsubscribe
 * while an event is being handed out.
 */
package com.nornera.android.common.private_;

import android.os.HandlerThread;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.TimerHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus. A published event goes to the listeners subscribed for exactly its class.
 * <p>
 * Work is given to the bus under a name, and each name has a thread of its own: what is executed,
 * timed or listened to under one name runs there one piece at a time, in order. A
 * {@link ListenerRegistry} is called on the thread of its name; any other listener is called on
 * the publisher's thread and takes care of its own threading. A listener unsubscribed before an
 * event reaches its thread does not get it.
 */
public class EventBus
{
  /**
   * A subclass of a subscribed type is not found here, because lookups use event.getClass()
   * exactly.
   */
  private final Map<Class<?>, List<Listener<?>>> listeners = new HashMap<>();
  private final Map<String, TimerHandle> threads = new HashMap<>();

  /**
   * Starts the thread of the name, if it does not run yet.
   */
  public void register(String name)
  {
    getScheduler(name);
  }

  /**
   * @return the handle of the thread of the name, the same for every call with that name.
   */
  public synchronized TimerHandle getScheduler(String name)
  {
    TimerHandle handle = threads.get(name);
    if (handle == null)
    {
      HandlerThread thread = new HandlerThread(name);
      thread.start();
      // The handle is bound to the looper of the new thread, so posted work runs there in the
      // order it was posted.
      handle = new TimerHandle(thread.getLooper());
      threads.put(name, handle);
    }
    return handle;
  }

  /**
   * Subscribing the same listener twice for one class delivers each event to it once.
   */
  public synchronized <E> void subscribe(Class<? extends E> eventClass, Listener<E> listener)
  {
    List<Listener<?>> subscribed = listeners.get(eventClass);
    if (subscribed == null)
    {
      subscribed = new CopyOnWriteArrayList<>();
      listeners.put(eventClass, subscribed);
    }
    // contains uses the listener's equals, so an equal but distinct object also counts as already
    // subscribed.
    if (!subscribed.contains(listener))
    {
      subscribed.add(listener);
    }
  }

  public synchronized <E> void unsubscribe(Class<? extends E> eventClass, Listener<E> listener)
  {
    List<Listener<?>> subscribed = listeners.get(eventClass);
    if (subscribed != null)
    {
      subscribed.remove(listener);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void publish(final Event event)
  {
    final Class<?> eventClass = event.getClass();
    List<Listener<?>> subscribed;
    synchronized (this)
    {
      // Only the list reference is taken under the lock; iterating a copy-on-write list sees the
      // elements present when the loop began, even if listeners change meanwhile.
      subscribed = listeners.get(eventClass);
    }
    if (subscribed == null)
    {
      return;
    }

    for (final Listener listener : subscribed)
    {
      if (listener instanceof ListenerRegistry)
      {
        ListenerRegistry registry = (ListenerRegistry) listener;
        execute(registry.getName(), registry.getHandler(), new Runnable()
        {
          @Override
          public void run()
          {
            // Checked again on the listener's thread, since the listener may have unsubscribed
            // between publish and this run.
            if (isSubscribed(eventClass, listener))
            {
              listener.onEvent(event);
            }
          }
        });
      }
      else
      {
        try
        {
          listener.onEvent(event);
        }
        catch (Throwable t)
        {
          // A failing direct listener is only logged, so the remaining listeners still get the
          // event.
          DevLogger.w("Listener of " + eventClass.getSimpleName() + " failed", t);
        }
      }
    }
  }

  /**
   * Runs the task on the thread of the name. A throw goes to the handler.
   */
  public void execute(String name, final Thread.UncaughtExceptionHandler handler, final Runnable task)
  {
    getScheduler(name).post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          task.run();
        }
        catch (Throwable t)
        {
          // A throw of the handler is only logged, so it cannot end the thread of the name.
          try
          {
            handler.uncaughtException(Thread.currentThread(), t);
          }
          catch (Throwable e)
          {
            // The task's own throwable is logged, not the handler's.
            DevLogger.w("Task of " + Thread.currentThread().getName() + " failed", t);
          }
        }
      }
    });
  }

  public synchronized boolean isSubscribed(Class<?> eventClass, Listener<?> listener)
  {
    List<Listener<?>> subscribed = listeners.get(eventClass);
    return subscribed != null && subscribed.contains(listener);
  }
}
