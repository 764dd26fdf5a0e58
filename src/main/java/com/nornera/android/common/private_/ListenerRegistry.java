/*
 * Wraps a Listener with a thread name and an uncaught-exception handler. onEvent only forwards to
 * the wrapped listener, and the name and handler are read through package-private getters.
 */
package com.nornera.android.common.private_;

/**
 * Subscribes a listener under a thread name: the {@link EventBus} calls it on the thread of that
 * name, and a throw of the listener goes to the handler.
 */
public class ListenerRegistry<E> implements Listener<E>
{
  private final Thread.UncaughtExceptionHandler handler;
  private final String name;
  private final Listener<E> listener;

  public ListenerRegistry(Thread.UncaughtExceptionHandler handler, String name, Listener<E> listener)
  {
    this.handler = handler;
    this.name = name;
    this.listener = listener;
  }

  @Override
  public void onEvent(E event)
  {
    // Passes the event on unchanged; a throw of the listener propagates to whoever called this.
    listener.onEvent(event);
  }

  Thread.UncaughtExceptionHandler getHandler()
  {
    return handler;
  }

  String getName()
  {
    return name;
  }
}
