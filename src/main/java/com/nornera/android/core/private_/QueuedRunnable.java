/*
 * Unlike Runnable, its one method may throw any Throwable, checked ones included.
 */
package com.nornera.android.core.private_;

/**
 * A step of an {@link EventQueue}. Whatever it throws goes to the queue's error handling.
 */
public interface QueuedRunnable
{

  void run() throws Throwable;

}
