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
public class InLocoConsentTest
{
  @Test
  public void trackingIsRefusedWithoutConsentAndStopsWhenItIsRevoked()
  {
    Application application = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.getInstance(application);
    options.setLocationKey("app-id");
    options.setRequiresUserPrivacyConsent(true);
    InLoco.init(application, options);

    InLoco.setLocationTrackingEnabled(application, false);
    InLoco.setLocationTrackingEnabled(application, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(InLoco.isWaitingUserPrivacyConsent(application));
    assertFalse(ComponentAccessor.getVisitsConfig().isLocallyEnabled());

    // Enabling was refused, so consent alone does not turn tracking on.
    InLoco.givePrivacyConsent(application, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(InLoco.isLocationTrackingEnabled(application));
    assertFalse(ComponentAccessor.getVisitsConfig().isLocallyEnabled());

    InLoco.setLocationTrackingEnabled(application, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ComponentAccessor.getVisitsConfig().isLocallyEnabled());

    InLoco.givePrivacyConsent(application, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ComponentAccessor.getVisitsConfig().isLocallyEnabled());
  }
}
