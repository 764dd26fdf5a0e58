/*
 * An immutable description of one task, filled through a fluent Builder and read directly by
 * TaskScheduler through package-private fields. build copies every builder value into final
 * fields, so changing the builder afterwards does not alter a task already built.
 */
package com.nornera.android.core.private_;

import android.app.job.JobService;
import android.content.BroadcastReceiver;

/**
 * A task for the {@link TaskScheduler}: an action delivered, once or at an interval, to a job
 * service when one is set, or else by alarm to a broadcast receiver.
 */
public class ScheduledTask
{

  /**
   * Serves as the JobScheduler job id, as the request code of the alarm's PendingIntent and as the
   * key of the alarm's stored record.
   */
  final int id;
  /**
   * Delivered as the broadcast intent's action for alarms, and inside the job's extras for jobs.
   */
  final String action;
  final String name;
  /**
   * In milliseconds; a value above 0 makes the task periodic, and then minDelay only sets the
   * reported original timestamp.
   */
  final long interval;
  final long flexMillis;
  final long minDelay;
  final long maxDelay;
  /**
   * Used only when jobServiceClass is null.
   */
  final Class<? extends BroadcastReceiver> receiverClass;
  final Class<? extends JobService> jobServiceClass;
  /**
   * Read only when scheduling a one-off alarm.
   */
  final int alarmType;

  private ScheduledTask(Builder builder)
  {
    id = builder.id;
    action = builder.action;
    name = builder.name;
    interval = builder.interval;
    flexMillis = builder.flexMillis;
    minDelay = builder.minDelay;
    maxDelay = builder.maxDelay;
    receiverClass = builder.receiverClass;
    jobServiceClass = builder.jobServiceClass;
    alarmType = builder.alarmType;
  }

  /**
   * Unset delays, interval and flex are 0: a task with no interval runs once. Its first run falls
   * between minDelay and maxDelay from now, with flexMillis of leeway after maxDelay.
   */
  public static class Builder
  {

    private int id;
    private String action;
    private String name;
    private long interval;
    private long flexMillis;
    private long minDelay;
    private long maxDelay;
    private Class<? extends BroadcastReceiver> receiverClass;
    private Class<? extends JobService> jobServiceClass;
    private int alarmType = 1;

    /**
     * Scheduling a task with the id of a pending one replaces it.
     */
    public Builder setId(int id)
    {
      this.id = id;
      return this;
    }

    public Builder setAction(String action)
    {
      this.action = action;
      return this;
    }

    /**
     * A caption for logs.
     */
    public Builder setName(String name)
    {
      this.name = name;
      return this;
    }

    /**
     * In milliseconds, like every delay here; for a periodic alarm the first run falls at
     * maxDelay, not at minDelay.
     */
    public Builder setInterval(long interval)
    {
      this.interval = interval;
      return this;
    }

    public Builder setFlexMillis(long flexMillis)
    {
      this.flexMillis = flexMillis;
      return this;
    }

    public Builder setMinDelay(long minDelay)
    {
      this.minDelay = minDelay;
      return this;
    }

    public Builder setMaxDelay(long maxDelay)
    {
      this.maxDelay = maxDelay;
      return this;
    }

    public Builder setReceiverClass(Class<? extends BroadcastReceiver> receiverClass)
    {
      this.receiverClass = receiverClass;
      return this;
    }

    public Builder setJobServiceClass(Class<? extends JobService> jobServiceClass)
    {
      this.jobServiceClass = jobServiceClass;
      return this;
    }

    /**
     * 0 for an alarm that fires exactly at its time; any other value lets it fire within its
     * window, the default.
     */
    public Builder setAlarmType(int alarmType)
    {
      this.alarmType = alarmType;
      return this;
    }

    /**
     * Each call yields a new task holding the builder's current values, so one builder can produce
     * several tasks.
     */
    public ScheduledTask build()
    {
      return new ScheduledTask(this);
    }

  }

}
