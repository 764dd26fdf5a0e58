/*
 * Lazily creates three TaskExecutor singletons behind one interface: two post to a Handler on a
 * Looper, and the third forwards to a cached thread pool. Every getter is synchronized on the
 * class, so concurrent first calls still build only one instance of each. The statics are never
 * reset, so a built executor is reused from then on.
 */
package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands out the threads the SDK works on: the app's main thread, the single SDK thread that runs
 * its tasks one at a time in order, and a pool for blocking work such as geocoding.
 */
public final class ThreadProvider
{

  private static TaskExecutor mainThread;
  private static TaskExecutor sdkThread;
  private static TaskExecutor background;

  private ThreadProvider()
  {
  }

  public static synchronized TaskExecutor getMainThread()
  {
    if (mainThread == null)
    {
      // The main looper always exists, so this executor needs no thread of its own.
      mainThread = onLooper(Looper.getMainLooper());
    }
    return mainThread;
  }

  /**
   * The thread is started on first use and kept for the life of the process.
   */
  public static synchronized TaskExecutor getSdkThread()
  {
    if (sdkThread == null)
    {
      HandlerThread thread = new HandlerThread("com.nornera.android.sdk");
      // The thread must start before getLooper, which waits until the new thread has prepared its
      // looper.
      thread.start();
      sdkThread = onLooper(thread.getLooper());
    }
    return sdkThread;
  }

  /**
   * Tasks given here may run at the same time, each on a pool thread.
   */
  public static synchronized TaskExecutor getBackground()
  {
    if (background == null)
    {
      // Creates threads as needed and reuses idle ones, so blocking tasks never queue behind one
      // another.
      final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory()
      {
        @Override
        public Thread newThread(Runnable task)
        {
          Thread thread = new Thread(task, "com.nornera.android.background");
          // Daemon threads do not keep the JVM running on their own.
          thread.setDaemon(true);
          return thread;
        }
      });
      background = new TaskExecutor()
      {
        @Override
        public void execute(Runnable task)
        {
          pool.execute(task);
        }
      };
    }
    return background;
  }

  private static TaskExecutor onLooper(Looper looper)
  {
    final Handler handler = new Handler(looper);
    return new TaskExecutor()
    {
      @Override
      public void execute(Runnable task)
      {
        // A Handler runs posted tasks one at a time, in posting order, on its looper's thread.
        handler.post(task);
      }
    };
  }

}
