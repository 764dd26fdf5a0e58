package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.SdkContext;
import com.nornera.android.core.private_.PreferencesHelper;

/**
 * Persists reporting progress between runs. Each accessor reopens the preference file through
 * SdkContext, which the constructor sets.
 */
public class StandbyBucketPreferences
{

  public StandbyBucketPreferences( Context context )
  {
    SdkContext.setContext( context );
  }

  public void saveBucket( Integer bucket )
  {
    // A null bucket keeps the previously stored value.
    if( bucket != null )
    {
      preferences().putInt( KEY_LAST_USED_BUCKET, bucket )
                   .commit();
    }
  }

  public Integer getBucket()
  {
    boolean hasBucket = preferences().contains( KEY_LAST_USED_BUCKET );
    // Null, not 0, when no bucket has been stored.
    return hasBucket ? preferences().getInt( KEY_LAST_USED_BUCKET ) : null;
  }

  public void saveReportedDay( String reportedDay )
  {
    preferences().putString( KEY_LAST_REPORTED_DAY, reportedDay )
                 .commit();
  }

  @Nullable
  public String getReportedDay()
  {
    return preferences().getString( KEY_LAST_REPORTED_DAY );
  }

  public void saveQueryEndTime( long queryEndTime )
  {
    preferences().putLong( KEY_LAST_QUERY_END_TIME, queryEndTime ).commit();
  }

  public long getQueryEndTime()
  {
    // 0 when unset, so the max in queryStandbyEvents falls back to the window start.
    return preferences().getLong( KEY_LAST_QUERY_END_TIME, 0L );
  }

  @NonNull
  private PreferencesHelper.Editor preferences()
  {
    try
    {
      return PreferencesHelper.from( SdkContext.getContext() )
                              .open( PREFS_KEY );
    }
    catch( IllegalArgumentException e )
    {
      return PreferencesHelper.from( SdkContext.getContext() )
                              .open( PREFS_KEY );
    }
  }

  private static final String PREFS_KEY = "com.nornera.android.location.usagestats.StandbyBucketRegistry";
  private static final String KEY_LAST_USED_BUCKET = "last_android_standby_bucket";
  private static final String KEY_LAST_REPORTED_DAY = "last_reported_day";
  private static final String KEY_LAST_QUERY_END_TIME = "last_query_end_time";
}
