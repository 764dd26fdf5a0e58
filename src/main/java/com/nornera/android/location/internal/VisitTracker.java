package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.AppStateProvider;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.InLocoServiceException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.ScheduledTask;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;
import com.nornera.android.location.VisitService;
import com.nornera.android.location.core.LocationCache;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The visits client: it carries the visits VisitDetector publishes to the server. In the
 * VisitsPipeline a visit takes its fingerprint as trigger (status 1), waits there for the address
 * of its GPS fix when it has one (status 2), and once complete (status 3) is published as a
 * VisitUpdateEvent and reported: alone, or in bulk with the visits whose report failed before
 * (status 4). The server's results are published on the bus; visits it answers with an error are
 * dropped. After any other failure the "network available" task retries the waiting visits
 * RETRY_DELAY later, and so does a start past that deadline. The pipeline is kept in the store, so waiting visits outlive the process. Visits are
 * reported only while the visits client is enabled and the user's consent and country allow it.
 */
public class VisitTracker extends LifecycleComponent
{
    private static final String TAG = LogTags.forClass(VisitTracker.class);

    private static final String ACTION_NETWORK_AVAILABLE = "com.nornera.android.1GVJUGFYNW7C06YPZEXT";
    private static final int RETRY_TASK_ID = 823745846;
    private static final long RETRY_DELAY = TimeUnit.MINUTES.toMillis(15);

    /**
     * The most visits the pipeline holds; the oldest go first.
     */
    private static final int MAX_EVENTS = 100;

    private static final int STATUS_TRIGGER = 1;
    private static final int STATUS_ADDRESS = 2;
    private static final int STATUS_READY = 3;
    private static final int STATUS_FAILED = 4;

    private final ConsentManager privacy;
    private final AppConfig settings;
    private final SdkErrorReporter errorReporter;
    private final VisitService visitService;
    private final Clock clock;
    private final SettingsStore store;
    private final TaskScheduler jobScheduler;

    private VisitsPipeline pipeline;

    private final ServiceLocationListener<VisitEvent> visitListener;
    private final ServiceLocationListener<BroadcastEvent> broadcastListener;

    private VisitTracker(Builder builder)
    {
        super(builder.eventBus);

        AppContextHolder.initialize(builder.context);
        privacy = builder.privacy;
        settings = builder.settings;
        errorReporter = builder.errorReporter;
        visitService = builder.visitService;
        clock = builder.clock;
        store = builder.store;
        jobScheduler = builder.jobScheduler;

        visitListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<VisitEvent>(this)
        {
            @Override
            public void onEvent(VisitEvent visit)
            {
                addVisit(visit);
            }
        });

        broadcastListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<BroadcastEvent>(this)
        {
            @Override
            public void onEvent(BroadcastEvent event)
            {
                if (ACTION_NETWORK_AVAILABLE.equals(event.getAction()))
                {
                    reportFailed();
                }
            }
        });
    }

    @Override
    public void start()
    {
        super.start();

        pipeline = store.getState();
        if (pipeline == null)
        {
            pipeline = new VisitsPipeline(MAX_EVENTS);
        }
        pipeline.setListener(new VisitsPipeline.Listener()
        {
            @Override
            public void onEvent(final VisitEvent visit)
            {
                publishEvent(new VisitUpdateEvent(visit));
                // Reported after the pipeline has finished moving the visit.
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        report(visit);
                    }
                });
            }
        });

        eventBus.subscribe(VisitEvent.class, visitListener);
        eventBus.subscribe(BroadcastEvent.class, broadcastListener);
    }

    @Override
    public void onStart()
    {
        // A report cut short by the end of the process is retried with the failed ones, and visits
        // still waiting for their address ask for it again.
        pipeline.moveEvents(STATUS_READY, STATUS_FAILED);
        save();
        for (VisitEvent visit : new ArrayList<>(pipeline.getEvents(STATUS_ADDRESS)))
        {
            requestAddress(visit);
        }
        if (clock.currentTimeMillis() >= store.getDeadline())
        {
            reportFailed();
        }
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(VisitEvent.class, visitListener);
        eventBus.unsubscribe(BroadcastEvent.class, broadcastListener);
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    private void addVisit(VisitEvent visit)
    {
        pipeline.addEvent(STATUS_TRIGGER, visit);
        if (visit.hasFingerprint())
        {
            pipeline.attachTrigger(visit.getFingerprint());
        }
        else
        {
            pipeline.moveEvents(STATUS_TRIGGER, STATUS_READY);
        }
        save();
        if (pipeline.getEvents(STATUS_ADDRESS).contains(visit))
        {
            requestAddress(visit);
        }
    }

    /**
     * The geocoder blocks, so it is asked on a background thread.
     */
    private void requestAddress(final VisitEvent visit)
    {
        final LocationFix fix = visit.getFingerprint().getGpsScan().getGpsFix();
        Environment.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                final SerializableAddress address = fix != null ? visitService.getAddress(fix.getLatitude(), fix.getLongitude()) : null;
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pipeline.attachAddress(visit, address);
                        save();
                    }
                });
            }
        });
    }

    private void report(final VisitEvent visit)
    {
        if (!isReportAllowed())
        {
            pipeline.removeEvent(STATUS_READY, visit);
            save();
            return;
        }

        final List<VisitEvent> failed = new ArrayList<>(pipeline.getEvents(STATUS_FAILED));
        if (failed.isEmpty())
        {
            visitService.requestVisit(visit, new ResultCallback<VisitResult>()
            {
                @Override
                public void onResult(final VisitResult result)
                {
                    runWhenActive(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pipeline.removeEvent(STATUS_READY, visit);
                            save();
                            publishResults(Collections.singleton(result));
                            LocationIntents.onVisitsEvent(AppContextHolder.getContext(), visit, result);
                        }
                    });
                }

                @Override
                public void onError(Throwable error)
                {
                    onReportFailed(Collections.singletonList(visit), Collections.<VisitEvent>emptyList(), error);
                }
            });
        }
        else
        {
            sendBulk(Collections.singleton(visit), failed);
        }
    }

    private void reportFailed()
    {
        List<VisitEvent> failed = new ArrayList<>(pipeline.getEvents(STATUS_FAILED));
        if (!failed.isEmpty() && isReportAllowed())
        {
            sendBulk(null, failed);
        }
    }

    private void sendBulk(final Set<VisitEvent> realtimeEvents, final List<VisitEvent> failed)
    {
        BulkVisitRequest request = new BulkVisitRequest(realtimeEvents, new HashSet<>(failed));
        final Set<VisitEvent> events = request.getAllEvents();
        visitService.requestBulkVisits(request, new ResultCallback<Set<VisitResult>>()
        {
            @Override
            public void onResult(final Set<VisitResult> results)
            {
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pipeline.removeEvents(STATUS_FAILED, failed);
                        if (realtimeEvents != null)
                        {
                            pipeline.removeEvents(STATUS_READY, new ArrayList<>(realtimeEvents));
                        }
                        save();
                        publishResults(results);
                        LocationIntents.onVisitsBatch(AppContextHolder.getContext(), events, results);
                    }
                });
            }

            @Override
            public void onError(Throwable error)
            {
                onReportFailed(realtimeEvents != null ? new ArrayList<>(realtimeEvents) : Collections.<VisitEvent>emptyList(), failed, error);
            }
        });
    }

    /**
     * Visits the server answered with an error are dropped, as a retry would get the same answer.
     * After any other failure the visits wait with the failed ones, and the retry is scheduled.
     */
    private void onReportFailed(final List<VisitEvent> visits, final List<VisitEvent> failed, final Throwable error)
    {
        errorReporter.report(TAG, error, LocationConstants.LOCATION);
        runWhenActive(new Runnable()
        {
            @Override
            public void run()
            {
                if (error instanceof InLocoServiceException)
                {
                    pipeline.removeEvents(STATUS_READY, visits);
                    pipeline.removeEvents(STATUS_FAILED, failed);
                    save();
                    return;
                }
                pipeline.moveEvents(visits, STATUS_READY, STATUS_FAILED);
                store.setDeadline(clock.currentTimeMillis() + RETRY_DELAY);
                save();
                scheduleRetry();
            }
        });
    }

    private void publishResults(Set<VisitResult> results)
    {
        // The bulk answer is null when the server sent no results.
        if (results != null)
        {
            for (VisitResult result : results)
            {
                publishEvent(result);
            }
        }
    }

    private void scheduleRetry()
    {
        ScheduledTask.Builder task = new ScheduledTask.Builder()
                .setId(RETRY_TASK_ID)
                .setAction(ACTION_NETWORK_AVAILABLE)
                .setName(LocationIntents.describeAction(ACTION_NETWORK_AVAILABLE))
                .setMinDelay(RETRY_DELAY)
                .setMaxDelay(RETRY_DELAY)
                .setReceiverClass(LocationReceiver.class);

        if (Validator.isAboveOrEqualsAndroid26())
        {
            task.setJobServiceClass(LocationReceiverJobService.class);
        }

        jobScheduler.schedule(task.build());
    }

    private boolean isReportAllowed()
    {
        VisitsClientConfig config = settings.getVisitsClientConfig();
        return (config == null || config.isEnabled()) && privacy.isAllowed();
    }

    private void save()
    {
        store.setState(pipeline);
    }

    public static class Builder
    {
        private final Context context;
        private final EventBus eventBus;
        private ConsentManager privacy;
        private AppConfig settings;
        private SdkErrorReporter errorReporter;
        private VisitService visitService;
        private Clock clock;
        private SettingsStore store;
        private TaskScheduler jobScheduler;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        /**
         * The privacy state: visits are reported only while it allows data collection.
         */
        public Builder withPrivacy(ConsentManager privacy)
        {
            this.privacy = privacy;
            return this;
        }

        public Builder withSettings(AppConfig settings)
        {
            this.settings = settings;
            return this;
        }

        public Builder withLogger(SdkErrorReporter errorReporter)
        {
            this.errorReporter = errorReporter;
            return this;
        }

        public Builder withVisitService(VisitService visitService)
        {
            this.visitService = visitService;
            return this;
        }

        public Builder withClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder withStore(SettingsStore store)
        {
            this.store = store;
            return this;
        }

        /**
         * Not kept: a visit takes its irregularity bitmap from the location broker when it is built.
         */
        public Builder withDeviceInfo(LocationCache deviceInfo)
        {
            return this;
        }

        public Builder withJobScheduler(TaskScheduler jobScheduler)
        {
            this.jobScheduler = jobScheduler;
            return this;
        }

        /**
         * Not kept: a visit carries the app state VisitDetector gave it.
         */
        public Builder withAppState(AppStateProvider appState)
        {
            return this;
        }

        public VisitTracker build()
        {
            return new VisitTracker(this);
        }
    }
}
