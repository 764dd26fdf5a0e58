/*
 * Checks that a scheduler built with real storage, settings and a real clock re-plans its
 * predicted wake-up times when a new prediction config is published on the event bus after it
 * starts. The test publishes a config with the single time of day 23:59. It then polls the
 * scheduler's predictor until its scheduled times equal exactly that instant, or the wait runs
 * out.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreFeatures;
import com.nornera.android.core.util.TimeUtils;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wake-up alarms as LocationController builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAlarmSchedulerTest
{
    @Test
    public void aNewPredictionConfigMovesThePredictedWakeUpTimes() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        // Environment is initialized first because its storage provider, consent manager and error
        // reporter are read by the builders below.
        Environment.initialize(application);
        EventBus bus = new EventBus();
        AppConfig appConfig = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(bus)
                .setParser(new AppConfigParser())
                .build();
        LocationAlarmScheduler scheduler = new LocationAlarmScheduler.Builder(application, bus)
                .setJobScheduler(new CoreFeatures.Builder().withContext(application).build().getTaskScheduler())
                .setSettings(appConfig)
                .setPermissionChecker(Environment.getConsentManager())
                .setTimer(new Clock())
                .setAlarmStore(new VisitsStorageDb.Builder().setContext(application)
                        .setLogger(Environment.getErrorReporter())
                        .setConfig(appConfig)
                        .build())
                .setStateManager(TestSetup.registerLocationSettings(application))
                .build();
        // The scheduler is started before the config is published, so it is already running when
        // the PredictionModeEvent goes out on the bus.
        scheduler.start();

        bus.publish(new PredictionModeEvent(new PredictionConfig.Builder()
                .setTimesOfDay(Collections.singleton(new TimeOfDay(23, 59)))
                .build()));

        // The expected set holds one instant, 23:59 as TimeUtils.toCalendar builds it, so any
        // other or extra scheduled time fails the equality.
        Set<Long> evening = Collections.singleton(TimeUtils.toCalendar(23, 59).getTimeInMillis());
        // The predicted times may change after publish returns, so this checks up to 50 times at
        // 100 ms, about five seconds, before the final assertion reports a mismatch.
        for (int i = 0; i < 50 && !evening.equals(scheduler.predictor.getScheduledTimesMillis()); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(evening, scheduler.predictor.getScheduledTimesMillis());
    }
}
