package com.nornera.android.core.private_;

/**
 * Receives the outcome of a request: its result, or the error that ended it.
 */
public interface ResultCallback<T> extends ResultListener<T>, ErrorListener
{
}
