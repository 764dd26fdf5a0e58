/*
 * Copies the job's extras, takes the action out of the copy, and returns an intent with that
 * action and the remaining extras.
 */
package com.nornera.android.core.private_;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns the parameters of a job the {@link TaskScheduler} scheduled into the intent an alarm would
 * have delivered: the task's action, with the scheduler's extras.
 */
public final class JobParamsParser
{

  private JobParamsParser()
  {
  }

  public static Intent parse(JobParameters params)
  {
    // Copied first, so removing the action leaves the job's own extras unchanged.
    Bundle extras = new Bundle(params.getExtras());
    Intent intent = new Intent(extras.getString(TaskScheduler.EXTRA_ACTION));
    extras.remove(TaskScheduler.EXTRA_ACTION);
    return intent.putExtras(extras);
  }

}
