/*
 * Converts between Google Play services activity-recognition types and the SDK's integer activity
 * codes, in both directions. parseActivity and parseTransitions rebuild an Intent from an action
 * and its extras, let the Play services result classes extract their payload, and map each
 * activity type through toSdkActivityType. toActivityTransitions goes the other way: it turns
 * integer (activity, transition) pairs into ActivityTransition requests through
 * normalizeActivityType and toTransitionType. Both parse methods return null when activity
 * recognition is unavailable or the intent holds no result, and no state is kept between calls.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.PlayServicesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityRecognitionMapper
{

    // Parse
    //
    @Nullable
    public DetectedActivity parseActivity(Context context, String action, Bundle extras)
    {
        // Stays null unless recognition is available and the rebuilt intent carries a result, so
        // callers must handle null.
        DetectedActivity activityDetection = null;

        if (PlayServicesUtils.isActivityRecognitionAvailable(context))
        {
            ActivityRecognitionResult result = extractActivityResult(action, extras);

            if (result != null)
            {
                // Only the top-ranked activity is kept; the other candidates in the result are
                // dropped.
                DetectedActivity mostProbableActivity = result.getMostProbableActivity();
                int googleActivityType = mostProbableActivity.getType();

                // toSdkActivityType checks availability again and falls back to 4 if that check
                // fails at this point.
                int sdkActivityType = toSdkActivityType(context, googleActivityType);

                // The returned object reuses the Play services class but holds the SDK code as its
                // type and the original confidence; for example, a RUNNING result at confidence 70
                // becomes type 8 with confidence 70.
                activityDetection = new DetectedActivity(sdkActivityType, mostProbableActivity.getConfidence());
            }
        }

        return activityDetection;
    }

    // Map
    //
    @NonNull
    public List<ActivityTransition> toActivityTransitions(@NonNull Set<IntPair> keys)
    {
        // Gives one transition per key, in the set's iteration order; an empty set gives an empty
        // list, never null.
        List<ActivityTransition> transitions = new ArrayList<>();

        for (IntPair key : keys)
        {
            // Trace: key (7, 0) becomes WALKING with ACTIVITY_TRANSITION_ENTER; key (9, 3) becomes
            // UNKNOWN with ACTIVITY_TRANSITION_EXIT, because 9 is not a listed code and only 0
            // means enter.
            int googleActivityType = normalizeActivityType(key.getFirst());
            int googleTransitionType = toTransitionType(key.getSecond());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(googleActivityType)
                            .setActivityTransition(googleTransitionType)
                            .build());
        }

        return transitions;
    }

    // Transition
    //

    @Nullable
    public ActivityTransitionEvent parseTransitions(Context context, Clock source,
                                                String action, Bundle extras)
    {
        ActivityTransitionEvent transitionEvent = null;

        if (PlayServicesUtils.isActivityRecognitionAvailable(context))
        {
            ActivityTransitionResult result = extractTransitionResult(action, extras);

            if (result != null)
            {
                // If the result has no EXIT event, the previous type stays UNKNOWN, and likewise
                // the current type without an ENTER event.
                int fromActivityType = DetectedActivity.UNKNOWN;
                int toActivityType = DetectedActivity.UNKNOWN;

                List<com.google.android.gms.location.ActivityTransitionEvent> events = result.getTransitionEvents();
                // When several events of the same kind appear, the last one in list order wins, so
                // the pair reflects the final EXIT and the final ENTER.
                for (com.google.android.gms.location.ActivityTransitionEvent event : events)
                {
                    if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    {
                        fromActivityType = toSdkActivityType(context, event.getActivityType());
                    }
                    else if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    {
                        toActivityType = toSdkActivityType(context, event.getActivityType());
                    }
                }

                transitionEvent = new ActivityTransitionEvent.Builder()
                        .withPreviousType(fromActivityType)
                        .withCurrentType(toActivityType)
                        .withTimestamp(source.currentTimeMillis())
                        .build();
            }
        }

        return transitionEvent;
    }

    //region Helpers

    // The SDK activity types share the numeric values of DetectedActivity; 4 is unknown
    private int toSdkActivityType(Context context, int googleActivityType)
    {
        int sdkActivityType;

        // When recognition is unavailable, every input maps to 4, the same code the default branch
        // gives unlisted types.
        if (PlayServicesUtils.isActivityRecognitionAvailable(context))
        {
            switch (googleActivityType)
            {
                case DetectedActivity.IN_VEHICLE:
                    sdkActivityType = 0;
                    break;

                case DetectedActivity.ON_BICYCLE:
                    sdkActivityType = 1;
                    break;

                case DetectedActivity.RUNNING:
                    sdkActivityType = 8;
                    break;

                case DetectedActivity.WALKING:
                    sdkActivityType = 7;
                    break;

                case DetectedActivity.ON_FOOT:
                    sdkActivityType = 2;
                    break;

                case DetectedActivity.STILL:
                    sdkActivityType = 3;
                    break;

                case DetectedActivity.TILTING:
                    sdkActivityType = 5;
                    break;

                // Covers UNKNOWN and any Play services type not listed above.
                default:
                    sdkActivityType = 4;
                    break;
            }
        }
        else
        {
            sdkActivityType = 4;
        }

        return sdkActivityType;
    }


    private int normalizeActivityType(int activityType)
    {
        int googleActivityType;

        // Reverses toSdkActivityType for the seven listed codes; any other value, including 4,
        // becomes DetectedActivity.UNKNOWN.
        switch (activityType)
        {
            case 0:
                googleActivityType = DetectedActivity.IN_VEHICLE;
                break;

            case 1:
                googleActivityType = DetectedActivity.ON_BICYCLE;
                break;

            case 8:
                googleActivityType = DetectedActivity.RUNNING;
                break;

            case 7:
                googleActivityType = DetectedActivity.WALKING;
                break;

            case 2:
                googleActivityType = DetectedActivity.ON_FOOT;
                break;

            case 3:
                googleActivityType = DetectedActivity.STILL;
                break;

            case 5:
                googleActivityType = DetectedActivity.TILTING;
                break;

            default:
                googleActivityType = DetectedActivity.UNKNOWN;
                break;
        }

        return googleActivityType;
    }


    private int toTransitionType(int transitionType)
    {
        int googleTransitionType;

        // Only 0 means enter; every other value, negatives included, is treated as exit.
        switch (transitionType)
        {
            case 0:
                googleTransitionType = ActivityTransition.ACTIVITY_TRANSITION_ENTER;
                break;

            default:
                googleTransitionType = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
                break;
        }

        return googleTransitionType;
    }

    //endregion

    //region Extraction

    @VisibleForTesting
    ActivityRecognitionResult extractActivityResult(String action, @Nullable Bundle extras)
    {
        // The fresh Intent exists only so that extractResult can read the extras; with null extras
        // it has none, and the caller's null check then covers the missing result.
        Intent intent = new Intent(action);

        if (extras != null)
        {
            intent.putExtras(extras);
        }

        return ActivityRecognitionResult.extractResult(intent);
    }


    @VisibleForTesting
    ActivityTransitionResult extractTransitionResult(String action, @Nullable Bundle extras)
    {
        // Same wrapping as extractActivityResult, but for the transition payload.
        Intent intent = new Intent(action);

        if (extras != null)
        {
            intent.putExtras(extras);
        }

        return ActivityTransitionResult.extractResult(intent);
    }

    //endregion

}
