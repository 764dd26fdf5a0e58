/*
 * Tests StartupSequence over a private EventBus, using StandbyBucketTask instances as the tasks.
 * The sequence's own events are recorded by simple class name into a blocking queue, and next()
 * reads them in order. The tests cover three things: a normal start and the crash-then-stop
 * shutdown, a task that throws on start and brings the whole sequence down, and the standby task's
 * once-a-day report driven by a fake clock.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.internal.DailyStandbyBuckets;
import com.nornera.android.location.internal.LifecycleComponent;
import com.nornera.android.location.internal.StandbyBucketTask;
import com.nornera.android.location.internal.SequenceStartedEvent;
import com.nornera.android.location.internal.SequenceStoppedEvent;
import com.nornera.android.location.internal.SequenceTornDownEvent;
import com.nornera.android.location.internal.ServiceCrashEvent;
import com.nornera.android.location.internal.ServiceStopEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupSequenceTest
{
    /**
     * One bus shared by the sequence, its tasks and the listeners. Events published here never
     * reach other tests.
     */
    private final EventBus bus = new EventBus();
    /**
     * A blocking queue, because tasks run on their own threads. next() can wait for an event
     * instead of racing it.
     */
    private final BlockingQueue<String> sequenceEvents = new LinkedBlockingQueue<>();

    @Before
    public void listenToTheSequence()
    {
        // One listener records all three sequence events, so the queue keeps their relative order.
        Listener<Event> recorder = new Listener<Event>()
        {
            @Override
            public void onEvent(Event event)
            {
                sequenceEvents.add(event.getClass().getSimpleName());
            }
        };
        bus.subscribe(SequenceStartedEvent.class, recorder);
        bus.subscribe(SequenceStoppedEvent.class, recorder);
        bus.subscribe(SequenceTornDownEvent.class, recorder);
    }

    @Test
    public void startsItsTasksAndReportsWhenAllHaveStartedFinishedAndStopped() throws Exception
    {
        StandbyBucketTask first = placeTask(new Clock());
        StandbyBucketTask second = placeTask(new Clock());
        StartupSequence sequence = sequenceOf(first, second);
        final CountDownLatch callbackRan = new CountDownLatch(1);

        // The callback runs once the sequence has started. The latch lets the test wait for it
        // across threads.
        sequence.startWithCallback(new Runnable()
        {
            @Override
            public void run()
            {
                callbackRan.countDown();
            }
        });

        assertEquals("SequenceStartedEvent", next());
        assertTrue(callbackRan.await(5, TimeUnit.SECONDS));
        assertTrue(first.isActive() && second.isActive());

        // LocationController ends a session this way: ServiceCrashEvent, then ServiceStopEvent
        // once the sequence has reported SequenceStoppedEvent.
        bus.publish(new ServiceCrashEvent());
        // A crash must stop the tasks first. Only after that does a stop event tear the sequence
        // down.
        assertEquals("SequenceStoppedEvent", next());
        bus.publish(new ServiceStopEvent());
        assertEquals("SequenceTornDownEvent", next());
        assertFalse(first.isActive() || second.isActive() || sequence.isActive());
    }

    @Test
    public void aTaskThatThrowsStopsEveryTaskAndTearsTheSequenceDown() throws Exception
    {
        // Without a clock the task throws in onStart, on its own thread.
        StandbyBucketTask broken = placeTask(null);
        StandbyBucketTask other = placeTask(new Clock());
        StartupSequence sequence = sequenceOf(broken, other);

        // The start is left without a callback here, because the start never succeeds.
        sequence.startSequence();

        // The first recorded event is the teardown, so no SequenceStartedEvent was published
        // before it.
        assertEquals("SequenceTornDownEvent", next());
        assertFalse(broken.isActive() || other.isActive() || sequence.isActive());
    }

    @Test
    public void theStandbyBucketTaskReportsEachWholeDayOnce() throws Exception
    {
        final Calendar now = Calendar.getInstance();
        // A mutable Calendar that the clock below reads on every call. Advancing it moves the
        // task's notion of now.
        now.set(2026, Calendar.DECEMBER, 10, 14, 0, 0);
        StandbyBucketTask task = placeTask(new Clock()
        {
            @Override
            public long currentTimeMillis()
            {
                return now.getTimeInMillis();
            }
        });
        final List<String> days = new ArrayList<>();
        bus.subscribe(DailyStandbyBuckets.class, new Listener<DailyStandbyBuckets>()
        {
            @Override
            public void onEvent(DailyStandbyBuckets event)
            {
                // Collects the day each report names, in the order the reports arrive.
                days.add(event.getEventDate());
            }
        });

        // The first run only notes the day; each run on the days after reports the day before.
        for (int run = 0; run < 3; run++)
        {
            // Trace: run 0 on 12-10 only stores the day. Run 1 on 12-11 reports 2026-12-10. Run 2
            // on 12-12 reports 2026-12-11.
            task.onStart();
            now.add(Calendar.DAY_OF_MONTH, 1);
        }

        assertEquals(Arrays.asList("2026-12-10", "2026-12-11"), days);
    }

    private StartupSequence sequenceOf(LifecycleComponent... tasks)
    {
        // registerListeners must come before a start. Without it the sequence would not hear the
        // crash and stop events the test publishes.
        StartupSequence sequence = new StartupSequence(RuntimeEnvironment.getApplication(), bus, Arrays.asList(tasks));
        sequence.registerListeners();
        return sequence;
    }

    private StandbyBucketTask placeTask(Clock clock)
    {
        // Initialized on every call, because the standby state provider below comes from the
        // Environment.
        Environment.initialize(RuntimeEnvironment.getApplication());
        return new StandbyBucketTask.Builder(RuntimeEnvironment.getApplication(), bus)
            .preferenceStore(Environment.getStandbyStateProvider())
            .provider(clock)
            .build();
    }

    private String next() throws InterruptedException
    {
        // Returns null after five seconds, so a missing event fails the assertion instead of
        // hanging the test.
        return sequenceEvents.poll(5, TimeUnit.SECONDS);
    }
}
