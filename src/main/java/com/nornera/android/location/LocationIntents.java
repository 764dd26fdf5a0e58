package com.nornera.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitResult;

import java.util.Set;

/**
 * Builds the broadcast PendingIntents that target LocationReceiver and gives captions for the
 * actions the SDK handles. The action strings here must match the ones LocationEventHandler
 * switches on, or the intents are ignored there.
 */
public class LocationIntents
{

  private static final String tag = LogTags.forClass(LocationIntents.class);

  /**
   * Does nothing.
   *
   * @param context An Android context
   * @param event   A visit event.
   * @param result  A visit result.
   */
  public static void onVisitsEvent(Context context, VisitEvent event, VisitResult result)
  {

  }

  /**
   * Does nothing.
   *
   * @param context An Android context.
   * @param events  A set of visit events.
   * @param result  A set of visit results.
   */
  public static void onVisitsBatch(Context context, Set<VisitEvent> events, Set<VisitResult> result)
  {

  }

  //- HELPERS ----------------------------------------------------------------------------------------------------------

  /**
   * Provides a human legible caption for the available intents in the SDK.
   *
   * @param action The intent action.
   * @return A caption for the available action, "[Unrecognized]" if not found.
   */
  public static String describeAction(String action)
  {
    // action must not be null, because a switch on a null String throws NullPointerException. Any
    // other unknown value yields "[Unrecognized]".
    switch(action)
    {
      case Intent.ACTION_BOOT_COMPLETED:
        return "[BOOT COMPLETED]";
      case Intent.ACTION_AIRPLANE_MODE_CHANGED:
        return "[AIRPLANE MODE CHANGED]";
      case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
        return "[Google Geofence Transition]";
      case "com.nornera.android.R5QZEM0C1IBORY9IJJVG":
        return "[Activity Recognition]";
      case "com.nornera.android.NMBCO7ZCAZ8N7NFA0B9D":
        return "[Activity Transition]";
      case "com.nornera.android.5RN8XU5GXB0Z0JTAMPL6":
        return "[GPS Scan]";
      case "com.nornera.android.1GVJUGFYNW7C06YPZEXT":
        return "[VisitsClient Network Available]";
      case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
        return "[VisitsPredictor]";
      case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
        return "[VisitsPredictor Recovery]";
      case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
        return "[Location Recovery]";
      default:
        return "[Unrecognized]";
    }
  }

  /**
   * Creates a PendingIntent that delivers geofence transitions to the LocationReceiver.
   *
   * @param context An Android context.
   * @return A PendingIntent to be registered for transitions events.
   */
  public static PendingIntent createGeofenceIntent(Context context)
  {
    // The explicit component means only LocationReceiver gets this broadcast.
    final Intent intent = new Intent(context, LocationReceiver.class);
    intent.setAction("com.nornera.android.OA2HSMW8HPZXK5Q6RNIW");
    // Each factory uses its own request code (0, 10, 13) and its own action. Calling it again
    // returns the matching PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras. A changed
    // code would create a separate PendingIntent, leaving earlier registrations on the old one.
    // Play services fills the transition into the intent, so from Android 12 on it must be mutable.
    return PendingIntent.getBroadcast(context, 0, intent, getMutableFlags());
  }

  /**
   * Creates a PendingIntent that delivers activity recognition results to the LocationReceiver.
   *
   * @param context An Android context.
   * @return A PendingIntent for activity recognition.
   */
  public static PendingIntent createActivityRecognitionIntent(Context context)
  {
    final Intent intent = new Intent(context, LocationReceiver.class);
    intent.setAction("com.nornera.android.R5QZEM0C1IBORY9IJJVG");
    // Request code 10 keeps this intent apart from the geofence and transition intents.
    // Play services fills the result into the intent, so from Android 12 on it must be mutable.
    return PendingIntent.getBroadcast(context, 10, intent, getMutableFlags());
  }

  /**
   * Creates a PendingIntent that delivers activity transitions to the LocationReceiver.
   *
   * @param context An Android context.
   * @return A PendingIntent for activity transition.
   */
  public static PendingIntent createActivityTransitionIntent(Context context)
  {
    final Intent intent = new Intent(context, LocationReceiver.class);
    intent.setAction("com.nornera.android.NMBCO7ZCAZ8N7NFA0B9D");
    // Request code 13 must stay different from 0 and 10 used above.
    return PendingIntent.getBroadcast(context, 13, intent, getMutableFlags());
  }

  /**
   * Creates a PendingIntent that delivers the fix of a single GPS scan to the LocationReceiver.
   *
   * @param context An Android context.
   * @return A PendingIntent for a single location update.
   */
  public static PendingIntent createGpsScanIntent(Context context)
  {
    final Intent intent = new Intent(context, LocationReceiver.class);
    intent.setAction("com.nornera.android.5RN8XU5GXB0Z0JTAMPL6");
    // The platform fills the location into the intent, so from Android 12 on it must be mutable.
    return PendingIntent.getBroadcast(context, 14, intent, getMutableFlags());
  }

  /**
   * FLAG_UPDATE_CURRENT, with FLAG_MUTABLE from Android 12 on, for an intent the sender fills in.
   */
  private static int getMutableFlags()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
  }

}
