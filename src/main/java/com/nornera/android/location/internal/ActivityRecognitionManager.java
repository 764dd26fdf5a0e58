/*
 * Wraps the Play services activity recognition client so callers can start and stop periodic
 * activity updates and activity transition updates, each delivered to its own PendingIntent from
 * LocationIntents. initialize decides once whether recognition is usable, from the device check
 * and the location settings flag, and only then creates the intents and the client; every request
 * method checks that result first. Outcomes of the asynchronous Task calls reach the single
 * Listener, posted through the optional TimerHandle when one was given. Failures found before any
 * request is made are reported synchronously to the listener.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.DeviceUtils;
import com.nornera.android.core.util.TimerHandle;
import com.nornera.android.location.LocationIntents;

import java.util.List;
import java.util.Set;

public class ActivityRecognitionManager
{
    private static final String         TAG = LogTags.forClass(ActivityRecognitionManager.class);

    /**
     * Null until initialize runs while recognition is available; each request method checks it
     * together with enabled.
     */
    private ActivityRecognitionClient   activityClient;

    private PendingIntent               updatesIntent;

    private PendingIntent               transitionIntent;

    /**
     * Snapshot of isAvailable taken in initialize; a later change to the settings flag has no
     * effect until initialize is called again.
     */
    private boolean                     enabled;

    /**
     * Optional; when set, Task callbacks are re-posted through it so Listener methods run wherever
     * it posts, otherwise they run directly inside the Task callback.
     */
    private TimerHandle handler;

    /**
     * May be null or replaced at any time; each notify method reads it at call time, so a listener
     * set after a request still receives that request's outcome.
     */
    private Listener                    listener;

    /**
     * Only initialises AppContextHolder; every request is a no-op or a failure until initialize is
     * called.
     */
    public ActivityRecognitionManager(Context context) {
        AppContextHolder.initialize(context);
    }

    /**
     * Must run before any request. Calling it again recomputes enabled but leaves the earlier
     * intents and client in place when recognition has become unavailable.
     */
    public void initialize(@Nullable TimerHandle handler) {
        this.handler = handler;
        this.enabled = isAvailable();

        if (enabled) {
            this.updatesIntent = LocationIntents
                .createActivityRecognitionIntent(AppContextHolder.getContext());
            this.transitionIntent = LocationIntents
                .createActivityTransitionIntent(AppContextHolder.getContext());

            this.activityClient = ActivityRecognition.getClient(AppContextHolder.getContext());
        }
    }

    /**
     * Same as removeUpdates; transition updates are not removed here.
     */
    public void stop() {
        removeUpdates();
    }

    /**
     * Returns true as soon as the request is handed to the client, before its outcome is known;
     * the outcome arrives later through onUpdatesStarted or onUpdatesFailed. When not enabled,
     * onUpdatesFailed fires synchronously on the caller's thread and false is returned. interval
     * is passed straight to requestActivityUpdates, which takes milliseconds.
     */
    @SuppressLint("MissingPermission")
    public boolean requestUpdates(long interval) {
        if (enabled && activityClient != null) {
            activityClient.requestActivityUpdates(interval, updatesIntent)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyUpdatesStarted();
                                }
                            });
                        }
                        else {
                            notifyUpdatesStarted();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyFailure(exception.getMessage());
                                }
                            });
                        }
                        else {
                            notifyFailure(exception.getMessage());
                        }
                    }
                });

            return true;
        }
        else {
            notifyFailure("not enabled");
            return false;
        }
    }

    /**
     * Removes only the periodic updates registered on updatesIntent; it does nothing and reports
     * nothing when not enabled, and gives no listener callback on either outcome.
     */
    @SuppressLint("MissingPermission")
    public void removeUpdates() {
        if (enabled && activityClient != null) {
            activityClient.removeActivityUpdates(updatesIntent);
        }
    }

    /**
     * Converts the IntPair set through mapper into one ActivityTransitionRequest registered on
     * transitionIntent. The same transitions set is handed back to onTransitionsFailed, so the
     * listener can tell which set failed. mapper is only called when enabled.
     */
    @SuppressLint("MissingPermission")
    public void requestTransitionUpdates(final Set<IntPair> transitions, @NonNull ActivityRecognitionMapper mapper) {
        if (enabled && activityClient != null) {
            // No try block surrounds this step, so an exception from the mapper or the request
            // constructor propagates to the caller instead of reaching the listener.
            List<ActivityTransition> requests = mapper.toActivityTransitions(transitions);

            ActivityTransitionRequest request = new ActivityTransitionRequest(requests);

            activityClient.requestActivityTransitionUpdates(request, transitionIntent)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyTransitionsStarted();
                                }
                            });
                        }
                        else {
                            notifyTransitionsStarted();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull final Exception exception) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyTransitionFailure(transitions, exception.getMessage());
                                }
                            });
                        }
                        else {
                            notifyTransitionFailure(transitions, exception.getMessage());
                        }
                    }
                });
        }
        else {
            notifyTransitionFailure(transitions, "not enabled");
        }
    }

    /**
     * Unregisters transitionIntent; like removeUpdates it is silent, with no listener callback on
     * either outcome.
     */
    @SuppressLint("MissingPermission")
    public void removeTransitionUpdates() {
        if (enabled && activityClient != null) {
            activityClient.removeActivityTransitionUpdates(transitionIntent);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyFailure(String error) {
        if (listener != null) {
            listener.onUpdatesFailed();
        }
    }

    private void notifyTransitionFailure(Set<IntPair> transitions, String error) {
        if (listener != null) {
            listener.onTransitionsFailed(transitions);
        }
    }

    /**
     * Both the device capability check and the location settings flag must hold; the settings come
     * from ComponentAccessor.
     */
    private boolean isAvailable() {
        return DeviceUtils.canUseActivityRecognition(AppContextHolder.getContext()) && isActivityRecognitionEnabled();
    }

    private void notifyUpdatesStarted() {
        if (listener != null) {
            listener.onUpdatesStarted();
        }
    }

    private void notifyTransitionsStarted() {
        if (listener != null) {
            listener.onTransitionsStarted();
        }
    }

    private boolean isActivityRecognitionEnabled() {
        return ComponentAccessor.getLocationSettings().isActivityRecognitionEnabled();
    }

    /**
     * Callbacks for both request kinds. Which thread runs them depends on whether a TimerHandle
     * was passed to initialize; failures found before a request is sent arrive on the caller's
     * thread.
     */
    public interface Listener
    {
        void onUpdatesStarted();

        void onUpdatesFailed();

        void onTransitionsStarted();

        void onTransitionsFailed(Set<IntPair> transitions);
    }
}
