/*
 * Supplies the executor and error-handler parts of ApiCall. The executor starts null and is set
 * later through setExecutor, while the error handler is fixed when the request is constructed.
 */
package com.nornera.android.core.private_;

/**
 * Base of the calls the SDK makes: holds the executor the call runs on, so that a subclass writes
 * only how the request is built, how its answer is parsed and what a failure does.
 */
public abstract class ApiRequest<T> implements ApiCall<T>
{
  private TaskExecutor executor;
  private final ErrorHandler errorHandler;

  protected ApiRequest()
  {
    // With no handler given, getErrorHandler returns null.
    this(null);
  }

  /**
   * An error type the server answers that the handler can handle becomes the exception the handler
   * throws for it.
   */
  protected ApiRequest(ErrorHandler errorHandler)
  {
    this.errorHandler = errorHandler;
  }

  @Override
  public void setExecutor(TaskExecutor executor)
  {
    this.executor = executor;
  }

  @Override
  public TaskExecutor getExecutor()
  {
    return executor;
  }

  @Override
  public ErrorHandler getErrorHandler()
  {
    return errorHandler;
  }
}
