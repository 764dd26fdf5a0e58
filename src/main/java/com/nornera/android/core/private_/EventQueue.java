/*
 * Lets a caller assemble a chain with fluent calls and then hands it to one TaskExecutor as a
 * single runnable, so steps never overlap and each one sees what the earlier steps did. The lists
 * are plain ArrayLists, read later on the executor's thread, so the chain must be complete before
 * execute is called.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.DevLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a chain of steps and runs it on one thread: the steps in the order they were added, then,
 * if none threw, the result listener and the success steps. The first throw stops the chain and
 * goes to the error listener and to the exception handler; with neither set, it is logged.
 *
 * <pre>
 * EventQueue.getInstance()
 *     .subscribeOn(ThreadProvider.getSdkThread())
 *     .then(step)
 *     .onSuccess(done)
 *     .exceptionHandler(module)
 *     .execute();
 * </pre>
 *
 * @param <T> type of the result of the last {@link BackgroundTask} step
 */
public final class EventQueue<T>
{

  /**
   * Holds both QueuedRunnable and BackgroundTask steps in one list so their relative order is
   * kept; runChain tells them apart with instanceof.
   */
  private final List<Object> steps = new ArrayList<>();
  private final List<QueuedRunnable> successSteps = new ArrayList<>();
  private TaskExecutor thread;
  private ResultListener<T> resultListener;
  private ErrorListener errorListener;
  private Thread.UncaughtExceptionHandler exceptionHandler;

  private EventQueue()
  {
  }

  /**
   * Starts a new, empty chain.
   */
  public static EventQueue<Void> getInstance()
  {
    return new EventQueue<>();
  }

  /**
   * The thread the whole chain runs on. Without one, it runs on the SDK thread.
   */
  public EventQueue<T> subscribeOn(TaskExecutor thread)
  {
    this.thread = thread;
    return this;
  }

  public EventQueue<T> then(QueuedRunnable step)
  {
    steps.add(step);
    return this;
  }

  /**
   * Adds a step whose result goes to the result listener, unless a later step replaces it.
   */
  @SuppressWarnings("unchecked")
  public <R> EventQueue<R> then(BackgroundTask<R> step)
  {
    steps.add(step);
    // Only the type parameter changes and the same queue is returned, so a later onResult takes a
    // listener typed for this step's result.
    return (EventQueue<R>) this;
  }

  public EventQueue<T> onSuccess(QueuedRunnable step)
  {
    successSteps.add(step);
    return this;
  }

  public EventQueue<T> onResult(ResultListener<T> listener)
  {
    // Holds a single listener; a second call replaces the first. onError works the same way.
    this.resultListener = listener;
    return this;
  }

  public EventQueue<T> onError(ErrorListener listener)
  {
    this.errorListener = listener;
    return this;
  }

  /**
   * Receives a throw of the chain, with the thread it ran on.
   */
  public EventQueue<T> exceptionHandler(Thread.UncaughtExceptionHandler handler)
  {
    this.exceptionHandler = handler;
    return this;
  }

  /**
   * Queues the chain on its thread and returns at once.
   */
  public void execute()
  {
    TaskExecutor executor = thread != null ? thread : ThreadProvider.getSdkThread();
    executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        runChain();
      }
    });
  }

  @SuppressWarnings("unchecked")
  private void runChain()
  {
    try
    {
      // Stays null until a BackgroundTask runs, so with only QueuedRunnable steps the listener
      // receives null.
      Object result = null;
      for (Object step : steps)
      {
        if (step instanceof BackgroundTask)
        {
          result = ((BackgroundTask<?>) step).compute();
        }
        else
        {
          ((QueuedRunnable) step).run();
        }
      }

      if (resultListener != null)
      {
        // The cast holds because T was set by the last then(BackgroundTask), and that task's
        // compute wrote result last.
        resultListener.onResult((T) result);
      }

      // Success steps run after the listener and only when nothing threw; a throw from the
      // listener itself skips them and goes to handleError.
      for (QueuedRunnable step : successSteps)
      {
        step.run();
      }
    }
    catch (Throwable t)
    {
      handleError(t);
    }
  }

  private void handleError(Throwable t)
  {
    // A throw from a handler is only logged, so it cannot end the thread the chain ran on.
    try
    {
      if (errorListener != null)
      {
        // The listener runs first; if it throws, the exception handler is skipped and the second
        // error is only logged.
        errorListener.onError(t);
      }

      if (exceptionHandler != null)
      {
        exceptionHandler.uncaughtException(Thread.currentThread(), t);
      }

      if (errorListener == null && exceptionHandler == null)
      {
        DevLogger.w("Queued task failed", t);
      }
    }
    catch (Throwable e)
    {
      DevLogger.w("Error handler of a queued task failed", e);
    }
  }

}
