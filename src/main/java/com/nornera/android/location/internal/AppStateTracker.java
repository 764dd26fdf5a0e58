/*
 * Triggers a foreground localization refresh when the app is in the foreground and the app config
 * enables it. onStateChanged is the entry point. It subscribes stateSubscription to AppStateEvent
 * on the event bus, so later state changes arrive through the bus, and then evaluates the
 * provider's current state once straight away. Both paths end in onAppStateChanged, which reads
 * the refresh config again on every event.
 */
package com.nornera.android.location.internal;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.AppStateEvent;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.common.private_.AppStateProvider;
import com.nornera.android.location.core.LocationConstants;

public class AppStateTracker implements LocationStateListener
{
    private EventBus eventBus;
    private AppConfig appConfig;
    private LocalizationRequester localizationRequester;
    private AppStateProvider stateProvider;

    /**
     * Listener registration handed to the event bus; its callback sends every AppStateEvent it
     * receives to onAppStateChanged.
     */
    @VisibleForTesting
    ListenerRegistry<AppStateEvent> stateSubscription;

    private AppStateTracker(Builder builder)
    {
        eventBus = builder.eventBus;
        appConfig = builder.appConfig;
        localizationRequester = builder.localizationRequester;
        stateProvider = builder.stateProvider;
        stateSubscription = new ListenerRegistry<AppStateEvent>(LocationConstants.LOCATION,
                LocationStateListener.class.getSimpleName(), new Listener<AppStateEvent>()
        {
            @Override
            public void onEvent(AppStateEvent event)
            {
                onAppStateChanged(event);
            }
        });
    }

    @VisibleForTesting
    public void onAppStateChanged(AppStateEvent event)
    {
        // The config is read per event, so a changed refresh config takes effect from the next
        // event.
        LocalizationRefreshConfig localizationRefreshConfig = appConfig
                .getLocalizationRefreshConfig();
        // A missing refresh config counts as disabled, so no request is made.
        boolean foregroundEnabled = localizationRefreshConfig != null ?
                localizationRefreshConfig.isForegroundRefreshEnabled() : false;
        // The state must be non-null here; onStateChanged puts BACKGROUND in place of a null state
        // before building its event. The match is exact and case-sensitive, so "foreground" in
        // lower case does not match.
        boolean isForeground = event.getState().equals("FOREGROUND");

        long refreshInterval = localizationRefreshConfig != null ?
                       localizationRefreshConfig.getForegroundRefreshInterval() :
                       LocalizationRefreshConfig.DEFAULT_FOREGROUND_REFRESH_INTERVAL;
        // Example: with a config present, foreground refresh enabled and state FOREGROUND,
        // requestLocalization("foreground", null, configured interval) is sent; any other state,
        // such as BACKGROUND, sends nothing.
        if (foregroundEnabled && isForeground)
        {
            localizationRequester.requestLocalization("foreground", null, refreshInterval);
        }
    }

    @Override
    public void onStateChanged()
    {
        eventBus.subscribe(AppStateEvent.class, stateSubscription);
        // The current state is evaluated at once instead of waiting for the next bus event.
        String state = stateProvider.getState();
        if (state == null)
        {
            state = "BACKGROUND";
        }

        onAppStateChanged(new AppStateEvent(state));
    }

    public static class Builder
    {
        private EventBus eventBus;
        private AppConfig appConfig;
        private LocalizationRequester localizationRequester;
        private AppStateProvider stateProvider;

        public Builder setEventBus(EventBus eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setAppConfig(AppConfig appConfig)
        {
            this.appConfig = appConfig;
            return this;
        }

        public Builder setLocalizationRequester(LocalizationRequester localizationRequester)
        {
            this.localizationRequester = localizationRequester;
            return this;
        }

        public Builder setStateProvider(AppStateProvider stateProvider)
        {
            this.stateProvider = stateProvider;
            return this;
        }

        /**
         * build performs no checks; a setter left uncalled leaves a null field, and onStateChanged
         * uses eventBus, stateProvider and appConfig on every call.
         */
        public AppStateTracker build()
        {
            return new AppStateTracker(this);
        }
    }
}
