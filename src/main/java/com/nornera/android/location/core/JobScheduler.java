/*
 * Contract for scheduling and cancelling the SDK's periodic background jobs.
 */
package com.nornera.android.location.core;

public interface JobScheduler
{

    void scheduleJobs();

    void cancelUpdates();

    void cancelReceiver();

}
