/*
 * Lets callers submit work without knowing which thread runs it.
 */
package com.nornera.android.core.private_;

/**
 * Runs tasks on a thread of the SDK. {@link ThreadProvider} hands out the shared ones.
 */
public interface TaskExecutor
{

  void execute(Runnable task);

}
