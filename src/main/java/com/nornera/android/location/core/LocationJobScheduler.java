/*
 * Schedules and cancels, through a TaskScheduler, the location SDK's once-a-day background task,
 * which targets LocationReceiver and, on Android 8.0 and later, also names a JobService class.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ScheduledTask;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.concurrent.TimeUnit;

public class LocationJobScheduler implements JobScheduler
{

    private static final String TAG = LogTags.forClass(LocationJobScheduler.class);

    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    
    private TaskScheduler scheduler;

    /**
     * Sets the process-wide application context as a side effect of construction.
     */
    public LocationJobScheduler(Context context, TaskScheduler scheduler)
    {
        AppContextHolder.initialize(context);
        this.scheduler = scheduler;
    }

    @Override
    public void scheduleJobs()
    {
        // Interval, flex and maximum delay are each ONE_DAY_MILLIS, 86,400,000 ms; the id matches
        // the one cancelReceiver cancels, so the two calls pair up.
        ScheduledTask.Builder builder = new ScheduledTask.Builder()
                .setId(823745845)
                .setAction("com.nornera.android.location.MSY0AJP77I4S62CTELCR")
                .setName(LocationIntents.describeAction("com.nornera.android.location.MSY0AJP77I4S62CTELCR"))
                .setInterval(ONE_DAY_MILLIS)
                .setFlexMillis(ONE_DAY_MILLIS)
                .setMaxDelay(ONE_DAY_MILLIS)
                .setReceiverClass(LocationReceiver.class);

        if(Validator.isAboveOrEqualsAndroid26())
            builder.setJobServiceClass(LocationReceiverJobService.class);

        scheduler.schedule(builder.build());
    }

    @Override
    public void cancelUpdates()
    {
        // Cancels task 22, an id this class never schedules; Main calls this on every
        // initialization.
        scheduler.cancel(22);
    }

    @Override
    public void cancelReceiver()
    {
        scheduler.cancel(823745845);
    }

}
