/*
 * Publishes a PredictionRateEvent saying whether the current time lies near one of the configured
 * times of day: 1 inside any window, 0 otherwise. start() loads the config and builds a
 * JitteredScheduler from its times of day. onStart() reads the scheduler's unjittered times,
 * widens each into a window and checks the clock against them, but only when
 * connectivityChecker.isAllowed(). scheduler stays null until start() has run, so onStart()
 * depends on start() coming first.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class VisitTimeChecker extends LifecycleComponent
{
    private static final String TAG = LogTags.forClass(VisitTimeChecker.class);
    private Clock clock;
    private AppConfig settingsStore;
    private ConsentManager connectivityChecker;
    /**
     * Rebuilt on every start(), so times of day changed in the stored config take effect at the
     * next start.
     */
    @VisibleForTesting JitteredScheduler scheduler;

    /**
     * 15 minutes, 900000 ms, added on both sides of the visit window.
     */
    @VisibleForTesting static final long windowMarginMillis =
            TimeUnit.MINUTES.toMillis(15);
    /**
     * 30 minutes, 1800000 ms, placed before each scheduled time.
     */
    @VisibleForTesting static final long visitWindowMillis =
            TimeUnit.MINUTES.toMillis(30);

    public static class Builder
    {
        private Context context;
        private EventBus eventBus;
        private AppConfig settingsStore;
        private Clock clock;
        private ConsentManager connectivityChecker;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setSettingsStore(AppConfig settingsStore)
        {
            this.settingsStore = settingsStore; return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock; return this;
        }

        public Builder setConnectivityChecker(ConsentManager connectivityChecker)
        {
            this.connectivityChecker = connectivityChecker; return this;
        }

        public VisitTimeChecker build()
        {
            return new VisitTimeChecker(this);
        }
    }

    private VisitTimeChecker(Builder builder)
    {
        super(builder.eventBus);

        AppContextHolder.initialize(builder.context);
        clock = builder.clock;
        settingsStore = builder.settingsStore;
        connectivityChecker = builder.connectivityChecker;
    }

    @Override
    public void start()
    {
        super.start();

        // The config is read here only, not in the constructor, and this class has no
        // config-change listener.
        PredictionConfig config = loadConfig();

        scheduler = new JitteredScheduler.Builder()
                .setTimeRanges(config.getTimesOfDay())
                .setClock(clock)
                .build();
    }

    @Override
    public void onStart()
    {
        // When not allowed, nothing is published, not even a 0 rate.
        if (connectivityChecker.isAllowed())
        {
            publishPredictionRate();
        }
    }

    @Override
    public void onStop()
    {
        stop();
    }

    @Override
    public void onFinish()
    {

    }

    // publishes 1 when the current time falls inside a window around a scheduled time, else 0
    private void publishPredictionRate()
    {
        // Jitter plays no part here, because getScheduledTimesMillis returns the plain scheduled
        // times.
        Set<TimeWindow> windows = buildWindows(scheduler.getScheduledTimesMillis());

        long currentTime = clock.currentTimeMillis();

        boolean inWindow = isTimeInWindows(windows, currentTime);

        PredictionRateEvent rateEvent = new PredictionRateEvent(inWindow ? 1 : 0);

        publishEvent(rateEvent);
    }

    private Set<TimeWindow> buildWindows(Set<Long> scheduledTimes)
    {
        Set<TimeWindow> windows = new HashSet<>();
        for (Long times : scheduledTimes)
        {
            // The window for time T runs from T - 45 min to T + 15 min. T at 12:00 gives 11:15 to
            // 12:15; whether the ends themselves count is up to TimeWindow.contains.
            windows.add(new TimeWindow(times - windowMarginMillis - visitWindowMillis,
                    times + windowMarginMillis));
        }
        return windows;
    }

    private boolean isTimeInWindows(Set<TimeWindow> windows, long currentTime)
    {
        // The first matching window ends the search. An empty set of times yields false, and so a
        // rate of 0.
        for (TimeWindow window : windows)
        {
            if (window.contains(currentTime))
            {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private PredictionConfig loadConfig()
    {
        PredictionConfig predictionConfig = settingsStore.getVisitPredictionConfig();

        if (predictionConfig == null)
        {
            predictionConfig = new PredictionConfig();
        }

        return predictionConfig;
    }
}
