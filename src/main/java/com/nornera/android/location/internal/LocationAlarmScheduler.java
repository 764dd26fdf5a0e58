/*
 * Schedules a repeating wake-up alarm for location work. The gap between alarms grows with how
 * many alarms fired recently, or comes from a predictor over configured times of day. Five
 * event-bus listeners are subscribed in start and removed in onStop: broadcasts, state
 * transitions, prediction config, limited mode and permission changes. Each path checks
 * isWakeupAllowed and falls back to onFinish, which cancels the alarm. Past alarm times sit in a
 * time-ordered queue persisted through the alarm store, which computeNextDelay reads for backoff.
 * reschedule wipes that history and uses the predictor's delay instead.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.BroadcastEvent;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ScheduledTask;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class LocationAlarmScheduler extends LifecycleComponent
{

    private static final String TAG = LogTags.forClass( LocationAlarmScheduler.class );


    /**
     * Thirty minutes, or 1,800,000 ms, used as the flex window of every alarm scheduleAlarm
     * registers.
     */
    @VisibleForTesting
    static final long PREDICTION_WINDOW = TimeUnit.MINUTES.toMillis( 30L );

    /**
     * Replaced only through setConfig, which also rebuilds the predictor so both stay based on the
     * same time ranges.
     */
    @VisibleForTesting
    PredictionConfig config;

    @VisibleForTesting
    JitteredScheduler predictor;

    /**
     * Min-heap of alarm timestamps, so peek returns the oldest. It is replaced from the store in
     * start, emptied in onStop, and recreated in reschedule.
     */
    @VisibleForTesting
    @NonNull
    Queue<Long> alarmQueue;

    /**
     * Each listener field is subscribed to the event type in its generic parameter, not the one
     * its name suggests. For example, lastLocationListener receives StateTransitionEvent.
     */
    @VisibleForTesting
    ServiceLocationListener<BroadcastEvent> locationEventListener;

    @VisibleForTesting
    ServiceLocationListener<StateTransitionEvent> lastLocationListener;

    @VisibleForTesting
    ServiceLocationListener<ModeEvent> transitionListener;

    @VisibleForTesting
    ServiceLocationListener<LimitedModeEvent> geofenceListener;

    @VisibleForTesting
    ServiceLocationListener<LocationPermissionChangedEvent> predictionListener;


    private TaskScheduler jobScheduler;

    private ConsentManager permissionChecker;

    private SettingsStore alarmStore;

    private LocationSettings stateManager;

    private AppConfig settings;

    private Clock timer;

    /**
     * Order matters here: config must be loaded before the predictor and queue, because both read
     * it. The PriorityQueue constructor throws if the configured max alarm count is below 1.
     */
    private LocationAlarmScheduler( Builder builder )
    {
        super( builder.eventBus );

        AppContextHolder.initialize( builder.context );

        timer = builder.timer;

        jobScheduler = builder.jobScheduler;

        settings = builder.settings;

        permissionChecker = builder.permissionChecker;

        alarmStore = builder.alarmStore;

        stateManager = builder.stateManager;

        config = loadConfig();

        predictor = new JitteredScheduler.Builder()
                .setClock( timer )
                .setTimeRanges( config.getTimesOfDay() )
                .build();

        // Broadcast actions are handled only while wakeup is allowed. Otherwise they are ignored
        // without calling onFinish.
        locationEventListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter( this )
        {
            public void onEvent( BroadcastEvent broadcastEvent )
            {
                if ( isWakeupAllowed() )
                {
                    handleAction( broadcastEvent.getAction() );
                }
            }

            @Override
            public void handleEvent( Event event )
            {
                onEvent( ( BroadcastEvent ) event );
            }
        } );

        lastLocationListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter( this )
        {
            public void onEvent( StateTransitionEvent transitionEvent )
            {
                if ( isWakeupAllowed() )
                {
                    onPrediction( transitionEvent.getCurrentState() );
                }
            }

            @Override
            public void handleEvent( Event event )
            {
                onEvent( ( StateTransitionEvent ) event );
            }
        } );

        // Every delivered ModeEvent is cast to PredictionModeEvent, so any other ModeEvent type
        // fails with a ClassCastException.
        transitionListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter( this )
        {
            public void onEvent( ModeEvent modeEvent )
            {
                setConfig( ( ( PredictionModeEvent ) modeEvent ).getPredictionConfig() );
            }

            @Override
            public void handleEvent( Event event )
            {
                onEvent( ( ModeEvent ) event );
            }
        } );

        geofenceListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter( this )
        {
            public void onEvent( LimitedModeEvent limitedModeEvent )
            {
                onGeofenceChanged();
            }

            @Override
            public void handleEvent( Event event )
            {
                onEvent( ( LimitedModeEvent ) event );
            }
        } );

        // Calls onFinish unless wakeup is allowed and the event reports isChangedPermission as
        // true. In that one case it returns without doing anything.
        predictionListener = new ServiceLocationListener<>( new ServiceEventListenerAdapter( this )
        {
            public void onEvent( LocationPermissionChangedEvent locationPermissionChangedEvent )
            {
                if ( isWakeupAllowed() && locationPermissionChangedEvent.isChangedPermission() )
                {
                    return;
                }
                else
                {
                    onFinish();
                }
            }

            @Override
            public void handleEvent( Event event )
            {
                onEvent( ( LocationPermissionChangedEvent ) event );
            }
        } );

        alarmQueue = new PriorityQueue<>( config.getMaxAlarmCount() );



    }

    /**
     * Subscriptions are made before the persisted history replaces the constructor's empty queue.
     */
    @Override
    public void start()
    {
        super.start();

        eventBus.subscribe( PredictionModeEvent.class, transitionListener );
        eventBus.subscribe( BroadcastEvent.class, locationEventListener );
        eventBus.subscribe( StateTransitionEvent.class, lastLocationListener );
        eventBus.subscribe( LimitedModeEvent.class, geofenceListener );
        eventBus.subscribe( LocationPermissionChangedEvent.class, predictionListener );

        alarmQueue = alarmStore.getHistory();
    }

    /**
     * Requests visits mode with transitionListener as its listener. It then cancels jobs 5 and 6,
     * and cancels the alarm too if wakeup is not currently allowed.
     */
    @Override
    public void onStart()
    {
        publishEvent( new VisitsModeRequest( 1, transitionListener ) );

        jobScheduler.cancel( 5 );
        jobScheduler.cancel( 6 );

        if ( !isWakeupAllowed() )
        {
            onFinish();
        }
    }

    /**
     * Only the in-memory queue is cleared. The persisted history stays until a recovery, boot or
     * reschedule clears it.
     */
    @Override
    public void onStop()
    {
        eventBus.unsubscribe( BroadcastEvent.class, locationEventListener );
        eventBus.unsubscribe( StateTransitionEvent.class, lastLocationListener );
        eventBus.unsubscribe( PredictionModeEvent.class, transitionListener );
        eventBus.unsubscribe( LimitedModeEvent.class, geofenceListener );
        eventBus.unsubscribe( LocationPermissionChangedEvent.class, predictionListener );

        alarmQueue.clear();
        stop();
    }

    /**
     * Cancels the alarm job id used by scheduleAlarm along with jobs 5 and 6, and forgets the
     * stored origin. The alarm history is kept.
     */
    @Override
    public void onFinish()
    {
        jobScheduler.cancel( 823745824 );
        jobScheduler.cancel( 5 );
        jobScheduler.cancel( 6 );

        alarmStore.clearAlarmOrigin();
    }

    /**
     * An equal config, judged by PredictionConfig.equals, is a no-op. A changed one re-runs
     * onPrediction with the last stored profile. Nothing is scheduled when no profile has been
     * stored.
     */
    private void setConfig( PredictionConfig predictionConfig )
    {
        if ( !config.equals( predictionConfig ) )
        {
            config = predictionConfig;
            // The predictor takes its time ranges from the config, so it follows the new one.
            predictor = new JitteredScheduler.Builder()
                    .setClock( timer )
                    .setTimeRanges( config.getTimesOfDay() )
                    .build();

            if ( isWakeupAllowed() )
            {
                StateTransitionEvent transitionEvent = alarmStore.getProfile();

                if ( transitionEvent != null )
                {
                    onPrediction( transitionEvent.getCurrentState() );
                }
            }
            else
            {
                onFinish();
            }
        }
    }

    /**
     * A null action, or any action not matched by the switch, publishes nothing. The recovery and
     * boot actions clear the persisted history, while the alarm action records the current time as
     * a fired alarm.
     */
    private void handleAction( String action )
    {
        if ( action != null )
        {
            String triggerType = "unknown";
            String alarmOrigin = null;
            long timestamp = timer.currentTimeMillis();

            switch ( action )
            {
                case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                    triggerType = "recovery_alarm";
                    clearAlarmHistory();
                    break;
                case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                    triggerType = "alarm";

                    // The origin is read before any later scheduling overwrites it, so the event
                    // reports which path set the alarm that just fired.
                    alarmOrigin = alarmStore.getAlarmOrigin();
                    addAlarm( System.currentTimeMillis() );
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    triggerType = "boot_completed";
                    clearAlarmHistory();
                    break;
            }

            if ( !triggerType.equals( "unknown" ) )
            {
                publishEvent( new WakeUpTriggerEvent.Builder()
                        .setTriggerType( triggerType )
                        .setTimestamp( timestamp )
                        .setAlarmOrigin( alarmOrigin )
                        .build() );
            }


        }
    }

    /**
     * A known, non-transit state hands over to the predictor through reschedule. A transit or
     * unknown state schedules the backoff delay from computeNextDelay, with origin "predictor".
     */
    private void onPrediction( @NonNull State profile )
    {
        if ( !profile.isTransit() && !profile.isUnknown() )
        {
            reschedule();
        }
        else
        {
            alarmStore.setAlarmOrigin( "predictor" );

            long delay = computeNextDelay();

            scheduleAlarm( delay );
        }
    }

    private void clearAlarmHistory()
    {
        alarmStore.clearHistory();
    }

    /**
     * All four checks must pass. Because && short-circuits, the background config store is only
     * read when the first three pass.
     */
    private boolean isWakeupAllowed()
    {
        return config.isEnabled()
                && permissionChecker.isAllowed()
                && isBackgroundEnabled()
                && BackgroundConfigStore.getInstance( AppContextHolder.getContext() ).getConfig().isBackgroundWakeupEnabled();
    }

    /**
     * Falls back to a default PredictionConfig when settings hold none.
     */
    @NonNull
    private PredictionConfig loadConfig()
    {
        PredictionConfig config = settings.getVisitPredictionConfig();

        return config != null ? config : new PredictionConfig();
    }

    private boolean isBackgroundEnabled()
    {
        return stateManager.isDeviceLocationEnabled();
    }

    /**
     * Pruning first keeps only alarms within the max interval window, so the queue size used for
     * backoff counts recent alarms only.
     */
    private void addAlarm( long timestamp )
    {
        pruneOldAlarms();

        alarmQueue.add( timestamp );

        alarmStore.setHistory( alarmQueue );
    }

    // Delay grows with the number of recent alarms and is clamped to the configured bounds
    private long computeNextDelay()
    {
        // Worked example with min 60,000, max 3,600,000, threshold 3, max count 5 and a nonzero
        // linear mode. Size 0 gives 60,000, and size 2 gives 120,000. Size 3 gives 120,000 and
        // size 4 gives 240,000. At size 5, if the oldest alarm was 50 minutes ago, the wait is
        // 3,600,000 − 3,000,000 = 600,000. The result is then clamped, with the minimum applied
        // last, so it wins if the bounds cross.
        long delay;

        int size = alarmQueue.size();

        if ( size >= config.getMaxAlarmCount() )
        {
            // The head is the oldest alarm. The next alarm waits until that alarm falls out of the
            // max interval window.
            long oldest = alarmQueue.peek();

            delay = ( oldest + config.getMaxIntervalMillis() ) - System.currentTimeMillis();
        }
        else
        {
            int threshold = config.getExponentialThreshold();

            if ( size >= threshold )
            {
                delay = exponentialDelay( size, threshold );
            }
            else
            {
                delay = linearDelay( size );
            }
        }

        return Math.max( Math.min( config.getMaxIntervalMillis(), delay ), config.getMinIntervalMillis() );
    }

    /**
     * Doubles the minimum once per step past the threshold, starting at exponent 1. Size equal to
     * the threshold gives twice the minimum.
     */
    private long exponentialDelay( int size, int threshold )
    {
        int exp = size - threshold + 1;

        return config.getMinIntervalMillis() * ( long ) Math.pow( 2, exp );
    }

    /**
     * Linear mode 0 always returns the minimum. Any other mode multiplies the minimum by the queue
     * size, with an empty queue treated as 1.
     */
    private long linearDelay( int size )
    {
        long delay = config.getMinIntervalMillis();

        int multiplier = size > 0 ? size : 1;

        return config.getLinearBackoffMode() == 0 ? delay : multiplier * delay;
    }

    /**
     * Clamps in the opposite order from computeNextDelay, so here the maximum wins if the bounds
     * cross.
     */
    private long predictedInterval()
    {
        long interval = predictor.getNextDelayMillis();

        return Math.min( config.getMaxIntervalMillis(), Math.max( config.getMinIntervalMillis(), interval ) );
    }

    /**
     * Stops at the first unexpired head, because heap order means every remaining timestamp is
     * newer.
     */
    private void pruneOldAlarms()
    {
        while ( !alarmQueue.isEmpty() )
        {
            if ( isExpired( alarmQueue.peek() ) )
            {
                alarmQueue.poll();
            }
            else
            {
                break;
            }
        }
    }

    /**
     * For example, with a max interval of 3,600,000, any alarm more than one hour before now
     * counts as expired.
     */
    private boolean isExpired( long timestamp )
    {
        return timestamp < ( System.currentTimeMillis() - config.getMaxIntervalMillis() );
    }

    /**
     * Min and max delay are equal, so timing slack comes only from the 30-minute flex. A job
     * service class is added only on Android 8.0 (API 26) and later.
     */
    private void scheduleAlarm( long delay )
    {
        ScheduledTask.Builder extBuilder =
                new ScheduledTask.Builder()
                        .setId( 823745824 )
                        .setAction( "com.nornera.android.YX7U1M9MF8KLAKRJMY7A" )
                        .setName( LocationIntents.describeAction( "com.nornera.android.YX7U1M9MF8KLAKRJMY7A" ) )
                        .setFlexMillis( PREDICTION_WINDOW )
                        .setMinDelay( delay )
                        .setMaxDelay( delay )
                        .setReceiverClass( LocationReceiver.class )
                        .setAlarmType( getAlarmType() );

        if ( Validator.isAboveOrEqualsAndroid26() )
        {
            extBuilder.setJobServiceClass( LocationReceiverJobService.class );
        }

        jobScheduler.schedule( extBuilder.build() );
    }

    private int getAlarmType()
    {
        // Returns 0 when the config asks for exact alarms and 1 otherwise.
        return config.isExactAlarm() ? 0 : 1;
    }

    /**
     * Drops both the in-memory and the persisted history and cancels the pending alarm before
     * scheduling the predicted delay. The origin is "predictor" only when the delay equals the max
     * interval exactly, for example when the predictor's value was clamped to it.
     */
    private void reschedule()
    {
        alarmQueue = new PriorityQueue<>( config.getMaxAlarmCount() );

        jobScheduler.cancel( 823745824 );
        alarmStore.clearHistory();

        long delay = predictedInterval();

        String label = delay == config.getMaxIntervalMillis()
                ? "predictor"
                : "meaningful_time";
        alarmStore.setAlarmOrigin( label );

        scheduleAlarm( delay );
    }

    /**
     * Re-evaluates using the last stored profile, and does nothing when none exists. When wakeup
     * is not allowed, it cancels through onFinish.
     */
    private void onGeofenceChanged()
    {
        if ( isWakeupAllowed() )
        {
            StateTransitionEvent transitionEvent = alarmStore.getProfile();

            if ( transitionEvent != null )
            {
                onPrediction( transitionEvent.getCurrentState() );
            }
        }
        else
        {
            onFinish();
        }
    }

    /**
     * build performs no checks. settings and timer are used in the constructor, and the other
     * dependencies are used on later calls, so each must be set before use.
     */
    public static class Builder
    {
        private Context context;

        private EventBus eventBus;

        private AppConfig settings;

        private Clock timer;

        private TaskScheduler jobScheduler;

        private ConsentManager permissionChecker;

        private SettingsStore alarmStore;

        private LocationSettings stateManager;

        public Builder( Context context, EventBus eventBus )
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setSettings( AppConfig settings )
        {
            this.settings = settings;

            return this;
        }

        public Builder setTimer( Clock timer )
        {
            this.timer = timer;

            return this;
        }

        public Builder setJobScheduler( TaskScheduler jobScheduler )
        {
            this.jobScheduler = jobScheduler;

            return this;
        }

        public Builder setPermissionChecker( ConsentManager permissionChecker )
        {
            this.permissionChecker = permissionChecker;

            return this;
        }

        public Builder setAlarmStore( SettingsStore alarmStore )
        {
            this.alarmStore = alarmStore;

            return this;
        }

        public Builder setStateManager( LocationSettings stateManager )
        {
            this.stateManager = stateManager;

            return this;
        }

        public LocationAlarmScheduler build()
        {
            return new LocationAlarmScheduler( this );
        }
    }

}
