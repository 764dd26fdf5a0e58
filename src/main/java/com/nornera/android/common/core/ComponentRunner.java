package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Runs work that needs the SDK initialized, wherever the process was started from: a receiver or
 * a job may come before the app initialized the SDK in this process. The SDKs found through their
 * {@link SdkDescriptor} are initialized with the options the app stored, then the callback learns
 * whether every module is ready.
 */
public final class ComponentRunner
{
  private static List<SdkDescriptor> descriptors;

  private ComponentRunner()
  {
  }

  /**
   * Initializing is a no-op for modules that already ran, so the callback comes at once when the
   * SDK is up. It is called on the caller's thread.
   */
  public static void run(Context context, RunnableCallback callback)
  {
    boolean ready;
    try
    {
      Context appContext = context.getApplicationContext();
      InLocoOptions options = InLocoOptions.getInstance(appContext);
      CommonModules.SDK.initialize(appContext, options);
      for (SdkDescriptor descriptor : getDescriptors())
      {
        descriptor.getInitializer().initialize(appContext, options);
      }
      ready = SdkModule.areAllReady();
    }
    catch (Throwable t)
    {
      DevLogger.w("SDK initialization failed", t);
      ready = false;
    }

    if (ready)
    {
      callback.onInitialized();
    }
    else
    {
      callback.onInitializationFailed();
    }
  }

  private static synchronized List<SdkDescriptor> getDescriptors()
  {
    if (descriptors == null)
    {
      List<SdkDescriptor> found = new ArrayList<>();
      Iterator<SdkDescriptor> iterator =
          ServiceLoader.load(SdkDescriptor.class, SdkDescriptor.class.getClassLoader()).iterator();
      while (iterator.hasNext())
      {
        // A descriptor that cannot be loaded leaves its SDK out; the others still run.
        try
        {
          found.add(iterator.next());
        }
        catch (ServiceConfigurationError e)
        {
          DevLogger.e("SDK descriptor not loaded: " + e.getMessage());
        }
      }
      descriptors = found;
    }
    return descriptors;
  }
}
