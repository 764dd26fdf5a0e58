/*
 * A single-method callback typed by its event E; ListenerRegistry wraps one to attach a thread
 * name and a handler.
 */
package com.nornera.android.common.private_;

/**
 * Receives the events it is subscribed to.
 */
public interface Listener<E>
{
  void onEvent(E event);
}
