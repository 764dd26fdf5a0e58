/*
 * Combines consent, read from InLocoOptions on every call, with country rules held in memory. The
 * allowed-country flag starts from BackgroundConfigStore. The country list is replaced whenever a
 * SettingsEvent arrives, through the subscription made in the constructor.
 */
package com.nornera.android.common.private_;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The privacy state of the SDK: the user's consent, as the app stored it in its options, and the
 * countries where the SDK may work. The SDK is allowed to collect data while the consent is given
 * (or not required) and the device is in an allowed country.
 * <p>
 * Every country is allowed until the server settings name the allowed ones in the "privacy"
 * section: {"allowed_countries": ["BR", ...]}.
 */
public class ConsentManager
{
  private final Context context;
  /**
   * Starts as every ISO 3166 code the platform knows, and is swapped for a new set, never changed
   * in place, so a reader never sees a half-filled set.
   */
  private volatile Collection<String> allowedCountries = new HashSet<>(Arrays.asList(Locale.getISOCountries()));
  /**
   * Read once from the store; setInAllowedCountry changes only this copy, not the stored value.
   */
  private volatile boolean inAllowedCountry;

  ConsentManager(Context context, EventBus eventStream)
  {
    this.context = context.getApplicationContext();
    this.inAllowedCountry = BackgroundConfigStore.getInstance(context).isInAllowedCountry();
    eventStream.subscribe(SettingsEvent.class, new Listener<SettingsEvent>()
    {
      @Override
      public void onEvent(SettingsEvent event)
      {
        readAllowedCountries(event.getSettings());
      }
    });
  }

  public boolean isAllowed()
  {
    return hasPrivacyConsent() && inAllowedCountry;
  }

  public boolean hasPrivacyConsent()
  {
    return getOptions().hasGivenPrivacyConsent();
  }

  public String getPrivacyConsentInfo()
  {
    InLocoOptions options = getOptions();
    // Checked in order: not required wins over waiting, and waiting wins over the given or refused
    // answer.
    if (!options.isUserPrivacyConsentRequired())
    {
      return "not_required";
    }
    if (options.isWaitingUserPrivacyConsent())
    {
      return "waiting";
    }
    return options.hasGivenPrivacyConsent() ? "given" : "refused";
  }

  public UserConsent getUserConsent()
  {
    Set<Consent> consents = new HashSet<>();
    if (hasPrivacyConsent())
    {
      // Without privacy consent the returned set is empty.
      consents.add(new Consent(Consent.PRIVACY));
    }
    return new UserConsent(consents);
  }

  public Collection<String> getAllowedCountries()
  {
    return allowedCountries;
  }

  public void setInAllowedCountry(boolean inAllowedCountry)
  {
    this.inAllowedCountry = inAllowedCountry;
  }

  private void readAllowedCountries(SettingsSource settings)
  {
    JSONObject privacy = settings.getSection("privacy");
    JSONArray countries = privacy != null ? privacy.optJSONArray("allowed_countries") : null;
    // Without the section or the array the old list stays; an empty array leaves no country in the
    // list.
    if (countries != null)
    {
      Set<String> allowed = new HashSet<>();
      for (int i = 0; i < countries.length(); i++)
      {
        allowed.add(countries.optString(i));
      }
      allowedCountries = allowed;
    }
  }

  private InLocoOptions getOptions()
  {
    return InLocoOptions.getInstance(context);
  }
}
