/*
 * Builds what the location tests need around the code they run. Some helpers write state that
 * Robolectric reads back later, such as the app's meta-data or the intent a PendingIntent wraps.
 * Others register a LocationComponents proxy with ComponentAccessor, backed by a map keyed by
 * getter name. The settings helpers read the irregular device checker from Environment, and
 * publishLocalizedVisit publishes on Environment's event stream, so Environment must be
 * initialized before any of them is called.
 */
package com.nornera.android.location.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.location.LocationIntents;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the tests set up around the code they run: the server address, the SDK's components the
 * code reaches, a task to send requests from and a visit localized by GPS.
 */
public final class TestSetup
{
    /**
     * A private constructor so the class is used only through its static helpers and never
     * instantiated.
     */
    private TestSetup()
    {
    }

    /**
     * Points the SDK's server address setting, the app's meta-data, at the given URL. The
     * meta-data also carries the version of Play services, as an app's merged manifest does.
     */
    public static void setServerUrl(Application application, String url)
    {
        // A fresh Bundle replaces the package's whole metaData, so any meta-data set there earlier
        // is dropped.
        Bundle metaData = new Bundle();
        metaData.putString(ServerUrls.SERVER_URL, url);
        metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Writing through the PackageManager shadow's mutable package info changes what later
        // lookups of this package's application info return.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * Registers the device's location settings as the SDK's only component.
     */
    public static LocationSettings registerLocationSettings(Application application)
    {
        LocationSettings settings = newLocationSettings(application);
        // A one-entry map means every other LocationComponents getter answers null through the
        // proxy.
        registerComponents(Collections.<String, Object>singletonMap("getLocationSettings", settings));
        return settings;
    }

    /**
     * Registers the SDK's components the scans reach: the Wi-Fi and location sources and the
     * device's location settings.
     */
    public static void registerScanSources(Application application)
    {
        Map<String, Object> components = new HashMap<>();
        LocationSettings settings = newLocationSettings(application);
        components.put("getLocationSettings", settings);
        // The location source is built on the same settings object that is registered beside it,
        // so both components share one instance.
        components.put("getLocationSource", new LocationManagerSource.LocationManagerSourceBuilder()
                .setContext(application)
                .setConfig(settings)
                .build());
        components.put("getConnectivityProvider", new WifiManagerSource(application));
        registerComponents(components);
    }

    /**
     * A started task that does nothing of its own, for the requests a test sends.
     */
    public static LifecycleComponent startRequester(EventBus bus)
    {
        // The lifecycle hooks are left empty; the task exists only so requests have a started
        // component to come from.
        LifecycleComponent requester = new LifecycleComponent(bus)
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onStop()
            {
            }

            @Override
            public void onFinish()
            {
            }
        };
        // Started here, so callers get a requester that is already running and need not call start
        // themselves.
        requester.start();
        return requester;
    }

    /**
     * Publishes an arrival whose fingerprint holds a GPS fix at the given place: the user was just
     * localized there.
     */
    public static void publishLocalizedVisit(String visitId, String fingerprintId, double latitude, double longitude)
    {
        // The fix has accuracy 10 and provider "gps", and its latitude and longitude are the given
        // place.
        LocationFix fix = new LocationFix.GpsFixBuilder().setLatitude(latitude)
                .setLongitude(longitude)
                .setAccuracy(10f)
                .setProvider("gps")
                .build();
        // The arrival is stamped with the current wall-clock time, and its fingerprint carries
        // only a GPS scan.
        Environment.getEventStream().publish(new VisitUpdateEvent(new VisitEvent.Builder().setVisitId(visitId)
                .setEventType("arrival")
                .setEventTimestamp(System.currentTimeMillis())
                .setFingerprint(new Fingerprint.Builder().setId(fingerprintId)
                        .setGpsScan(new GpsScan.Builder().setGpsFix(fix).build())
                        .build())
                .build()));
    }

    /**
     * The broadcast Play services sends the SDK when the user leaves the given geofence, at a
     * point just south of the given one.
     */
    public static Intent geofenceExit(Context context, String geofenceId, double latitude, double longitude)
    {
        // Starts from the intent wrapped in the SDK's geofence PendingIntent, read back through
        // Robolectric's shadow, and adds the transition, geofence list and triggering location
        // extras.
        Intent transition = shadowOf(LocationIntents.createGeofenceIntent(context)).getSavedIntent();
        transition.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT);
        // The geofence is a 100 m circle around the given point that fires on exit and never
        // expires.
        Geofence geofence = new Geofence.Builder().setRequestId(geofenceId)
                .setCircularRegion(latitude, longitude, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
        SafeParcelableSerializer.serializeIterableToIntentExtra(Collections.singletonList((SafeParcelable) geofence),
                transition, "com.google.android.location.intent.extra.geofence_list");
        Location location = new Location("fused");
        // Subtracting 0.01 degrees of latitude moves the point south by about 1.1 km, well outside
        // the 100 m radius.
        location.setLatitude(latitude - 0.01);
        location.setLongitude(longitude);
        transition.putExtra("com.google.android.location.intent.extra.triggering_location", location);
        return transition;
    }

    private static LocationSettings newLocationSettings(Application application)
    {
        return new LocationSettingsImpl.Builder().setContext(application)
                .setLocationFilter(Environment.getIrregularDeviceChecker())
                .build();
    }

    /**
     * Registers components answering by the name of the getter; the others are null.
     */
    private static void registerComponents(final Map<String, Object> components)
    {
        // Each call on the proxy returns the map's value for the method's name and ignores the
        // arguments, so overloads with the same name share one value, and a name missing from the
        // map gives null.
        ComponentAccessor.register((LocationComponents) Proxy.newProxyInstance(TestSetup.class.getClassLoader(),
                new Class<?>[] { LocationComponents.class }, new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        return components.get(method.getName());
                    }
                }));
    }
}
