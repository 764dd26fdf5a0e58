/*
 * Checks that InLoco.setLocationTrackingEnabled turns the visits configuration off and back on.
 * The test idles the main looper after each call so the change is applied before it is read.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.location.internal.ComponentAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InLocoTrackingTest
{
  @Test
  public void trackingSwitchReachesTheVisitsToggle()
  {
    Application application = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.getInstance(application);
    options.setLocationKey("app-id");
    InLoco.init(application, options);

    InLoco.setLocationTrackingEnabled(application, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ComponentAccessor.getVisitsConfig().isEnabled());

    InLoco.setLocationTrackingEnabled(application, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ComponentAccessor.getVisitsConfig().isEnabled());
  }
}
