/*
 * Lifecycle task that, on each start, reads standby-bucket change events from a
 * StandbyStateProvider for the window since its last run. It splits them into consecutive 24-hour
 * slices and publishes one DailyStandbyBuckets per whole slice on the event bus. Its progress
 * lives in StandbyBucketPreferences as last bucket, last reported day and last query end, so each
 * run continues where the previous one stopped. Between start and onStop it also subscribes to
 * StandbyBucketRequest and answers each request with the provider's current bucket. Call order:
 * start subscribes, onStart reports, onStop unsubscribes and then stops.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.StandbyStateProvider;
import com.nornera.android.common.private_.StandbyBucketEvent;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * On Android 28 and later, publishes the standby-bucket history as one DailyStandbyBuckets event
 * per day, and answers each StandbyBucketRequest with a StandbyBucketReplyEvent holding the current bucket.
 */
public class StandbyBucketTask
    extends LifecycleComponent
{

  private static final String TAG = LogTags.forClass( StandbyBucketTask.class );

  @VisibleForTesting
  static final DateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd", Locale.ENGLISH );

  /**
   * Source of now; each run's window end comes from it.
   */
  private Clock provider;

  /**
   * Supplies the current bucket and the raw event history, while the task's own progress goes to
   * bucketPreferences.
   */
  private StandbyStateProvider preferenceStore;

  @VisibleForTesting
  StandbyBucketPreferences bucketPreferences;

  /**
   * Set by storeDailyBuckets and read right after it by reportDailyBuckets to be saved.
   */
  private Integer lastBucket;

  @VisibleForTesting
  ServiceLocationListener<StandbyBucketRequest> eventSubscriber;

  @VisibleForTesting
  StandbyBucketTask( Builder builder )
  {
    super( builder.eventBus );
    // Must come before the next lines, because StandbyBucketPreferences is built from
    // AppContextHolder.getContext().
    AppContextHolder.initialize( builder.context );
    preferenceStore = builder.preferenceStore;
    provider = builder.provider;
    bucketPreferences = new StandbyBucketPreferences( AppContextHolder.getContext() );
    // The adapter is bound to this task, so each request is handled through this component's
    // runWhenActive.
    eventSubscriber = new ServiceLocationListener<StandbyBucketRequest>( new ServiceEventListenerAdapter<StandbyBucketRequest>( this )
    {
      @Override
      public void onEvent( StandbyBucketRequest event )
      {
        // Only the requesting listener gets the reply, not every subscriber.
        publishStandbyBucket( event.getListenerAttributes() );
      }
    } );
  }

  @Override
  public void start()
  {
    super.start();
    // Paired with the unsubscribe in onStop, so a stopped task no longer answers requests.
    eventBus.subscribe( StandbyBucketRequest.class, eventSubscriber );
  }

  @Override
  public void onStart()
  {
    // Each start reports whatever whole slices have passed since the last run.
    reportDailyBuckets();
  }

  @Override
  public void onStop()
  {
    // Unsubscribe before stop() so no request arrives while the task is stopping.
    eventBus.unsubscribe( StandbyBucketRequest.class, eventSubscriber );
    stop();
  }

  @Override
  public void onFinish()
  {

  }

  private void publishStandbyBucket( ServiceLocationListener<StandbyBucketReplyEvent> serviceLocationListener )
  {
    // May be null. StandbyBucketReplyEvent carries null as it is.
    Integer standbyBucket = preferenceStore.getStandbyBucket();
    StandbyBucketReplyEvent replyEvent = new StandbyBucketReplyEvent( standbyBucket );
    publishEventTo( replyEvent, Collections.singleton( serviceLocationListener ) );
  }

  /**
   * On the first run the window start equals now, so nothing is published and only the state is
   * seeded. When the store returns null, no state is saved, so the next run retries the same
   * window.
   */
  private void reportDailyBuckets()
  {
    // Below Android 28 nothing is read, published or saved.
    if( !isSupported() )
    {
      return;
    }

    final Calendar currentDate = TimeUtils.toCalendar( provider.currentTimeMillis() );
    final Calendar queryStartDate = resolveStartDate( currentDate );

    // Only a window of positive length is queried, so on the first run the start equals now and
    // the query is skipped.
    if( queryStartDate.before( currentDate ) )
    {
      final List<StandbyBucketEvent> events = queryStandbyEvents( queryStartDate, currentDate );

      if( events != null )
      {
        Calendar publishedEnd = storeDailyBuckets( queryStartDate, currentDate, events );
        // lastBucket is the bucket in effect at the end of the last processed slice. The reported
        // day becomes yesterday and the query end becomes the end of the last published slice, so
        // the rest of today is queried again on the next run.
        saveState( lastBucket, formatPreviousDay( currentDate ),
                   Math.max( bucketPreferences.getQueryEndTime(), publishedEnd.getTimeInMillis() ) );
      }
    }
  }

  @VisibleForTesting
  boolean isSupported()
  {
    return Validator.isAboveOrEqualsAndroid28();
  }

  /**
   * The window starts the day after the last reported day, but no earlier than three days ago.
   * With now on the 10th at 14:00 and a last report on the 5th, the start is the 7th at 14:00. An
   * unparseable stored day falls back to TimeUtils.newCalendar() plus one day.
   */
  private Calendar resolveStartDate( Calendar currentDate )
  {
    final Calendar queryStartTime;
    final String lastReportedDay = bucketPreferences.getReportedDay();

    if( lastReportedDay == null )
    { // First collection
      // Seeds the provider's current bucket, yesterday as the reported day and now as the query
      // end, so the next run fetches no events from before this moment.
      saveState( preferenceStore.getStandbyBucket(), formatPreviousDay( currentDate ), provider.currentTimeMillis() );
      queryStartTime = currentDate;
    }
    else
    {
      final Calendar lastBucketDate = TimeUtils.parse( lastReportedDay, DATE_FORMAT );
      final Calendar lastBucketTime = TimeUtils.addDays( lastBucketDate != null ? lastBucketDate : TimeUtils.newCalendar(), 1 );
      // Caps the backlog: with the start three days back, at most three slices fit before now,
      // however long the gap.
      final Calendar threeDaysAgo = TimeUtils.addDays( currentDate, -3 );

      queryStartTime = TimeUtils.later( lastBucketTime, threeDaysAgo );
    }

    return queryStartTime;
  }

  @Nullable
  private List<StandbyBucketEvent> queryStandbyEvents( Calendar queryStartDate, Calendar queryEndDate )
  {
    // Never re-fetches before the last saved query end. The stored default of 0 leaves only the
    // window start as the bound.
    final long queryStartTime = Math.max( bucketPreferences.getQueryEndTime(), queryStartDate.getTimeInMillis() );
    final long queryEndTime = queryEndDate.getTimeInMillis();

    final List<StandbyBucketEvent> standbyBucketEvents = preferenceStore.queryEvents( queryStartTime, queryEndTime );
    // Passes null on so the caller skips saving state.
    return standbyBucketEvents == null ? null : filterBucketChanges( standbyBucketEvents );
  }

  private List<StandbyBucketEvent> filterBucketChanges( List<StandbyBucketEvent> standbyBucketEvents )
  {
    List<StandbyBucketEvent> eventList = new ArrayList<>();
    for( StandbyBucketEvent event : standbyBucketEvents )
    {
      // Other event types in the provider's history are dropped before slicing.
      if( "standby_bucket_changed".equals( event.getEventType() ) )
      {
        eventList.add( event );
      }
    }
    // storeDailyBuckets walks the list with a single cursor and stops at the first event past a
    // slice's end. Unsorted input would assign events to the wrong day.
    Collections.sort( eventList, new StandbyBucketTimeComparator() );
    return eventList;
  }

  /**
   * Slices are 24 hours from the window start, not calendar days. A start on the 7th at 14:00
   * gives slices 7th 14:00 to 8th 14:00 and so on, each labelled with its start date. Each slice's
   * initial bucket is the last bucket of the slice before. A slice with no events is still
   * published, with empty transitions. Only whole slices are published; the returned end of the
   * last one is where the next run goes on.
   */
  private Calendar storeDailyBuckets( Calendar queryStartDate, Calendar queryEndDate, List<StandbyBucketEvent> events )
  {
    int currentEventIndex = 0;
    // Null if no bucket was ever saved.
    Integer initialBucket = bucketPreferences.getBucket();
    lastBucket = initialBucket;

    Calendar startHour = queryStartDate;
    // A slice is processed only if it ends at or before now. With the start on the 7th at 14:00
    // and now on the 10th at 15:00, slices end on the 8th, 9th and 10th at 14:00, and the last
    // hour waits for the next run.
    while( !TimeUtils.addDays( startHour, 1 ).after( queryEndDate ) )
    {
      final SortedMap<Integer, Integer> dailyUsage = new TreeMap<>();
      final Calendar endHour = TimeUtils.addDays( startHour, 1 );
      long endTime = endHour.getTimeInMillis();

      while( currentEventIndex < events.size() )
      {
        StandbyBucketEvent event = events.get( currentEventIndex );
        // An event exactly at endTime falls into the next slice.
        if( event.getTimestamp() < endTime )
        {
          currentEventIndex++;
          lastBucket = event.getBucket();
          // Keyed by hour, 0 to 23. Several changes in one hour keep only the latest.
          dailyUsage.put( TimeUtils.hourOfDay( event.getTimestamp() ), lastBucket );
        }
        else
        {
          break;
        }
      }

      final DailyStandbyBuckets dailyBuckets = new DailyStandbyBuckets.Builder()
          .initialBucket( initialBucket )
          .eventDate( TimeUtils.format( startHour, DATE_FORMAT ) )
          .transitions( dailyUsage )
          .build();

      eventBus.publish( dailyBuckets );
      initialBucket = lastBucket;
      startHour = endHour;
    }
    // If no whole slice fit, this is the unchanged window start.
    return startHour;
  }

  private void saveState( Integer bucket, String reportedDay, long queryEndTime )
  {
    // The bucket may be null, from the provider or from a run that saw no bucket, and is stored as
    // it is.
    bucketPreferences.saveBucket( bucket );
    bucketPreferences.saveReportedDay( reportedDay );
    bucketPreferences.saveQueryEndTime( queryEndTime );
  }

  private String formatPreviousDay( Calendar today )
  {
    // A current date on the 10th gives the 9th, in yyyy-MM-dd.
    return TimeUtils.format( TimeUtils.addDays( today, -1 ), DATE_FORMAT );
  }

  /**
   * Builder class for {@link StandbyBucketTask}.
   */
  public static class Builder
  {

    /**
     * Held until build(); the task's constructor reads these fields directly.
     */
    private EventBus eventBus;
    private Context context;
    private Clock provider;
    private StandbyStateProvider preferenceStore;

    /**
     * build() does not check the store or the provider. A missing one fails only when the task
     * first uses it.
     */
    public Builder( Context context, EventBus eventBus )
    {
      this.context = context;
      this.eventBus = eventBus;
    }

    /**
     * Provide a preference store to the StandbyBucketTask builder.
     *
     * @param preferenceStore The preference store to be used by the task.
     * @return A builder instance configured with the preference store.
     */
    public Builder preferenceStore( StandbyStateProvider preferenceStore )
    {
      this.preferenceStore = preferenceStore;
      return this;
    }

    /**
     * Provide a time provider to the StandbyBucketTask builder.
     *
     * @param provider The time provider to be used by the task.
     * @return A builder instance configured with the time provider.
     */
    public Builder provider( Clock provider )
    {
      this.provider = provider;
      return this;
    }

    /**
     * Build a new instance of {@link StandbyBucketTask} with the attributes provided.<br>
     * In order for the built instance to work properly all the attributes are required.
     *
     * @return The built instance of {@link StandbyBucketTask}
     */
    public StandbyBucketTask build()
    {
      // Each call makes a new task with its own request listener.
      return new StandbyBucketTask( this );
    }
  }
}
