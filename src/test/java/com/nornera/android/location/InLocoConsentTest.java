/*
 * Follows tracking through the consent flow when the options require privacy consent. Enabling
 * before consent leaves the SDK waiting and visits off, and consent alone does not turn on what
 * was refused. A new enable after consent turns visits on. Revoking consent turns them off again
 * even after the app's own visits switch was set. Last, a fresh DefaultLocationComponents, built
 * from stored settings as a new process would be, must report visits disabled.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.core.private_.CoreFeatures;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.DefaultLocationComponents;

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
    // Idles the main looper so the posted toggle work finishes before the checks read its results.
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

    // The app's own visits switch, stored, does not outlive the revoke.
    InLocoVisits.setEnabled(application, true);
    InLoco.givePrivacyConsent(application, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ComponentAccessor.getVisitsConfig().isLocallyEnabled());

    // The next process builds its components from what is stored, and starts no session.
    assertFalse(new DefaultLocationComponents(application, options,
        new CoreFeatures.Builder().withContext(application).build()).getVisitsConfig().isEnabled());
  }
}
