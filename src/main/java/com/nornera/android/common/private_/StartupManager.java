/*
 * On start, reads the app's InLocoOptions and passes them with the application context to each
 * found SDK's initializer, in the order the ServiceLoader yields them. The descriptor list is
 * looked up once per manager, under the instance lock, and reused on later starts.
 */
package com.nornera.android.common.private_;

import android.content.Context;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Starts every SDK of the app with the options the app stored. The SDKs are found through the
 * {@link SdkDescriptor} each one names in a META-INF/services/com.nornera.android.common.core.SdkDescriptor
 * file. Starting an SDK that already runs does nothing.
 */
public class StartupManager
{
  private final Context context;
  /**
   * Null until the first start, then fixed, so descriptors that appear later in the process are
   * not seen by this manager.
   */
  private List<SdkDescriptor> descriptors;

  StartupManager(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public void start()
  {
    InLocoOptions options = InLocoOptions.getInstance(context);
    for (SdkDescriptor descriptor : getDescriptors())
    {
      // An initializer that throws ends the loop, so the SDKs after it are not started on that
      // call.
      descriptor.getInitializer().initialize(context, options);
    }
  }

  private synchronized List<SdkDescriptor> getDescriptors()
  {
    if (descriptors == null)
    {
      List<SdkDescriptor> found = new ArrayList<>();
      Iterator<SdkDescriptor> iterator =
          ServiceLoader.load(SdkDescriptor.class, SdkDescriptor.class.getClassLoader()).iterator();
      while (iterator.hasNext())
      {
        // A descriptor that cannot be loaded leaves its SDK out; the others still start.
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
