/*
 * Turns a ScheduledTask into a JobScheduler job or an AlarmManager alarm, and later cancels it by
 * id alone. schedule computes the requested start time once and passes it to whichever path it
 * chooses. Only the alarm path writes a record of the action and receiver class to preferences
 * storage. cancel is given just an id and must rebuild a PendingIntent equal to the one the alarm
 * holds, so it reads that record. It always tries the job side, and tries the alarm side only when
 * such a record exists.
 */
package com.nornera.android.core.private_;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.nornera.android.core.log.DevLogger;

/**
 * Registers {@link ScheduledTask}s with Android: with the JobScheduler when the task names a job
 * service, otherwise with the AlarmManager, whose alarm broadcasts the action to the task's
 * receiver; an exact alarm the app may not set (Android 12 and above) gets a window instead. Either
 * way the action arrives with EXTRA_ORIGINAL_TIMESTAMP, the time from which the task was asked to
 * run, and EXTRA_TRIGGER_TYPE, which of the two delivered it.
 */
public class TaskScheduler
{

  static final String EXTRA_ORIGINAL_TIMESTAMP = "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP";
  static final String EXTRA_TRIGGER_TYPE = "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE";
  /**
   * Only jobs carry this extra, because a job has no intent; an alarm carries its action as the
   * intent action.
   */
  static final String EXTRA_ACTION = "com.nornera.android.core.schedulers.EXTRA_ACTION";

  /**
   * The two values EXTRA_TRIGGER_TYPE can take.
   */
  static final String TRIGGER_JOB = "job_scheduler";
  static final String TRIGGER_ALARM = "alarm_manager";

  /**
   * Keeps each alarm's action and receiver under its id, so that cancel can rebuild the alarm's
   * PendingIntent from the id alone.
   */
  private static final String ALARMS_FILE = "com.nornera.android.core.schedulers.TaskScheduler";

  private final Context context;

  public TaskScheduler(Context context)
  {
    // The application context outlives any Activity passed in; the given context is kept only when
    // it has no application context.
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  /**
   * Replaces any pending task with the same id.
   */
  public void schedule(ScheduledTask task)
  {
    // Example: a minDelay of 60000 gives now plus one minute. Both paths get this value, even a
    // periodic task whose first run does not use minDelay.
    long originalTimestamp = System.currentTimeMillis() + task.minDelay;

    // When a task sets both a job service and a receiver, the job service wins.
    if (task.jobServiceClass != null)
    {
      scheduleJob(task, originalTimestamp);
    }
    else
    {
      scheduleAlarm(task, originalTimestamp);
    }
  }

  /**
   * Removes the task with this id from both the JobScheduler and the AlarmManager. An id with no
   * pending task is ignored.
   */
  public void cancel(int id)
  {
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null)
    {
      // JobScheduler ignores an id that has no job.
      jobScheduler.cancel(id);
    }

    PreferencesHelper.Storage alarms = PreferencesHelper.getInstance(context).getStorage(ALARMS_FILE);
    // Keys are the id followed by a suffix, such as "7.action".
    String action = alarms.get(id + ".action", (String) null);
    String receiver = alarms.get(id + ".receiver", (String) null);
    if (receiver != null)
    {
      // Must equal the scheduling intent in action and component; intent matching ignores extras,
      // so the timestamp need not be rebuilt.
      Intent intent = new Intent(action).setClassName(context, receiver);
      // NO_CREATE returns null instead of creating a PendingIntent when no match exists; the
      // request code must be the same id for a match.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
          PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (pendingIntent != null && alarmManager != null)
      {
        alarmManager.cancel(pendingIntent);
        // This also drops the PendingIntent itself, not only the alarm.
        pendingIntent.cancel();
      }
      // The record is removed even when no PendingIntent was found, so a later cancel finds
      // nothing to do.
      alarms.remove(id + ".action").remove(id + ".receiver").commit();
    }
  }

  private void scheduleJob(ScheduledTask task, long originalTimestamp)
  {
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null)
    {
      DevLogger.w("No JobScheduler to schedule " + task.name);
      return;
    }

    PersistableBundle extras = new PersistableBundle();
    extras.putString(EXTRA_ACTION, task.action);
    extras.putLong(EXTRA_ORIGINAL_TIMESTAMP, originalTimestamp);
    extras.putString(EXTRA_TRIGGER_TYPE, TRIGGER_JOB);

    // Scheduling with an existing job id replaces that job.
    JobInfo.Builder builder = new JobInfo.Builder(task.id, new ComponentName(context, task.jobServiceClass))
        .setExtras(extras);
    if (task.interval > 0)
    {
      // The overload with flex exists from API 24; older devices get the interval alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        builder.setPeriodic(task.interval, task.flexMillis);
      }
      else
      {
        builder.setPeriodic(task.interval);
      }
    }
    else
    {
      // Example: minDelay 1000, maxDelay 5000 and flexMillis 2000 let the job run between 1 s and
      // 7 s from now.
      builder.setMinimumLatency(task.minDelay).setOverrideDeadline(task.maxDelay + task.flexMillis);
    }

    // A failure is only logged; schedule returns normally either way.
    if (jobScheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS)
    {
      DevLogger.w("Could not schedule " + task.name);
    }
  }

  private void scheduleAlarm(ScheduledTask task, long originalTimestamp)
  {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null)
    {
      DevLogger.w("No AlarmManager to schedule " + task.name);
      return;
    }

    Intent intent = new Intent(task.action)
        .setClass(context, task.receiverClass)
        .putExtra(EXTRA_ORIGINAL_TIMESTAMP, originalTimestamp)
        .putExtra(EXTRA_TRIGGER_TYPE, TRIGGER_ALARM);
    // UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and AlarmManager cancels
    // any earlier alarm set with an equal one, meaning the same id, action and receiver, which is
    // how such a task replaces a pending one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.id, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    long now = System.currentTimeMillis();
    if (task.interval > 0)
    {
      // The first run comes at maxDelay from now and then roughly every interval; the system may
      // shift both.
      alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + task.maxDelay, task.interval, pendingIntent);
    }
    else if (task.alarmType == 0
        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()))
    {
      // The alarm is exact only for alarmType 0, and on API 31 and above only when the app may set
      // exact alarms; otherwise the window below is used.
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, now + task.minDelay, pendingIntent);
    }
    else
    {
      // Same bounds as the job case: with minDelay 1000, maxDelay 5000 and flexMillis 2000 the
      // window opens 1 s from now and lasts 6 s.
      alarmManager.setWindow(AlarmManager.RTC_WAKEUP, now + task.minDelay,
          task.maxDelay - task.minDelay + task.flexMillis, pendingIntent);
    }

    // Written after the alarm is set, overwriting any record under the same id.
    PreferencesHelper.getInstance(context).getStorage(ALARMS_FILE)
        .put(task.id + ".action", task.action)
        .put(task.id + ".receiver", task.receiverClass.getName())
        .commit();
  }

}
