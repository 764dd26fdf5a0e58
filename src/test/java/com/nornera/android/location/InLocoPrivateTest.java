/*
 * Checks two InLocoPrivate entry points. A localization refresh must reach the bus as a
 * LocalizationRequestEvent only while background visits are enabled and, when consent is required,
 * consent has been given. A semaphore counts each such event, and a timed tryAcquire checks
 * whether one came. Geocoding goes through Android's Geocoder, replaced here by LibraryGeocoder,
 * which answers any name with one fixed address.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.location.internal.LocalizationRequestEvent;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InLocoPrivateTest.LibraryGeocoder.class)
public class InLocoPrivateTest
{
  @Test
  public void localizationRefreshReachesTheControllerOnlyWhileVisitsAreEnabledWithConsent() throws Exception
  {
    Application context = RuntimeEnvironment.getApplication();
    ShadowSystemClock.advanceBy(Duration.ofHours(2));
    final Semaphore localizations = new Semaphore(0);
    // Subscribed before init, so the SDK's own first localization is counted and used up before
    // the refresh checks begin.
    Environment.getEventStream().subscribe(LocalizationRequestEvent.class, new Listener<LocalizationRequestEvent>()
    {
      @Override
      public void onEvent(LocalizationRequestEvent event)
      {
        localizations.release();
      }
    });
    InLocoOptions options = InLocoOptions.newInstance(context);
    options.setLocationKey("app-id");
    InLoco.init(context, options);
    // The SDK's own first localization.
    assertTrue(localizations.tryAcquire(5, TimeUnit.SECONDS));

    ShadowSystemClock.advanceBy(Duration.ofHours(2));
    BackgroundConfigStore.getInstance(context).setEnabled(false);
    InLocoPrivate.requestLocalizationRefresh(context);
    // A one-second wait that must time out, since no event may come while visits are disabled.
    assertFalse(localizations.tryAcquire(1, TimeUnit.SECONDS));

    // Back on, but consent is required and not given: still nothing; given, it localizes.
    BackgroundConfigStore.getInstance(context).setEnabled(true);
    options.setRequiresUserPrivacyConsent(true);
    InLocoPrivate.requestLocalizationRefresh(context);
    assertFalse(localizations.tryAcquire(1, TimeUnit.SECONDS));

    options.givePrivacyConsent(true);
    InLocoPrivate.requestLocalizationRefresh(context);
    // Now visits are enabled and consent is given, so one event must arrive within five seconds.
    assertTrue(localizations.tryAcquire(5, TimeUnit.SECONDS));
  }

  @Test
  public void geocodingAddressComesFromTheGeocoder()
  {
    // The address returned is the one LibraryGeocoder built for this name, so its feature name and
    // latitude of 40.75 show the call went through the geocoder.
    Address address = InLocoPrivate.requestGeocodingAddress(RuntimeEnvironment.getApplication(), Locale.US, "Main Library");

    assertEquals("Main Library", address.getFeatureName());
    assertEquals(40.75, address.getLatitude(), 0);
  }

  /**
   * Android's Geocoder as it answers for a known place.
   */
  @Implements(Geocoder.class)
  public static class LibraryGeocoder
  {
    /**
     * Replaces Geocoder.getFromLocationName under Robolectric. It ignores maxResults and always
     * returns exactly one address, at 40.75, -73.98, named after the query.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults)
    {
      Address address = new Address(Locale.US);
      address.setFeatureName(locationName);
      address.setLatitude(40.75);
      address.setLongitude(-73.98);
      return Collections.singletonList(address);
    }
  }
}
