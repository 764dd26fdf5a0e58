/*
 * Runs the whole initialization through InLoco.init and checks what it leaves behind. Every module
 * in LocationConstants.ALL_MODULES must report ready, and the registry must hold a
 * LocationController. Exactly one run-time receiver must handle the airplane-mode broadcast. A
 * localization request must be published. The session's job must be pending with the job service,
 * and running that job must broadcast the service-started action. The listener is subscribed
 * before init so the localization event cannot be missed.
 */
package com.nornera.android.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationJobService;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.LocalizationRequestEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LocationConstantsTest
{
  @Test
  public void initRegistersTheComponentsRunsTheModulesInOrderAndStartsTheSession() throws Exception
  {
    Application context = RuntimeEnvironment.getApplication();
    // The first localization waits an hour since boot.
    ShadowSystemClock.advanceBy(Duration.ofHours(2));
    final CountDownLatch localized = new CountDownLatch(1);
    Environment.getEventStream().subscribe(LocalizationRequestEvent.class, new Listener<LocalizationRequestEvent>()
    {
      @Override
      public void onEvent(LocalizationRequestEvent event)
      {
        localized.countDown();
      }
    });
    // newInstance gives a fresh options object with only the location key set.
    InLocoOptions options = InLocoOptions.newInstance(context);
    options.setLocationKey("app-id");

    InLoco.init(context, options);

    for (LocationConstants.LocationModule module : LocationConstants.ALL_MODULES)
    {
      assertTrue(module.getName(), module.isReady());
    }
    assertTrue(ComponentAccessor.getLocationController() instanceof LocationController);
    // Android 8.0 on gives the airplane-mode broadcast only to receivers registered at run time.
    // Robolectric registers the manifest's receiver too, which also takes the boot.
    List<BroadcastReceiver> receivers =
        shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    // Removes the manifest receiver, since it also takes the boot action. What is left are
    // receivers registered at run time.
    receivers.removeAll(shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    assertEquals(1, receivers.size());
    assertTrue(receivers.get(0) instanceof LocationReceiver);
    // The SDK module, last in the chain, asks the controller that LOCATION started to localize.
    assertTrue(localized.await(5, TimeUnit.SECONDS));

    // The session asked Android for its job; Android runs it.
    JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(465626);
    assertNotNull(job);
    assertEquals(LocationJobService.class.getName(), job.getService().getClassName());
    // Calls onStartJob directly, as Android would when the job comes due. The job parameters are
    // not used here.
    Robolectric.buildService(LocationJobService.class).create().get().onStartJob(null);

    assertTrue(awaitBroadcast(context, "com.nornera.android.location.service_started"));
  }

  /**
   * Polls the recorded broadcasts up to 50 times, 100 ms apart, which is about five seconds in
   * all. Each pass copies the list, because other threads may add to it while it is read.
   */
  private static boolean awaitBroadcast(Application context, String action) throws InterruptedException
  {
    for (int i = 0; i < 50; i++)
    {
      for (Intent intent : new ArrayList<>(shadowOf(context).getBroadcastIntents()))
      {
        if (action.equals(intent.getAction()))
        {
          return true;
        }
      }
      Thread.sleep(100);
    }
    return false;
  }
}
