/*
 * Keeps three independent values in one preference file: the last standby bucket, the last
 * reported day and the last query end time. Each write is committed at once. Getters report an
 * unset value as null, or as 0 for the query end time.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.PreferencesHelper;

/**
 * Persists reporting progress between runs. Each accessor reopens the preference file through
 * AppContextHolder, which the constructor sets.
 */
public class StandbyBucketPreferences
{

  public StandbyBucketPreferences( Context context )
  {
    AppContextHolder.initialize( context );
  }

  public void saveBucket( Integer bucket )
  {
    // A null bucket writes nothing, so any bucket saved earlier stays in place.
    if( bucket != null )
    {
      preferences().put( KEY_LAST_USED_BUCKET, bucket )
                   .commit();
    }
  }

  public Integer getBucket()
  {
    // The contains check lets an unset bucket come back as null instead of the default 0, which
    // would read as a real bucket value.
    boolean hasBucket = preferences().contains( KEY_LAST_USED_BUCKET );
    return hasBucket ? preferences().get( KEY_LAST_USED_BUCKET, 0 ) : null;
  }

  public void saveReportedDay( String reportedDay )
  {
    preferences().put( KEY_LAST_REPORTED_DAY, reportedDay )
                 .commit();
  }

  @Nullable
  public String getReportedDay()
  {
    // Null until saveReportedDay has stored a day.
    return preferences().get( KEY_LAST_REPORTED_DAY, (String) null );
  }

  public void saveQueryEndTime( long queryEndTime )
  {
    preferences().put( KEY_LAST_QUERY_END_TIME, queryEndTime ).commit();
  }

  public long getQueryEndTime()
  {
    // Returns 0 when no end time was ever saved, such as on the first run.
    return preferences().get( KEY_LAST_QUERY_END_TIME, 0L );
  }

  @NonNull
  private PreferencesHelper.Storage preferences()
  {
    // On IllegalArgumentException the same lookup is tried once more; if that second attempt also
    // throws, the exception reaches the caller.
    try
    {
      return PreferencesHelper.getInstance( AppContextHolder.getContext() )
                              .getStorage( PREFS_KEY );
    }
    catch( IllegalArgumentException e )
    {
      return PreferencesHelper.getInstance( AppContextHolder.getContext() )
                              .getStorage( PREFS_KEY );
    }
  }

  private static final String PREFS_KEY = "com.nornera.android.location.usagestats.StandbyBucketRegistry";
  private static final String KEY_LAST_USED_BUCKET = "last_android_standby_bucket";
  private static final String KEY_LAST_REPORTED_DAY = "last_reported_day";
  private static final String KEY_LAST_QUERY_END_TIME = "last_query_end_time";
}
