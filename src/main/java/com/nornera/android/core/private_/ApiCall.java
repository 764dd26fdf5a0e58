/*
 * Declares one server call: how its request is built, how the raw body becomes a result, where a
 * failure goes, and which executor the call runs on.
 */
package com.nornera.android.core.private_;

/**
 * One call to the server, run by {@link RequestExecutor} on the executor it is given: it builds
 * its request, parses the answer's body and hears of every failure.
 */
public interface ApiCall<T>
{
  HttpRequest buildRequest() throws Throwable;

  T parseResponse(byte[] response) throws Throwable;

  void onError(RequestOverview errorData);

  void setExecutor(TaskExecutor executor);

  TaskExecutor getExecutor();

  /**
   * The handler that turns the server's error types into their exceptions, or null.
   */
  ErrorHandler getErrorHandler();
}
