/*
 * Runs on Android O and later, turning the job parameters into an Intent through JobParamsParser
 * and passing it to the shared LocationEventHandler.
 */
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobParamsParser;

/**
 * {@link JobService} implementation that forwards its job parameters to the location event handler
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.O)
@ApiAccess
public class LocationReceiverJobService extends JobService
{
  private LocationEventHandler receiverHandler;

  public boolean onStartJob(JobParameters params)
  {
    if(receiverHandler == null)
      receiverHandler = LocationEventHandler.getInstance();

    // No PendingResult exists outside a broadcast, so null is passed; returning false marks the
    // job done as soon as the handler call returns.
    receiverHandler.onReceive(this, JobParamsParser.parse(params), null);
    return false;
  }

  public boolean onStopJob(JobParameters params)
  {
    return false;
  }
}
