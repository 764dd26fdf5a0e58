/*
 * Keeps activity-recognition registrations in line with the device's current movement state and
 * reports activity transitions as wake-up triggers, all by publishing events on the bus it was
 * built with. start() subscribes five listeners for prediction-config changes, state transitions,
 * activity transitions, limited-mode refreshes and location-permission changes, and onStop()
 * unsubscribes the same instances before calling stop(). The config is read once from
 * settingsStore and is replaced only when a PredictionModeEvent carries a different one. Every
 * path that can register activities passes through isEnabled() first, and on the disabled side
 * onFinish() publishes a removal covering both activity sets of the current config. After a config
 * change or a refresh, the last transition is read back from stateStore and re-applied.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;

import java.util.HashSet;
import java.util.Set;

/**
 * Switches activity-recognition registrations between the stationary and transit activity sets as
 * state transitions arrive. It also turns activity transitions into wake-up trigger events. Each
 * handler checks isEnabled() itself.
 */
public class ActivityMonitor extends LifecycleComponent
{
    private static final String TAG = LogTags.forClass(ActivityMonitor.class);
    private Clock clock;
    private ConsentManager connectivityChecker;
    /**
     * Read only by loadConfig() during construction, so later changes in it reach this class only
     * through a PredictionModeEvent.
     */
    private AppConfig settingsStore;
    /**
     * Its getProfile() supplies the last StateTransitionEvent, which updateConfig and refresh
     * re-apply. When it returns null, they register nothing.
     */
    private SettingsStore stateStore;
    @VisibleForTesting
    PredictionConfig config;
    private LocationSettings backgroundSettings;
    @VisibleForTesting
    ServiceLocationListener<StateTransitionEvent> stateCallback;
    @VisibleForTesting
    ServiceLocationListener<ModeEvent> eventCallback;
    @VisibleForTesting
    ServiceLocationListener<ActivityTransitionEvent> activityCallback;
    @VisibleForTesting
    ServiceLocationListener<LimitedModeEvent> refreshCallback;
    @VisibleForTesting
    ServiceLocationListener<LocationPermissionChangedEvent> powerCallback;

    /**
     * build() passes the fields on without checks. The constructor calls loadConfig() on
     * settingsStore, so omitting setSettingsStore makes build() throw a NullPointerException. A
     * missing clock, connectivityChecker or backgroundSettings fails later, when a handler first
     * uses it.
     */
    public static class Builder
    {
        private Context context;
        private EventBus sdkConfig;
        private AppConfig settingsStore;
        private Clock clock;
        private ConsentManager connectivityChecker;
        private SettingsStore stateStore;
        private LocationSettings backgroundSettings;

        public Builder(Context context, EventBus sdkConfig)
        {
            this.context = context;
            this.sdkConfig = sdkConfig;
        }

        public Builder setSettingsStore(AppConfig settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setConnectivityChecker(ConsentManager connectivityChecker)
        {
            this.connectivityChecker = connectivityChecker;
            return this;
        }

        public Builder setStateStore(SettingsStore stateStore)
        {
            this.stateStore = stateStore;
            return this;
        }

        public Builder setBackgroundSettings(LocationSettings backgroundSettings)
        {
            this.backgroundSettings = backgroundSettings;
            return this;
        }

        public ActivityMonitor build()
        {
            return new ActivityMonitor(this);
        }
    }

    private ActivityMonitor(ActivityMonitor.Builder builder)
    {
        super(builder.sdkConfig);

        // Stored globally because isEnabled() later reads BackgroundConfigStore through
        // AppContextHolder.getContext().
        AppContextHolder.initialize(builder.context);
        settingsStore = builder.settingsStore;
        clock = builder.clock;
        connectivityChecker = builder.connectivityChecker;
        stateStore = builder.stateStore;
        backgroundSettings = builder.backgroundSettings;

        // Must follow the settingsStore assignment above, since loadConfig() reads it.
        config = loadConfig();


        stateCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<StateTransitionEvent>(this)
                {
                    @Override
                    public void onEvent(StateTransitionEvent event)
                    {
                        // Transitions are ignored while isEnabled() is false; in that case
                        // onFinish has removed the registrations.
                        if (isEnabled())
                        {
                            handleState(event.getCurrentState());
                        }
                    }
                });

        eventCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<ModeEvent>(this)
                {
                    @Override
                    public void onEvent(ModeEvent event)
                    {
                        // start() subscribes this listener only under PredictionModeEvent.class,
                        // which the cast relies on.
                        updateConfig(((PredictionModeEvent) event).getPredictionConfig());
                    }
                });

        activityCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<ActivityTransitionEvent>(this)
                {
                    @Override
                    public void onEvent(ActivityTransitionEvent event)
                    {
                        if (isEnabled())
                        {
                            // Stamped with the injected clock at the moment of handling, and
                            // carries the transition type taken from the event.
                            WakeUpTriggerEvent wakeUpTriggerEvent = new WakeUpTriggerEvent.Builder()
                                    .setTriggerType("activity_transition")
                                    .setActivityTransitionType(event.getCurrentType())
                                    .setTimestamp(clock.currentTimeMillis())
                                    .build();

                            publishEvent(wakeUpTriggerEvent);
                        }
                    }
                });

        refreshCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<LimitedModeEvent>(this)
                {
                    @Override
                    public void onEvent(LimitedModeEvent event)
                    {
                        refresh();
                    }
                });

        powerCallback =
                new ServiceLocationListener<>(new ServiceEventListenerAdapter<LocationPermissionChangedEvent>(this)
                {
                    @Override
                    public void onEvent(LocationPermissionChangedEvent event)
                    {
                        // Registrations are removed unless isEnabled() holds and the permission
                        // actually changed. In that case nothing is done here.
                        if (!isEnabled() || !event.isChangedPermission())
                        {
                            onFinish();
                        }
                    }
                });
    }

    @Override
    public void start()
    {
        super.start();
        // Subscribed after super.start(). onStop() unsubscribes exactly these five
        // class-and-listener pairs.
        eventBus.subscribe(PredictionModeEvent.class, eventCallback);
        eventBus.subscribe(StateTransitionEvent.class, stateCallback);
        eventBus.subscribe(ActivityTransitionEvent.class, activityCallback);
        eventBus.subscribe(LimitedModeEvent.class, refreshCallback);
        eventBus.subscribe(LocationPermissionChangedEvent.class, powerCallback);
    }

    @Override
    public void onStart()
    {
        // Only the disabled case acts here. When enabled, no activities are registered until a
        // state transition, config change or refresh arrives.
        if (!isEnabled())
        {
            onFinish();
        }
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(PredictionModeEvent.class, eventCallback);
        eventBus.unsubscribe(StateTransitionEvent.class, stateCallback);
        eventBus.unsubscribe(ActivityTransitionEvent.class, activityCallback);
        eventBus.unsubscribe(LimitedModeEvent.class, refreshCallback);
        eventBus.unsubscribe(LocationPermissionChangedEvent.class, powerCallback);
        stop();
    }

    @Override
    public void onFinish()
    {
        removeAllActivities();
    }

    private void handleState(@NonNull State state)
    {
        // With activity recognition off in the config, nothing is sent, not even a removal, so
        // earlier registrations stay as they were.
        if (config.isActivityRecognitionEnabled())
        {
            // request mode 1 registers the activities, mode 2 removes them
            if (state.isTransit() || state.isUnknown())
            {
                // An unknown state is handled like transit. The removal goes out before the
                // registration, so if requests are processed in publish order, an activity in both
                // sets ends up registered. For example, stationary {A,B} and transit {B,C} remove
                // {A,B}, then register {B,C}.
                requestActivities(
                        2,
                        config.getStationaryActivities());

                requestActivities(
                        1,
                        config.getTransitActivities());
            }
            else if (state.isStationary())
            {
                // A type that is none of transit, unknown or stationary skips both branches and
                // leaves the registrations untouched.
                requestActivities(
                        2,
                        config.getTransitActivities());

                requestActivities(
                        1,
                        config.getStationaryActivities());
            }
        }
    }

    /**
     * mode is the request mode described in handleState. activityCallback is attached
     * as the listener for the resulting transitions.
     */
    private void requestActivities(int mode, Set<IntPair> activityTypes)
    {
        // All activity types in the set travel in one request.
        ActivityRequest activityRequest = new ActivityRequest.Builder(mode)
                .setActivities(activityTypes)
                .setListener(activityCallback)
                .build();

        publishEvent(activityRequest);
    }

    private boolean isEnabled()
    {
        // Evaluated afresh on every call with the current config. && stops at the first false, so
        // the BackgroundConfigStore lookup runs only when the first three checks pass.
        return config.isEnabled()
                && connectivityChecker.isAllowed()
                && isBackgroundEnabled()
                && BackgroundConfigStore.getInstance(AppContextHolder.getContext())
                .getConfig().isBackgroundWakeupEnabled();
    }

    private boolean isBackgroundEnabled()
    {
        return backgroundSettings.isDeviceLocationEnabled();
    }

    @NonNull
    private PredictionConfig loadConfig()
    {
        PredictionConfig predictionConfig = settingsStore.getVisitPredictionConfig();

        // A missing stored config falls back to a default PredictionConfig, so config is non-null
        // when construction ends.
        if (predictionConfig == null)
        {
            predictionConfig = new PredictionConfig();
        }

        return predictionConfig;
    }

    private void updateConfig(PredictionConfig newConfig)
    {
        // Relies on PredictionConfig.equals. An equal config does nothing, even when isEnabled()
        // would now give another answer.
        if (!config.equals(newConfig))
        {
            config = newConfig;
            // Checked against the new config. When enabled, the stored state is re-applied so the
            // new activity sets take effect; when disabled, onFinish removes the new config's
            // sets.
            if (isEnabled())
            {
                StateTransitionEvent restoredEvent = stateStore.getProfile();
                if (restoredEvent != null)
                {
                    handleState(restoredEvent.getCurrentState());
                }
            }
            else
            {
                onFinish();
            }
        }
    }

    private void refresh()
    {
        // Same enable-or-remove decision as updateConfig, run for a LimitedModeEvent without any
        // config change.
        if (isEnabled())
        {
            StateTransitionEvent restoredEvent = stateStore.getProfile();
            if (restoredEvent != null)
            {
                handleState(restoredEvent.getCurrentState());
            }
        }
        else
        {
            onFinish();
        }
    }

    private void removeAllActivities()
    {
        // Copied into a new HashSet so addAll leaves the config's own stationary set unchanged.
        // Overlaps collapse: {A,B} and {B,C} become one removal request for {A,B,C}.
        Set<IntPair> activityTypes = new HashSet<>(config.getStationaryActivities());
        activityTypes.addAll(config.getTransitActivities());
        requestActivities(2, activityTypes);
    }
}
