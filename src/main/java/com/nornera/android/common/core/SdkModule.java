/*
 * Runs each module's setup at most once per process under one class-wide lock, going into the
 * common module and the declared dependencies before the module's own hooks. A per-thread list,
 * set only by initializeAll, collects every module whose initialize is entered, so a caller learns
 * the readiness of everything its startup touched. The started flag stops repeated or cyclic
 * entry, initialized marks that onInitialize returned, and disabled is the only state onError
 * changes.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A named part of an SDK that is initialized once, after the modules it depends on. The common
 * module comes before every other one.
 * <p>
 * Initializing runs onInitializeStarted, the dependencies' initialization, onInitialize,
 * onInitializeEnded, onStart and onCompleted, in that order. A throw on the way goes to onError,
 * which disables the module. A module is enabled while neither it nor any of its dependencies was
 * disabled, so disabling a module disables every module that depends on it. It is ready once
 * initialized and while enabled.
 */
public abstract class SdkModule
{
  /**
   * The modules asked to initialize during a {@link #initializeAll} on this thread.
   */
  private static final ThreadLocal<List<SdkModule>> REQUESTED = new ThreadLocal<>();

  private final String name;
  /**
   * Checked in order; the common module is not listed here, so isEnabled never looks at it, and
   * its state is checked only while initializing.
   */
  private final SdkModule[] dependencies;
  /**
   * Set before the hooks run, so a dependency cycle returns at the inner call instead of recursing
   * without end.
   */
  private volatile boolean started;
  /**
   * True only after onInitialize returned, and it stays true when a later hook throws, so isReady
   * then depends on disabled.
   */
  private volatile boolean initialized;
  private volatile boolean disabled;

  protected SdkModule(String name, SdkModule... dependencies)
  {
    this.name = name;
    this.dependencies = dependencies;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Runs once per process; later calls return at once. The timing hooks enclose the dependencies'
   * initialization. When a dependency is not initialized and enabled after its own
   * initialization, this module stays uninitialized. Initializations of all modules run one at a
   * time, so no caller sees a module half way.
   */
  protected void initialize(Context context, InLocoOptions options)
  {
    synchronized (SdkModule.class)
    {
      List<SdkModule> requested = REQUESTED.get();
      if (requested != null)
      {
        // Recorded even when the module already ran; the common module may be recorded many times,
        // which areReady tolerates.
        requested.add(this);
      }

      if (started)
      {
        return;
      }

      started = true;

      try
      {
        onInitializeStarted();

        if (this != CommonModules.SDK)
        {
          CommonModules.SDK.initialize(context, options);
        }

        for (SdkModule dependency : dependencies)
        {
          dependency.initialize(context, options);
        }

        if ((this != CommonModules.SDK && !CommonModules.SDK.isReady()) || !areInitialized(dependencies))
        {
          // Left to a later call, which may find the dependencies ready.
          started = false;
          return;
        }

        onInitialize(context, options);
        // Set before onStart, so a dependent module initialized from inside onStart already finds
        // this one initialized.
        initialized = true;
        onInitializeEnded();
        onStart(context, options);
        onCompleted();
      }
      catch (Throwable t)
      {
        // started stays true here, so later calls return at once and the module stays disabled
        // instead of retrying.
        onError(t);
      }
    }
  }

  public boolean isReady()
  {
    return initialized && isEnabled();
  }

  public boolean isEnabled()
  {
    // Walking the dependencies means a disable anywhere below is seen here without being pushed
    // upward.
    if (disabled)
    {
      return false;
    }

    for (SdkModule dependency : dependencies)
    {
      if (!dependency.isEnabled())
      {
        return false;
      }
    }

    return true;
  }

  public void disable()
  {
    disabled = true;
  }

  protected void onInitializeStarted()
  {
  }

  protected void onInitialize(Context context, InLocoOptions options)
  {
  }

  protected void onInitializeEnded()
  {
  }

  protected void onStart(Context context, InLocoOptions options)
  {
  }

  protected void onCompleted()
  {
  }

  /**
   * Disables this module, and with it every module that depends on it.
   */
  protected void onError(Throwable t)
  {
    DevLogger.w(name + " failed and is disabled", t);
    disable();
  }

  /**
   * Runs the initialization on this thread and tells whether every module it asked to initialize
   * is ready, whether it ran now or before.
   */
  static boolean initializeAll(Runnable initialization)
  {
    List<SdkModule> requested = new ArrayList<>();
    // Set before the runnable and removed in finally, so a throw cannot leave a stale list that
    // would record the modules of a later, unrelated call.
    REQUESTED.set(requested);
    try
    {
      initialization.run();
    }
    finally
    {
      REQUESTED.remove();
    }
    // An empty list gives true, so a startup that asks for no module reports ready.
    return areReady(requested.toArray(new SdkModule[0]));
  }

  /**
   * Whether each module ran its own initialization and is enabled. This does not ask isReady, which
   * a module may tie to a module that comes later, such as the last one of its SDK.
   */
  private static boolean areInitialized(SdkModule[] modules)
  {
    for (SdkModule module : modules)
    {
      if (!module.initialized || !module.isEnabled())
      {
        return false;
      }
    }

    return true;
  }

  private static boolean areReady(SdkModule[] modules)
  {
    for (SdkModule module : modules)
    {
      if (!module.isReady())
      {
        return false;
      }
    }

    return true;
  }
}
