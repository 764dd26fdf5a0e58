/*
 * Checks that LocationJobScheduler schedules its daily recovery task as a periodic Android job on
 * LocationReceiverJobService. The job must carry the expected extras, and cancelReceiver must
 * remove it. The scheduler is built on the task scheduler from CoreFeatures, and the test reads
 * the result back from the platform JobScheduler.
 */
package com.nornera.android.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.Context;

import com.nornera.android.core.private_.CoreFeatures;
import com.nornera.android.location.LocationReceiverJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationJobSchedulerTest
{
  /**
   * The job id the recovery task is scheduled under.
   */
  private static final int RECOVERY_TASK = 823745845;

  @Test
  public void dailyRecoveryTaskIsScheduledWithAndroidAndCancelRemovesIt()
  {
    Application context = RuntimeEnvironment.getApplication();
    android.app.job.JobScheduler jobScheduler =
        (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    LocationJobScheduler scheduler = new LocationJobScheduler(context,
        new CoreFeatures.Builder().withContext(context).build().getTaskScheduler());

    scheduler.scheduleJobs();

    JobInfo job = jobScheduler.getPendingJob(RECOVERY_TASK);
    assertNotNull(job);
    assertEquals(LocationReceiverJobService.class.getName(), job.getService().getClassName());
    assertTrue(job.isPeriodic());
    // The job repeats once every LocationJobScheduler.ONE_DAY_MILLIS.
    assertEquals(LocationJobScheduler.ONE_DAY_MILLIS, job.getIntervalMillis());
    // Matched against the extras' text, so it passes whether the string appears as a key or as a
    // value.
    assertTrue(job.getExtras().toString().contains("com.nornera.android.location.MSY0AJP77I4S62CTELCR"));
    assertTrue(job.getExtras().containsKey("com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP"));
    assertTrue(job.getExtras().containsKey("com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE"));

    scheduler.cancelReceiver();

    // After the cancel, no job is pending under that id.
    assertNull(jobScheduler.getPendingJob(RECOVERY_TASK));
  }
}
