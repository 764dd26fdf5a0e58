/*
 * Exercises chains built by EventQueue. Steps added with then run one after another on the thread
 * passed to subscribeOn, and onSuccess runs after the last step. A step that throws ends the chain
 * and passes the throwable to exceptionHandler instead. Two chains run at once: a latch of two
 * waits for the first chain's success and the second chain's failure, and a synchronized list
 * records which steps ran.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest
{
  @Test
  public void stepsRunInOrderOnTheAskedThreadAndAThrowGoesToTheErrorHandler() throws Exception
  {
    final List<String> done = Collections.synchronizedList(new ArrayList<String>());
    // Written by a task on the SDK thread and read by every step, so a step can compare its own
    // thread with it. It is a one-element array so the anonymous classes can share it.
    final Thread[] sdkThread = new Thread[1];
    final Throwable[] handled = new Throwable[1];
    final CountDownLatch finished = new CountDownLatch(2);
    final IllegalStateException failure = new IllegalStateException("step failed");

    // Queued before either chain, so that with in-order execution on the SDK thread the reference
    // is set before any step reads it.
    ThreadProvider.getSdkThread().execute(new Runnable()
    {
      @Override
      public void run()
      {
        sdkThread[0] = Thread.currentThread();
      }
    });

    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getSdkThread())
        .then(step(done, "first", sdkThread))
        .then(step(done, "second", sdkThread))
        .onSuccess(new QueuedRunnable()
        {
          @Override
          public void run()
          {
            done.add("success");
            finished.countDown();
          }
        })
        .execute();

    // Its first step throws, so neither the later step nor onSuccess may add to the list. The
    // expected list therefore holds only the first chain's three entries.
    EventQueue.getInstance()
        .subscribeOn(ThreadProvider.getSdkThread())
        .then(new QueuedRunnable()
        {
          @Override
          public void run()
          {
            throw failure;
          }
        })
        .then(step(done, "after failure", sdkThread))
        .onSuccess(step(done, "success after failure", sdkThread))
        .exceptionHandler(new Thread.UncaughtExceptionHandler()
        {
          @Override
          public void uncaughtException(Thread thread, Throwable e)
          {
            handled[0] = e;
            finished.countDown();
          }
        })
        .execute();

    assertTrue(finished.await(5, TimeUnit.SECONDS));
    assertEquals(Arrays.asList("first", "second", "success"), done);
    assertEquals(failure, handled[0]);
  }

  private static QueuedRunnable step(final List<String> done, final String name, final Thread[] expectedThread)
  {
    return new QueuedRunnable()
    {
      @Override
      public void run()
      {
        // Records the bare name on the expected thread, and otherwise the name plus the actual
        // thread name, so a wrong thread shows up in the failing list comparison.
        done.add(Thread.currentThread() == expectedThread[0] ? name : name + " on " + Thread.currentThread().getName());
      }
    };
  }
}
