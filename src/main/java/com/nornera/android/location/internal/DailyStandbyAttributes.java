/*
 * Flattens a DailyStandbyBuckets snapshot into a map of Serializable values under fixed attribute
 * keys. The constructor copies its three fields by reference. toMap writes the initial bucket and
 * the date, then turns each hour-to-bucket transition into its own small map and stores that list
 * under one key.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

public class DailyStandbyAttributes
{
  private Integer initialBucket;
  private String eventDate;
  private SortedMap<Integer, Integer> transitions;

  public DailyStandbyAttributes( DailyStandbyBuckets dailyStandbyBuckets )
  {
    this.initialBucket = dailyStandbyBuckets.getInitialBucket();
    this.eventDate = dailyStandbyBuckets.getEventDate();
    // The same map instance the builder was given is kept, so later changes to it show up in
    // toMap.
    this.transitions = dailyStandbyBuckets.getTransitions();
  }

  public Map<String, Serializable> toMap()
  {
    final Map<String, Serializable> attributesMap = new HashMap<>();
    MapUtils.put( attributesMap, KEY_INITIAL_BUCKET, initialBucket );
    MapUtils.put( attributesMap, KEY_DATE, eventDate );

    // Transitions must be non-null here or size() throws a NullPointerException; the list follows
    // the sorted map's ascending hour order.
    final ArrayList<Map<String, Serializable>> transitionsMapList = new ArrayList<>( transitions.size() );
    for( Map.Entry<Integer, Integer> transitionEntry : transitions.entrySet() )
    {
      transitionsMapList.add( transitionToMap( transitionEntry.getKey(), transitionEntry.getValue() ) );
    }
    MapUtils.put( attributesMap, KEY_TRANSITIONS_LIST, transitionsMapList );

    return attributesMap;
  }

  private Map<String, Serializable> transitionToMap( int hourOfDay, Integer bucket )
  {
    final Map<String, Serializable> attributesMap = new HashMap<>();
    // The hour is a primitive and cannot be null, so it goes straight in; for an entry 14→20 this
    // holds 14 under KEY_HOUR_OF_DAY and hands 20 to MapUtils.put under KEY_BUCKET.
    attributesMap.put( KEY_HOUR_OF_DAY, hourOfDay );
    MapUtils.put( attributesMap, KEY_BUCKET, bucket );

    return attributesMap;
  }

  private static final String KEY_INITIAL_BUCKET = "initial_android_standby_bucket";
  private static final String KEY_BUCKET = "android_standby_bucket";
  private static final String KEY_DATE = "event_date";
  private static final String KEY_HOUR_OF_DAY = "hour_of_day";
  private static final String KEY_TRANSITIONS_LIST = "android_transitions_list";
}
