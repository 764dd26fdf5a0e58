/*
 * Runs the whole SDK startup inside SdkModule.initializeAll, which reports whether every module
 * asked for along the way ended up ready. That single outcome then goes to the
 * InitializationCallback.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.InLocoOptions;

/**
 * Runs work that needs the SDK initialized, wherever the process was started from: a receiver or
 * a job may come before the app initialized the SDK in this process. The common module and every
 * SDK are initialized with the options the app stored, then the callback learns whether every
 * module they asked to initialize is ready. An SDK that asked none, as one without an app id,
 * does not count.
 */
public final class ComponentRunner
{
  private ComponentRunner()
  {
  }

  /**
   * Initializing is a no-op for modules that already ran, so the callback comes at once when the
   * SDK is up. It is called on the caller's thread.
   */
  public static void run(Context context, InitializationCallback callback)
  {
    boolean ready;
    try
    {
      // Taken before the runnable so every module gets the application context; a null context
      // throws here and is reported as a failure.
      final Context appContext = context.getApplicationContext();
      ready = SdkModule.initializeAll(new Runnable()
      {
        @Override
        public void run()
        {
          // The common module goes first, because the startup manager is built through
          // Environment, which needs the context the common module stores.
          CommonModules.SDK.initialize(appContext, InLocoOptions.getInstance(appContext));
          Environment.getStartupManager().start();
        }
      });
    }
    catch (Throwable t)
    {
      DevLogger.w("SDK initialization failed", t);
      ready = false;
    }

    if (ready)
    {
      // The callback runs outside the try, so a throw from the callback itself reaches the caller
      // instead of becoming a failure report.
      callback.onInitialized();
    }
    else
    {
      callback.onInitializationFailed();
    }
  }
}
