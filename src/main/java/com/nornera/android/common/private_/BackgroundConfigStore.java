/*
 * Wraps a named preference storage and the app's stored options behind one instance per process.
 * isEnabled combines three checks: the override and country flags are written here, while the
 * tracking state comes from InLocoOptions.
 */
package com.nornera.android.common.private_;

import android.content.Context;

import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.location.InLocoOptions;

/**
 * What decides whether the SDK works in the background, kept across processes: the app's own
 * switch for visits, whether the device is in an allowed country, and the app's options.
 */
public class BackgroundConfigStore
{
  /**
   * Used both as the storage name and as the prefix of each key.
   */
  private static final String PREFS_NAME = BackgroundConfigStore.class.getName();
  private static final String PREFS_ENABLED = PREFS_NAME + "#ENABLED";
  private static final String PREFS_IN_ALLOWED_COUNTRY = PREFS_NAME + "#IN_ALLOWED_COUNTRY";

  private static BackgroundConfigStore instance;

  private final Context context;

  private BackgroundConfigStore(Context context)
  {
    // Only the application context is kept, so the single instance does not keep an activity
    // alive.
    this.context = context.getApplicationContext();
  }

  public static synchronized BackgroundConfigStore getInstance(Context context)
  {
    if (instance == null)
    {
      // Later calls ignore their context argument and return the first instance.
      instance = new BackgroundConfigStore(context);
    }
    return instance;
  }

  /**
   * @return false when the app's options keep tracking off (consent included), the app turned
   * visits off or the device is outside the allowed countries.
   */
  public boolean isEnabled()
  {
    Boolean enabled = getVisitsEnabledOverride();
    // Example: tracking on, override never set and country flag never set give true; setting the
    // override to false gives false whatever the options say.
    return getConfig().isLocationTrackingEnabled() && (enabled == null || enabled) && isInAllowedCountry();
  }

  /**
   * Stores the app's switch for visits, which overrides the default of its options.
   */
  public void setEnabled(boolean enabled)
  {
    getStorage().put(PREFS_ENABLED, enabled).commit();
  }

  /**
   * Takes the app's options: their tracking state, consent included, becomes the stored switch for
   * visits, as it does at run time.
   */
  public void setConfig(InLocoOptions options)
  {
    // After this the override is always present, so getVisitsEnabledOverride no longer returns
    // null.
    setEnabled(options.isLocationTrackingEnabled());
  }

  /**
   * @return the switch set through setEnabled, or null when the app never set it.
   */
  public Boolean getVisitsEnabledOverride()
  {
    PreferencesHelper.Storage storage = getStorage();
    // The default true is never used, since the key is known to exist when it is read.
    return storage.contains(PREFS_ENABLED) ? storage.get(PREFS_ENABLED, true) : null;
  }

  public void setInAllowedCountry(boolean inAllowedCountry)
  {
    getStorage().put(PREFS_IN_ALLOWED_COUNTRY, inAllowedCountry).commit();
  }

  /**
   * True until a country check said otherwise.
   */
  boolean isInAllowedCountry()
  {
    return getStorage().get(PREFS_IN_ALLOWED_COUNTRY, true);
  }

  /**
   * @return the options the app set, as stored.
   */
  public InLocoOptions getConfig()
  {
    return InLocoOptions.getInstance(context);
  }

  private PreferencesHelper.Storage getStorage()
  {
    return PreferencesHelper.getInstance(context).getStorage(PREFS_NAME);
  }
}
