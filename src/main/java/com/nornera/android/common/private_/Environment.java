/*
 * Holds the SDK's shared services as static fields, each built on first use by a getter
 * synchronized on the class, so concurrent first calls still get one instance. Getters that need
 * the context go through getContext, which fails until initialize has stored the application
 * context; the event stream and the clock need none. Every service wired to the event stream
 * receives the same shared instance.
 */
package com.nornera.android.common.private_;

import android.content.Context;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.RequestInterceptor;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.private_.ThreadProvider;

/**
 * The services the SDKs share, one of each per process, made on first use. All but the event
 * stream need the application context, which {@link #initialize} keeps.
 */
public final class Environment
{
  private static EventBus eventStream;
  private static SdkErrorReporter errorReporter;
  private static ConsentManager consentManager;
  private static StandbyStateProvider standbyStateProvider;
  private static AppStateProvider appStateProvider;
  private static UserParams userParams;
  private static IrregularDeviceChecker irregularDeviceChecker;
  private static StorageProvider storageProvider;
  private static PackageInfoProvider packageInfoProvider;
  private static Clock timeProvider;
  private static StartupManager startupManager;

  private Environment()
  {
  }

  /**
   * Keeps the application context and starts tracking the app state, which must see the
   * activities from the start.
   */
  public static void initialize(Context context)
  {
    // Must come first, because the next call reads the context back through getContext.
    AppContextHolder.initialize(context);
    // Building the provider registers its lifecycle callbacks, so activity starts are counted from
    // this point on.
    getAppStateProvider();
  }

  /**
   * The bus every module publishes on and listens to.
   */
  public static synchronized EventBus getEventStream()
  {
    if (eventStream == null)
    {
      eventStream = new EventBus();
    }
    return eventStream;
  }

  public static synchronized SdkErrorReporter getErrorReporter()
  {
    if (errorReporter == null)
    {
      // Nested getters run under the same class lock, which a Java monitor lets the thread already
      // holding it take again.
      errorReporter = new SdkErrorReporter(getEventStream());
    }
    return errorReporter;
  }

  public static synchronized ConsentManager getConsentManager()
  {
    if (consentManager == null)
    {
      // The constructor also reads BackgroundConfigStore and subscribes to SettingsEvent, so the
      // first call has side effects on the bus.
      consentManager = new ConsentManager(getContext(), getEventStream());
    }
    return consentManager;
  }

  public static synchronized StandbyStateProvider getStandbyStateProvider()
  {
    if (standbyStateProvider == null)
    {
      standbyStateProvider = new StandbyStateProvider(getContext());
    }
    return standbyStateProvider;
  }

  /**
   * Also called from initialize, so after that it returns the provider that is already registered.
   */
  public static synchronized AppStateProvider getAppStateProvider()
  {
    if (appStateProvider == null)
    {
      appStateProvider = new AppStateProvider(getContext(), getEventStream());
    }
    return appStateProvider;
  }

  public static synchronized UserParams getUserParamsProvider()
  {
    if (userParams == null)
    {
      userParams = new UserParams(getContext());
    }
    return userParams;
  }

  public static synchronized IrregularDeviceChecker getIrregularDeviceChecker()
  {
    if (irregularDeviceChecker == null)
    {
      irregularDeviceChecker = new IrregularDeviceChecker(getContext());
    }
    return irregularDeviceChecker;
  }

  public static synchronized StorageProvider getStorageProvider()
  {
    if (storageProvider == null)
    {
      storageProvider = new StorageProvider(getContext());
    }
    return storageProvider;
  }

  public static synchronized PackageInfoProvider getPackageInfoProvider()
  {
    if (packageInfoProvider == null)
    {
      packageInfoProvider = new PackageInfoProvider(getContext());
    }
    return packageInfoProvider;
  }

  public static synchronized StartupManager getStartupManager()
  {
    if (startupManager == null)
    {
      // Created on demand; ComponentRunner reaches it only after the common module has stored the
      // context.
      startupManager = new StartupManager(getContext());
    }
    return startupManager;
  }

  public static synchronized Clock getTimeProvider()
  {
    if (timeProvider == null)
    {
      timeProvider = new Clock();
    }
    return timeProvider;
  }

  /**
   * The interceptor the requests are shown to before they are sent. It is optional and this build
   * installs none, so requests go out unchanged.
   */
  public static RequestInterceptor getRequestInterceptor()
  {
    return null;
  }

  /**
   * Runs blocking work, such as requests to the server, off the SDK's own threads.
   */
  public static TaskExecutor getExecutor()
  {
    // Not cached here; every call asks ThreadProvider again.
    return ThreadProvider.getBackground();
  }

  private static Context getContext()
  {
    Context context = AppContextHolder.getContext();
    if (context == null)
    {
      // Throwing keeps a service from being built with a null context and cached for the rest of
      // the process.
      throw new IllegalStateException("The SDK environment is used before initialization");
    }
    return context;
  }
}
