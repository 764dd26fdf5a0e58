/*
 * Turns a set of times of day into Calendar values once, at construction. getNextDelayMillis
 * returns the wait until the nearest time still ahead of the clock, plus a random jitter of zero
 * to ten minutes. getScheduledTimesMillis exposes the same times without jitter, and
 * VisitTimeChecker builds its windows from them.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.TimeUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class JitteredScheduler
{
    /**
     * 10 minutes is 600000 ms. nextInt(maxJitterMillis + 1) draws from 0 to 600000 inclusive.
     */
    @VisibleForTesting static final int maxJitterMillis =
            (int) TimeUnit.MINUTES.toMillis(10);

    /**
     * Filled once from the builder's times and not changed afterwards. Equal Calendar values
     * collapse in the set.
     */
    @VisibleForTesting Set<Calendar> scheduledTimes;
    private Clock clock;

    public static class Builder
    {
        private Set<TimeOfDay> timeRanges;
        private Clock clock;

        public Builder setTimeRanges(Set<TimeOfDay> timeRanges)
        {
            this.timeRanges = timeRanges;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public JitteredScheduler build()
        {
            return new JitteredScheduler(this);
        }
    }

    private JitteredScheduler(JitteredScheduler.Builder builder)
    {
        clock = builder.clock;
        scheduledTimes = new HashSet<>();
        // setTimeRanges must be called before build(), since addTimes iterates the set and throws
        // on null.
        addTimes(builder.timeRanges);
    }

    public long getNextDelayMillis()
    {
        long currentTime = clock.currentTimeMillis();
        long closestTime = Long.MAX_VALUE;

        // Times at or before now are skipped, and nothing rolls over to a later day here. At 10:00
        // with 09:00 and 14:00 scheduled, the delay is 14400000 ms; once past 14:00 it is
        // Long.MAX_VALUE.
        for (Calendar t : scheduledTimes)
        {
            long nextTimeMillis = t.getTimeInMillis();
            if (currentTime < nextTimeMillis)
            {
                long delayMillis = nextTimeMillis - currentTime;
                if (delayMillis < closestTime)
                {
                    closestTime = delayMillis;
                }
            }
        }

        return addJitter(closestTime);
    }

    @NonNull
    public Set<Long> getScheduledTimesMillis()
    {
        Set<Long> millis = new HashSet<>();

        for (Calendar scheduledTime : scheduledTimes)
        {
            millis.add(scheduledTime.getTimeInMillis());
        }

        return millis;
    }

    private long addJitter(long delay)
    {
        long jitteredDelay = delay + new Random().nextInt(maxJitterMillis + 1);
        // Long.MAX_VALUE means no future time and is returned without jitter. For any other delay,
        // 14400000 becomes a value between 14400000 and 15000000.
        return delay != Long.MAX_VALUE ? jitteredDelay : Long.MAX_VALUE;
    }

    private void addTimes(Set<TimeOfDay> timeRanges)
    {
        for (TimeOfDay tr : timeRanges)
        {
            scheduledTimes.add(TimeUtils.toCalendar(tr.getHour(), tr.getMinute()));
        }
    }
}
