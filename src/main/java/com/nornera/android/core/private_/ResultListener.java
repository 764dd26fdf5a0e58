/*
 * A single-method callback that receives one value of the type parameter.
 */
package com.nornera.android.core.private_;

/**
 * Receives the result of a task.
 */
public interface ResultListener<T>
{

  void onResult(T result);

}
