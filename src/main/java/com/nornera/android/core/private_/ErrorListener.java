/*
 * Callback for a failed EventQueue chain, receiving the first throw.
 */
package com.nornera.android.core.private_;

/**
 * Receives the error that ended a task.
 */
public interface ErrorListener
{

  void onError(Throwable error);

}
