/*
 * Keeps the stored location permission flag in step with the device's location setting and
 * announces changes. Once subscribe registers the listener, every PermissionCheckEvent on the bus
 * triggers a sync. The sync compares the value in LocationPermissionStore with
 * LocationSettings.isDeviceLocationEnabled. Only a difference causes the new value to be saved and
 * a LocationPermissionChangedEvent to be published through the LocationController.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.common.private_.PermissionCheckEvent;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.core.LocationConstants;

public class LocationPermissionSynchronizer implements PermissionSynchronizer
{

    private static final String logTag = LogTags.forClass(LocationPermissionSynchronizer.class);

    private final EventBus eventBus;
    /**
     * Source of the device's current location setting, compared with the stored flag on every
     * check.
     */
    private final LocationSettings permissionProvider;
    private final LocationController executor;
    private final LocationPermissionStore permissionStore;

    @VisibleForTesting
    ListenerRegistry<PermissionCheckEvent> subscriber;

    /**
     * Builder fields are used as given. AppContextHolder is set up here because LocationPermissionStore
     * reads its storage through it.
     */
    private LocationPermissionSynchronizer(Builder builder)
    {
        AppContextHolder.initialize(builder.context);

        this.eventBus = builder.eventBus;
        this.permissionProvider = builder.permissionProvider;
        this.executor = builder.executor;
        this.permissionStore = builder.permissionStore;
        // The listener runs on the thread of this class's name.
        this.subscriber = new ListenerRegistry<>(LocationConstants.LOCATION, LocationPermissionSynchronizer.class.getName(), new Listener<PermissionCheckEvent>() {
            @Override
            public void onEvent(PermissionCheckEvent event) {
                syncPermission();
            }
        });
    }

    @Override
    public void subscribe()
    {
        // Registers to the permission check event.
        eventBus.subscribe(PermissionCheckEvent.class, subscriber);
    }

    /**
     * The saved value is null on the first run, so any current value counts as a change and is
     * saved and published. With stored true and current false, false is saved and an event
     * carrying false is published. With stored false and current false, nothing happens.
     */
    private void syncPermission()
    {
        Boolean savedPermissionValue = permissionStore.getLocationPermission();
        Boolean currentPermissionValue = permissionProvider.isDeviceLocationEnabled();

        // Only publish events if state changes.
        if (!currentPermissionValue.equals(savedPermissionValue))
        {
            // Saving before publishing means a later check sees the new value and publishes
            // nothing more, even if the event has not run yet.
            permissionStore.setLocationPermission(currentPermissionValue);

            // Built outside the Runnable so the anonymous class can capture it as a final local.
            final LocationPermissionChangedEvent successEvent = new LocationPermissionChangedEvent(currentPermissionValue);

            // Publish event through the executor.
            executor.startAndRun(new Runnable()
            {
                @Override
                public void run()
                {
                    eventBus.publish(successEvent);
                }
            });
        }
    }

    /**
     * Values are passed to the constructor unchecked. The context goes only to AppContextHolder
     * and is not kept as a field.
     */
    public static class Builder
    {
        private Context context;
        private EventBus eventBus;
        private LocationSettings permissionProvider;
        private LocationController executor;
        private LocationPermissionStore permissionStore;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setEventBus(EventBus eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setPermissionProvider(LocationSettings permissionProvider)
        {
            this.permissionProvider = permissionProvider;
            return this;
        }

        public Builder setExecutor(LocationController executor)
        {
            this.executor = executor;
            return this;
        }

        public Builder setPermissionStore(LocationPermissionStore permissionStore)
        {
            this.permissionStore = permissionStore;
            return this;
        }

        public LocationPermissionSynchronizer build()
        {
            return new LocationPermissionSynchronizer(this);
        }
    }
}
