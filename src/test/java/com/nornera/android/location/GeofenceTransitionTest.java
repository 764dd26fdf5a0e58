/*
 * Drives a geofence exit from start to finish. The device gets the location feature, fine location
 * permission and Play services version metadata, a boot broadcast starts the session, and a
 * stationary state with a GPS fix makes the SDK ask for a geofence. A built exit intent is then
 * handed straight to LocationReceiver. The test waits for a wake-up trigger of type geofence that
 * carries the exit transition. The EventRecorder is subscribed before any of this, so each step
 * can wait for the event it expects and skip unrelated ones.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.Geofence;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.location.internal.EventRecorder;
import com.nornera.android.location.internal.Fingerprint;
import com.nornera.android.location.internal.GeofenceEvent;
import com.nornera.android.location.internal.GpsScan;
import com.nornera.android.location.internal.LocationFix;
import com.nornera.android.location.internal.State;
import com.nornera.android.location.internal.StateTransitionEvent;
import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.location.internal.WakeUpTriggerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A geofence transition as Play services delivers it: the broadcast of the PendingIntent the SDK
 * registered, with the transition, the triggering geofences and location in its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionTest
{
  @Test
  public void aTransitionDeliveredToTheReceiverReachesTheListenerOwningTheGeofence() throws Exception
  {
    Application context = RuntimeEnvironment.getApplication();
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
    shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Bundle metaData = new Bundle();
    // Sets the metadata value that Play services reads as the app's version to the client
    // library's own version code.
    metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    context.getApplicationInfo().metaData = metaData;
    InLocoOptions.getInstance(context).setLocationKey("app-id");
    EventBus bus = Environment.getEventStream();
    // Created before the boot broadcast, so none of the events that follow are missed.
    EventRecorder events = new EventRecorder(bus, BroadcastEvent.class, GeofenceEvent.class, WakeUpTriggerEvent.class);

    // A boot starts the session.
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Robolectric runs broadcast receivers on the main looper only when it is idled, so this
    // delivers the boot broadcast.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(events.next(BroadcastEvent.class, 10));

    // The visit detector reports a stay; the visits predictor puts its exit geofence around it.
    LocationFix fix = new LocationFix.GpsFixBuilder().setLatitude(-23.5).setLongitude(-46.6).setAccuracy(20).build();
    State stationary = new State.Builder().setType("stationary")
        .setFingerprint(new Fingerprint.Builder().setGpsScan(new GpsScan.Builder().setGpsFix(fix).build()).build())
        .build();
    bus.publish(new StateTransitionEvent.Builder().setCurrentState(stationary).build());
    GeofenceEvent add;
    // Skips geofence events of other types until one of type 1 arrives. Each wait lasts up to 10
    // seconds, and a null fails the test.
    do
    {
      add = events.next(GeofenceEvent.class, 10);
      assertNotNull("no geofence was asked for", add);
    }
    while (add.getType() != 1);

    // The user leaves: Play services broadcasts the transition. The receiver is called as on the
    // main thread, which runs nothing else here, so Play services' refusal of the registration
    // (this device has no Play services) stays queued there.
    Intent transition = TestSetup.geofenceExit(context, "visits_predictor_geofence_id", -23.5, -46.6);
    new LocationReceiver().onReceive(context, transition);

    WakeUpTriggerEvent wakeUp;
    // Other wake-up triggers may arrive first. Only the first one whose trigger type is geofence
    // is checked.
    do
    {
      wakeUp = events.next(WakeUpTriggerEvent.class, 10);
      assertNotNull("the visits predictor heard no transition", wakeUp);
    }
    while (!"geofence".equals(wakeUp.getTriggerType()));
    assertEquals(Integer.valueOf(Geofence.GEOFENCE_TRANSITION_EXIT), wakeUp.getGeofenceTransitionType());
  }
}
