/*
 * Builds small chains of SdkModules whose onInitialize only records the module's name, then
 * initializes the last module of a chain. The recorded order and the modules' state show that
 * dependencies run first and that one failure stops everything built on it. JUnit makes a new
 * instance for each test, so steps starts empty every time.
 */
package com.nornera.android.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkModuleTest
{
  private final List<String> steps = new ArrayList<>();

  @Test
  public void aModuleInitializesAfterItsDependencies()
  {
    SdkModule main = module("main", false);
    SdkModule sdk = module("sdk", false, main);

    initialize(sdk);

    assertEquals(Arrays.asList("main", "sdk"), steps);
    assertTrue(main.isReady());
    assertTrue(sdk.isReady());
  }

  @Test
  public void anErrorDisablesTheModuleAndItsDependents()
  {
    SdkModule main = module("main", true);
    SdkModule location = module("location", false, main);
    SdkModule sdk = module("sdk", false, location);

    initialize(sdk);

    // Only main ran: location and sdk never reached onInitialize once main threw, and initialize
    // still returned without throwing.
    assertEquals(Arrays.asList("main"), steps);
    assertFalse(main.isEnabled());
    assertFalse(location.isEnabled());
    assertFalse(sdk.isReady());
  }

  private SdkModule module(final String name, final boolean failing, SdkModule... dependencies)
  {
    return new SdkModule(name, dependencies)
    {
      @Override
      protected void onInitialize(Context context, InLocoOptions options)
      {
        steps.add(name);
        if (failing)
        {
          // The exception is thrown after the name is recorded, so a failing module still shows up
          // in steps.
          throw new IllegalStateException(name + " failed");
        }
      }
    };
  }

  private static void initialize(SdkModule module)
  {
    Context context = RuntimeEnvironment.getApplication();
    module.initialize(context, InLocoOptions.getInstance(context));
  }
}
