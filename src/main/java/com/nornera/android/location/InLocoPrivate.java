/*
 * Offers two static helpers: one asks the location controller for a fresh localization tagged
 * "ads", and the other turns a place name into an Address through GeoUtils for the given locale.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.GeoUtils;

import java.util.Locale;

public class InLocoPrivate
{
  private static String TAG = LogTags.forClass(InLocoPrivate.class);

  public static void requestLocalizationRefresh(Context context)
  {
    // Skips the request when BackgroundConfigStore reports itself disabled; this is the same store
    // that InLocoVisits.setEnabled writes to.
    if (BackgroundConfigStore.getInstance(context).isEnabled())
    {
      ComponentAccessor.getLocationController().requestLocalization("ads");
    }
  }

  @Nullable
  public static Address requestGeocodingAddress(Context context, @NonNull Locale locale, @NonNull String locationName)
  {
    return GeoUtils.geocode(context, locale, locationName);
  }
}
