/*
 * A one-method sink that passes a component's errors on to the SDK's reporting.
 */
package com.nornera.android.core.private_;

/**
 * Takes the errors a component hands on, such as those a {@link RequestInterceptor} finds, to where
 * the SDK reports them.
 */
public interface Dispatcher
{

  void dispatch(Throwable error);

}
