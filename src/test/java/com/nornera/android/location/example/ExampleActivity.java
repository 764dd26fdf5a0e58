/*
 * Walks through the public SDK calls in the order an app makes them. It starts the SDK with
 * consent required, gives consent and turns tracking on, then tracks an app_opened event. After
 * that it registers a check-in at the City Library and asks for a localization refresh. Each
 * step's state is printed to Logcat and to standard output.
 */
package com.nornera.android.location.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoCheckIn;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;

import java.util.HashMap;
import java.util.Map;

/**
 * The first screen of an app that uses the location SDK, as its developer writes it. The app asks
 * for the user's consent before any data is collected; this one takes it as given. The server the
 * SDK reports to is the meta-data com.nornera.android.location.SERVER_URL of the app's manifest.
 */
public class ExampleActivity extends Activity
{
  private static final String TAG = "ExampleActivity";
  private static final String APP_ID = "example-app-id";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // getInstance returns the app's options object, which the settings below fill in before init.
    InLocoOptions options = InLocoOptions.getInstance(this);
    options.setLocationKey(APP_ID);
    options.setLogEnabled(true);
    options.setRequiresUserPrivacyConsent(true);
    InLoco.init(this, options);
    // Printed before consent is given, so it shows the SDK still waiting.
    print("waiting for consent: " + InLoco.isWaitingUserPrivacyConsent(this));

    InLoco.givePrivacyConsent(this, true);
    InLoco.setLocationTrackingEnabled(this, true);
    print("consent given: " + InLoco.hasGivenPrivacyConsent(this) + ", location tracking: "
        + InLoco.isLocationTrackingEnabled(this));

    Map<String, String> details = new HashMap<>();
    details.put("screen", "home");
    // The details map goes with the event as its attributes.
    InLoco.trackEvent(this, "app_opened", details);
    print("event app_opened tracked");

    InLoco.registerCheckIn(this, new InLocoCheckIn.Builder().placeName("City Library").placeId("place-3").build());
    print("check-in at City Library registered");

    InLocoPrivate.requestLocalizationRefresh(this);
    print("localization refresh asked");
  }

  private static void print(String message)
  {
    Log.i(TAG, message);
    // Also written to standard output, because under Robolectric Logcat is not normally shown in
    // the test output.
    System.out.println(TAG + ": " + message);
  }
}
