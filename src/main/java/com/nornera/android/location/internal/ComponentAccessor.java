/*
 * Gives static, app-wide access to each location component through one LocationComponents instance
 * held in the shared ComponentRegistry. register stores the instance under a fixed key, and every
 * getter looks it up again, casts it and calls the matching accessor. When the lookup yields null,
 * the resulting NullPointerException is caught. The getter then returns a fallback of its own
 * return type from FallbackFactory, tagged with this class's log tag and a message that setup must
 * happen first. Getters therefore return real components only after register has run.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.DataReporter;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ComponentRegistry;
import com.nornera.android.core.util.FallbackFactory;
import com.nornera.android.location.LocationEvents;
import com.nornera.android.location.authentication.Authenticator;
import com.nornera.android.location.core.LocationCache;
import com.nornera.android.location.core.JobScheduler;

/**
 * Centralized accessor for the location components kept in the component registry. When the
 * components are not registered, a fallback instance is returned instead.
 */
public class ComponentAccessor {

    /**
     * Log tag passed to FallbackFactory so that fallback warnings name this class.
     */
    private static final String TAG = LogTags.forClass(ComponentAccessor.class);

    /**
     * The key string here must stay identical to the one in getComponents, or every getter falls
     * back.
     */
    public static void register(LocationComponents components) {
        ComponentRegistry.register("LA8RBAKDSD:PAGFMDLQE34", components);
    }

    /**
     * The catch covers both a null registry result and any NullPointerException thrown inside the
     * component's own getter. In either case the caller gets a fallback instead of an exception,
     * and every getter below follows this same pattern.
     */
    public static LocationStateHandler getLocationStateHandler() {
        try {
            return getComponents().getLocationStateHandler();
        } catch (NullPointerException e) {
            return getFallback(LocationStateHandler.class);
        }
    }

    public static DataReporter getDataReporter() {
        try {
            return getComponents().getDataReporter();
        } catch (NullPointerException e) {
            return getFallback(DataReporter.class);
        }
    }

    public static AppConfig getAppConfig() {
        try {
            return getComponents().getAppConfig();
        } catch (NullPointerException e) {
            return getFallback(AppConfig.class);
        }
    }

    public static ConnectivityProvider getConnectivityProvider() {
        try {
            return getComponents().getConnectivityProvider();
        } catch (NullPointerException e) {
            return getFallback(ConnectivityProvider.class);
        }
    }

    public static LocationEvents getLocationController() {
        try {
            return getComponents().getLocationController();
        } catch (NullPointerException e) {
            return getFallback(LocationEvents.class);
        }
    }

    public static JobScheduler getJobScheduler() {
        try {
            return getComponents().getJobScheduler();
        } catch (NullPointerException e) {
            return getFallback(JobScheduler.class);
        }
    }

    public static LocationSource getLocationSource() {
        try {
            return getComponents().getLocationSource();
        } catch (NullPointerException e) {
            return getFallback(LocationSource.class);
        }
    }

    public static LocationSettings getLocationSettings() {
        try {
            return getComponents().getLocationSettings();
        } catch (NullPointerException e) {
            return getFallback(LocationSettings.class);
        }
    }

    /**
     * The class passed to getFallback must equal the declared return type, here ToggleState,
     * because getFallback casts its result to that type parameter without a check.
     */
    public static ToggleState getVisitsConfig() {
        try {
            return getComponents().getVisitsConfig();
        } catch (NullPointerException e) {
            return getFallback(ToggleState.class);
        }
    }

    public static LocationCache getLocationCache() {
        try {
            return getComponents().getLocationCache();
        } catch (NullPointerException e) {
            return getFallback(LocationCache.class);
        }
    }

    public static EventRegistrar getEventRegistrar() {
        try {
            return getComponents().getEventRegistrar();
        } catch (NullPointerException e) {
            return getFallback(EventRegistrar.class);
        }
    }

    public static LocalizationRequester getLocalizationRequester() {
        try {
            return getComponents().getLocalizationRequester();
        } catch (NullPointerException e) {
            return getFallback(LocalizationRequester.class);
        }
    }

    public static Authenticator getAuthenticator() {
        try {
            return getComponents().getAuthenticator();
        } catch (NullPointerException e) {
            return getFallback(Authenticator.class);
        }
    }

    public static LocationStateListener getLocationStateListener() {
        try {
            return getComponents().getLocationStateListener();
        } catch (NullPointerException e) {
            return getFallback(LocationStateListener.class);
        }
    }

    public static PermissionSynchronizer getPermissionSynchronizer() {
        try {
            return getComponents().getPermissionSynchronizer();
        } catch (NullPointerException e) {
            return getFallback(PermissionSynchronizer.class);
        }
    }

    /**
     * A null result passes the cast and makes the caller's method call throw the
     * NullPointerException each getter catches. A registered entry of another type throws
     * ClassCastException instead, which no getter catches.
     */
    private static LocationComponents getComponents() {
        return (LocationComponents) ComponentRegistry.get("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * Callers pass their own return type as componentClass, so the result needs no cast at the
     * call site.
     */
    private static <T> T getFallback(Class<T> componentClass) {
        return (T) FallbackFactory.create(componentClass, TAG, "The SDK must be initiated before calling this method.");
    }

}
