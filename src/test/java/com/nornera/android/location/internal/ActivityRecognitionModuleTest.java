/*
 * Runs ActivityRecognitionModule and ActivityMonitor together on one private bus. Before they
 * start, the transit transition set is already stored. An EventRecorder captures the requests and
 * events they publish. One test publishes a stationary state and expects a removal request for the
 * stored set, then a registration request, and finally that only the stationary set stays stored.
 * The other feeds a Play services transition result in as a BroadcastEvent. It expects an
 * ActivityTransitionEvent and a WakeUpTriggerEvent for the vehicle start.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.LocationIntents;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The activity recognition module beside ActivityMonitor, with the defaults of the prediction
 * settings: stationary watches the start of a vehicle (0) or bicycle (1), transit the stop (3).
 * Play services itself is not on the device, so its calls fail as they would on a phone without it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionModuleTest
{
    /**
     * Both components and the recorder share this bus. The tests publish on it in place of other
     * SDK parts.
     */
    private final EventBus bus = new EventBus();
    private EventRecorder published;
    private Application application;
    private ActivityTransitionsStorage storage;

    @Before
    public void setUp()
    {
        application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        LocationSettings settings = TestSetup.registerLocationSettings(application);
        // The config storage is cleared, so AppConfig falls back to the default prediction
        // settings.
        Environment.getStorageProvider().getAppConfigStorage().clear();
        AppConfig appConfig = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(bus)
                .setParser(new AppConfigParser())
                .build();
        storage = new ActivityTransitionsStorage(application);
        // Registered while in transit.
        storage.saveTransitions(Collections.singleton(new IntPair(3, 0)));

        // Subscribed before the components start, so no request or event they publish is missed.
        published = new EventRecorder(bus, ActivityRequest.class, ActivityTransitionEvent.class, WakeUpTriggerEvent.class);

        // One clock shared by the module and the monitor.
        Clock clock = new Clock();
        ActivityRecognitionModule module = new ActivityRecognitionModule.Builder(application, bus)
                .setClock(clock)
                .build();
        ActivityMonitor monitor = new ActivityMonitor.Builder(application, bus)
                .setSettingsStore(appConfig)
                .setClock(clock)
                .setConnectivityChecker(Environment.getConsentManager())
                .setBackgroundSettings(settings)
                .build();
        module.start();
        monitor.start();
    }

    @After
    public void tearDown()
    {
        // The registry outlives the test: later tests find no components again.
        ComponentAccessor.register(null);
    }

    @Test
    public void aStationaryStateRegistersTheStationarySetInPlaceOfTheTransitOne() throws Exception
    {
        State stationary = new State.Builder().setType("stationary").build();
        bus.publish(new StateTransitionEvent.Builder().setCurrentState(stationary).build());

        ActivityRequest removal = next(ActivityRequest.class);
        // Mode 2 carries the stored transit set, so it is the removal of the old registration.
        assertEquals(2, removal.getMode());
        assertEquals(Collections.singleton(new IntPair(3, 0)), removal.getActivities());
        // The mode 1 request that follows is the registration of the stationary set.
        assertEquals(1, next(ActivityRequest.class).getMode());

        // The module handles both requests in turn on its thread; the set it keeps is the
        // stationary one alone.
        HashSet<IntPair> expected = new HashSet<>(Arrays.asList(new IntPair(0, 0), new IntPair(1, 0)));
        // Polls every 20 ms for up to five seconds, because storage is updated on the module's
        // thread.
        long deadline = System.currentTimeMillis() + 5000;
        while (!expected.equals(storage.loadTransitions()) && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(20);
        }
        // Repeated after the loop, so a timeout fails with both sets shown.
        assertEquals(expected, storage.loadTransitions());
    }

    @Test
    public void aTransitionFromPlayServicesWakesTheSdkUp() throws Exception
    {
        // As Play services fills it into the transition intent: the still activity was left and
        // a vehicle entered.
        Intent intent = new Intent();
        // The event times are 1000 and 2000. Only the vehicle enter should lead to a wake-up.
        ActivityTransitionResult result = new ActivityTransitionResult(Arrays.asList(
                new com.google.android.gms.location.ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT, 1000),
                new com.google.android.gms.location.ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 2000)));
        // Stored under the extra key Play services uses, which ActivityTransitionResult reads back
        // from the intent.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        // The action is taken from the PendingIntent the SDK builds, so it matches what the module
        // listens for.
        String action = shadowOf(LocationIntents.createActivityTransitionIntent(application)).getSavedIntent().getAction();

        // LocationController hands the broadcast on this way.
        bus.publish(new BroadcastEvent(action, intent.getExtras()));

        ActivityTransitionEvent transition = next(ActivityTransitionEvent.class);
        // Type 0 is the vehicle start that the stationary set watches for.
        assertEquals(0, transition.getCurrentType());
        WakeUpTriggerEvent wakeUp = next(WakeUpTriggerEvent.class);
        assertEquals("activity_transition", wakeUp.getTriggerType());
        assertEquals(Integer.valueOf(0), wakeUp.getActivityTransitionType());
    }

    /**
     * Waits up to five seconds for the next event of that type, and fails with its name if none
     * arrives.
     */
    private <E extends Event> E next(Class<E> type) throws InterruptedException
    {
        E event = published.next(type, 5);
        assertNotNull("no " + type.getSimpleName(), event);
        return event;
    }
}
