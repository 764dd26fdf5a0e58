/*
 * Wires GeofenceManager, GeofencingController and VisitsPredictor on one private bus, records
 * every GeofenceEvent, and follows a geofence from a stationary StateTransitionEvent through
 * storage to a Play services call. recordClientCalls replaces the manager's geofencingClient field
 * with a reflection proxy that records each add and remove, together with the ids stored at that
 * moment. The proxy then either forwards the call to the real client or returns an already
 * successful task. Answers arrive on the main looper, so the tests idle it in loops while they
 * wait. The controller's geofenceStore and the predictor's VisitsStorageDb are kept so tests can
 * inspect or change state directly.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Tasks;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.LocationReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * VisitsPredictor, GeofencingController and GeofenceManager as LocationController builds them, on
 * one bus. Play services itself is not on the device: its client is called for real and fails as
 * on a phone without it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingControllerTest
{
    private final EventBus bus = new EventBus();
    private EventRecorder requests;
    private Application application;
    private GeofenceManager manager;
    private GeofenceDatabase store;
    private VisitsStorageDb visits;

    @Before
    public void setUp()
    {
        application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        // The device reports a location feature and fine location is granted before any component
        // is built or started.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An app's merged manifest carries the version of Play services it was built with.
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        application.getApplicationInfo().metaData = metaData;
        LocationSettings settings = TestSetup.registerLocationSettings(application);
        AppConfig appConfig = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(bus)
                .setParser(new AppConfigParser())
                .build();

        // Made before the components start, so no GeofenceEvent published during start or in the
        // tests is lost.
        requests = new EventRecorder(bus, GeofenceEvent.class);

        manager = new GeofenceManager(application, bus);
        GeofencingController controller = new GeofencingController.Builder(application, bus)
                .setLocationFilter(settings)
                .build();
        // The controller's store is read directly to see what is kept, whatever Play services
        // answers.
        store = controller.geofenceStore;
        VisitsPredictor predictor = new VisitsPredictor.Builder(application, bus)
                .setSettingsStore(appConfig)
                .setClock(new Clock())
                .setConnectivityChecker(Environment.getConsentManager())
                .setStateStore(visits = new VisitsStorageDb.Builder().setContext(application)
                        .setLogger(Environment.getErrorReporter())
                        .setConfig(appConfig)
                        .build())
                .setBackgroundSettings(settings)
                .build();
        // The manager is started here, and recordClientCalls later waits for its geofencingClient
        // field to be set.
        manager.start();
        controller.start();
        predictor.start();
    }

    @After
    public void tearDown()
    {
        // Clears what ComponentAccessor holds, so a later test cannot pick up this test's location
        // settings.
        ComponentAccessor.register(null);
    }

    @Test
    public void aPredictedVisitIsStoredAndRegisteredWithPlayServices() throws Exception
    {
        // With false, every add and remove is recorded and then passed on to the real client.
        BlockingQueue<Object[]> calls = recordClientCalls(false);

        // The point -23.5, -46.6 becomes the center of the geofence.
        publishStationaryVisit(-23.5, -46.6);

        // Each recorded call holds the request, the PendingIntent, the stored ids and the method
        // name, in that order.
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull("Play services' client was not called", call);
        List<Geofence> geofences = ((GeofencingRequest) call[0]).getGeofences();
        assertEquals(1, geofences.size());
        assertEquals("visits_predictor_geofence_id", geofences.get(0).getRequestId());
        assertEquals(-23.5, geofences.get(0).getLatitude(), 1e-9);
        assertEquals(-46.6, geofences.get(0).getLongitude(), 1e-9);
        // Only the exit transition is monitored.
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, geofences.get(0).getTransitionTypes());
        // Transitions are to come back to the SDK's receiver.
        assertEquals(LocationReceiver.class.getName(),
                shadowOf((PendingIntent) call[1]).getSavedIntent().getComponent().getClassName());
        // The geofence was stored, under its owner, before Play services was asked.
        assertEquals(Collections.singletonList("visits_predictor_geofence_id"), call[2]);
    }

    @Test
    public void aRegistrationThatPlayServicesRefusesLeavesNoStoredGeofence() throws Exception
    {
        // No proxy is installed here, so the real client handles the add and refuses it.
        publishStationaryVisit(-23.5, -46.6);

        GeofenceEvent add;
        do
        {
            // GeofenceEvents of other types are skipped until an add, type 1, comes. A 5-second
            // wait with nothing fails the test.
            add = requests.next(GeofenceEvent.class, 5);
            assertNotNull("no geofence was asked for", add);
        }
        while (add.getType() != 1);
        // Right after the add is requested, the geofence is already stored, before Play services
        // has answered.
        assertEquals(1, store.getAll().size());

        // Play services answers on the main thread.
        long deadline = System.currentTimeMillis() + 10000;
        // Idles the main looper every 20 ms, for up to 10 seconds, until the refusal empties the
        // store.
        while (!store.getAll().isEmpty() && System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void aGeofenceRegisteredAgainStaysStoredWhenTheEarlierRemoveIsConfirmed() throws Exception
    {
        // Play services accepts every call, as on a phone that has it; it answers on the main thread.
        BlockingQueue<Object[]> calls = recordClientCalls(true);
        // Made before any transition is published, so the predictor's wake-up is not lost.
        EventRecorder wakeUps = new EventRecorder(bus, WakeUpTriggerEvent.class);
        publishStationaryVisit(-23.5, -46.6);
        // Index 3 is the method name the proxy recorded. The first stay only adds.
        assertEquals("addGeofences", calls.poll(5, TimeUnit.SECONDS)[3]);
        // Delivers the first add's success before the second stay begins.
        shadowOf(Looper.getMainLooper()).idle();

        // The next stay removes the geofence and adds it again under the same id; then the
        // confirmations come.
        publishStationaryVisit(-23.6, -46.6);
        assertEquals("removeGeofences", calls.poll(5, TimeUnit.SECONDS)[3]);
        assertEquals("addGeofences", calls.poll(5, TimeUnit.SECONDS)[3]);
        // A fixed 20 rounds of idling and 50 ms sleeps, about one second, for both confirmations
        // to arrive. The remove's confirmation must not delete the geofence that was added again.
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Collection<InLocoGeofence> stored = store.getAll();
        assertEquals(1, stored.size());
        // The geofence kept is the new one at -23.6.
        assertEquals(-23.6, stored.iterator().next().getLatitude(), 1e-9);
        // An exit intent for the same id and center is published as a BroadcastEvent with the
        // intent's action and extras, and it must reach the predictor.
        Intent exit = TestSetup.geofenceExit(application, "visits_predictor_geofence_id", -23.6, -46.6);
        bus.publish(new BroadcastEvent(exit.getAction(), exit.getExtras()));
        assertNotNull("the visits predictor heard no transition", wakeUps.next(WakeUpTriggerEvent.class, 5));
    }

    @Test
    public void twoAddsFromOneListenerAreEachAnsweredAndGroupedByTheirInitialTrigger() throws Exception
    {
        // With true, calls are recorded and completed at once without the real client.
        BlockingQueue<Object[]> calls = recordClientCalls(true);
        final BlockingQueue<GeofenceResult> results = new LinkedBlockingQueue<>();
        ServiceLocationListener<GeofenceResult> listener = new ServiceLocationListener<>(
                new ServiceEventListener<GeofenceResult>(TestSetup.startRequester(bus))
                {
                    @Override
                    public void handleEvent(GeofenceResult event)
                    {
                        results.add(event);
                    }

                    @Override
                    public void handleError(ServiceError error)
                    {
                    }
                });

        // The first request has two initial triggers, so two groups; the second has one.
        bus.publish(new GeofenceEvent(1, Arrays.asList(geofence("a1", 1), geofence("a2", 4)), listener));
        // Both adds use the same listener. Type 1 is the add used throughout these tests.
        bus.publish(new GeofenceEvent(1, Collections.singletonList(geofence("b1", 1)), listener));
        // Three client calls are expected: one group each for triggers 1 and 4 from the first
        // event, and one for the second event. Only a2 has trigger 4.
        for (int i = 0; i < 3; i++)
        {
            Object[] call = calls.poll(5, TimeUnit.SECONDS);
            GeofencingRequest request = (GeofencingRequest) call[0];
            // Requests can arrive in any order, so the expected trigger comes from the id of each
            // request's first geofence.
            int expected = request.getGeofences().get(0).getRequestId().equals("a2") ? 4 : 1;
            assertEquals(expected, request.getInitialTrigger());
        }
        // Up to 100 rounds of idling and 50 ms sleeps, or 5 seconds, for one result per add event.
        for (int i = 0; i < 100 && results.size() < 2; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Two results, not three: each add event answers its listener once, however many groups it
        // was split into.
        assertEquals(2, results.size());
    }

    @Test
    public void withStationaryGeofencesDisabledNoneIsRegisteredOrKept() throws Exception
    {
        publishStationaryVisit(-23.5, -46.6);
        GeofenceEvent request;
        do
        {
            request = requests.next(GeofenceEvent.class, 5);
        }
        while (request.getType() != 1);
        // Puts a stationary state straight into the predictor's storage.
        visits.setProfile(new StateTransitionEvent.Builder().setCurrentState(
                new State.Builder().setType("stationary").build()).build());

        // The new config drops the geofence around the stay.
        PredictionConfig.Builder disabled = new PredictionConfig.Builder();
        // Only stationaryGeofenceEnabled differs from the builder's defaults.
        disabled.stationaryGeofenceEnabled = false;
        bus.publish(new PredictionModeEvent(disabled.build()));
        // The next GeofenceEvent must be a removal, type 2.
        assertEquals(2, requests.next(GeofenceEvent.class, 5).getType());

        // A stay without a location asks for a fix, and the fix registers nothing.
        EventRecorder scans = new EventRecorder(bus, GpsScanRequest.class);
        // An empty Fingerprint gives the stay no location, which makes the predictor publish a
        // GpsScanRequest.
        State unlocated = new State.Builder().setType("stationary").setFingerprint(new Fingerprint.Builder().build()).build();
        bus.publish(new StateTransitionEvent.Builder().setCurrentState(unlocated).build());
        // Answers the request straight through its listener with a position at the old center and
        // 20 m accuracy.
        scans.next(GpsScanRequest.class, 5).getListenerAttributes().onEvent(new GpsScanEvent.Builder()
                .setGpsFix(new LocationFix.GpsFixBuilder().setLatitude(-23.5).setLongitude(-46.6).setAccuracy(20).build())
                .build());
        // Every further GeofenceEvent must be a removal. The loop ends at the first 2-second wait
        // that returns nothing.
        while ((request = requests.next(GeofenceEvent.class, 2)) != null)
        {
            assertEquals(2, request.getType());
        }
    }

    /**
     * Builds a geofence of radius 100 at the fixed point, expiring 60 seconds of elapsed time from
     * now and monitoring exits, with the given initial trigger.
     */
    private static InLocoGeofence geofence(String id, int initialTrigger)
    {
        return InLocoGeofence.builder().setId(id).setLatitude(-23.5).setLongitude(-46.6).setRadius(100d)
                .setExpirationDate(SystemClock.elapsedRealtime() + 60000)
                .setTriggeringTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setMonitoredTransitions(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setInitialTriggerTransitions(initialTrigger)
                .build();
    }

    /**
     * Publishes a stationary state whose fingerprint holds only a GPS scan at the given point with
     * 20 m accuracy.
     */
    private void publishStationaryVisit(double latitude, double longitude)
    {
        LocationFix fix = new LocationFix.GpsFixBuilder().setLatitude(latitude).setLongitude(longitude)
                .setAccuracy(20).build();
        Fingerprint fingerprint = new Fingerprint.Builder()
                .setGpsScan(new GpsScan.Builder().setGpsFix(fix).build())
                .build();
        State stationary = new State.Builder().setType("stationary").setFingerprint(fingerprint).build();
        bus.publish(new StateTransitionEvent.Builder().setCurrentState(stationary).build());
    }

    /**
     * Puts a recorder in front of the manager's Play services client once the manager made it: each
     * add or remove is recorded with the ids stored at that moment and its name, then goes to Play
     * services, or is accepted at once.
     */
    private BlockingQueue<Object[]> recordClientCalls(final boolean accept) throws Exception
    {
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
        Field field = GeofenceManager.class.getDeclaredField("geofencingClient");
        field.setAccessible(true);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls up to 5 seconds for the manager to set geofencingClient, because the proxy can
        // only wrap a client that already exists.
        while (field.get(manager) == null && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(20);
        }
        final GeofencingClient client = (GeofencingClient) field.get(manager);
        assertNotNull(client);
        // Proxy.newProxyInstance only accepts interfaces, so this depends on GeofencingClient
        // being one. The field stays replaced for the rest of the test.
        field.set(manager, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GeofencingClient.class },
                new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                    {
                        // The suffix matches both addGeofences and removeGeofences. Every other
                        // method goes straight to the real client.
                        if (method.getName().endsWith("Geofences"))
                        {
                            // args[1] is the PendingIntent when the call has one and null
                            // otherwise. storedIds is read before the call goes on, so it shows
                            // the store's contents at call time.
                            calls.add(new Object[] { args[0], args.length > 1 ? args[1] : null, storedIds(), method.getName() });
                            if (accept)
                            {
                                // Tasks.forResult returns a task that has already succeeded, so
                                // the manager's success handling runs without the real client.
                                return Tasks.forResult(null);
                            }
                        }
                        // Reached for every non-geofence method, and for add and remove calls when
                        // accept is false, after they have been recorded.
                        return method.invoke(client, args);
                    }
                }));
        return calls;
    }

    /**
     * Lists the ids in the store's iteration order. A store holding one geofence gives a
     * one-element list.
     */
    private List<String> storedIds()
    {
        List<String> ids = new ArrayList<>();
        Collection<InLocoGeofence> geofences = store.getAll();
        for (InLocoGeofence geofence : geofences)
        {
            ids.add(geofence.getId());
        }
        return ids;
    }
}
