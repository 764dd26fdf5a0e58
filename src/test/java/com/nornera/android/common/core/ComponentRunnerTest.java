/*
 * Runs ComponentRunner twice with one callback: first while the test SDK's module throws on
 * initialization, then while it does not. The callback is expected to report exactly one failure
 * followed by one success. The SDK reaches the test only through service discovery, so the switch
 * between the two runs has to be a static flag.
 */
package com.nornera.android.common.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentRunnerTest
{
  /**
   * While set, the SDK of this test fails to initialize.
   */
  private static volatile boolean failing;

  @Test
  public void callsBackOnceInitializedAndReportsAFailedInitialization()
  {
    final List<String> callbacks = new ArrayList<>();
    InitializationCallback callback = new InitializationCallback()
    {
      @Override
      public void onInitialized()
      {
        callbacks.add("initialized");
      }

      @Override
      public void onInitializationFailed()
      {
        callbacks.add("failed");
      }
    };
    Context context = RuntimeEnvironment.getApplication();

    // The flag is reset right after the first run, so the second run initializes nothing that
    // throws. The assertion below relies on both callbacks having arrived, in call order, by the
    // time the second run returns.
    failing = true;
    ComponentRunner.run(context, callback);
    failing = false;
    ComponentRunner.run(context, callback);

    assertEquals(Arrays.asList("failed", "initialized"), callbacks);
  }

  /**
   * The SDK of this test, found like any other through META-INF/services. While the test asks it
   * to fail, each start initializes a module that throws.
   */
  public static class TestSdkDescriptor implements SdkDescriptor
  {
    @Override
    public String getName()
    {
      return "test";
    }

    @Override
    public String getDescription()
    {
      return "SDK of ComponentRunnerTest";
    }

    @Override
    public SdkInitializer getInitializer()
    {
      return new SdkInitializer()
      {
        @Override
        public void initialize(Context context, InLocoOptions options)
        {
          if (failing)
          {
            // The failure is raised inside an SdkModule's onInitialize rather than thrown by this
            // initializer directly, so it goes through the module's own initialize.
            new SdkModule("Test - Failing")
            {
              @Override
              protected void onInitialize(Context context, InLocoOptions options)
              {
                throw new IllegalStateException("initialization failed");
              }
            }.initialize(context, options);
          }
        }

        @Override
        public List<SdkFeatures.Feature> getRequiredFeatures()
        {
          // An empty list, so the test SDK asks for no features.
          return Collections.emptyList();
        }
      };
    }
  }
}
