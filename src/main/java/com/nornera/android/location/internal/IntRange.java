/*
 * Mutable copy of an IntPair that can be converted to and from JSON, built from a pair or from a
 * JSONObject. Both directions are handed to ActivityEventJson's static helpers, which can reach
 * the fields because they are package-private.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

/**
 * The stored form of an IntPair: start holds the first value and end the second.
 */
public class IntRange implements JsonConvertible
{
  int start;
  int end;

  public IntRange(@NonNull IntPair pair)
  {
    start = pair.getFirst();
    end = pair.getSecond();
  }

  /**
   * Keys missing from the JSON leave their value at 0.
   */
  public IntRange(@NonNull JSONObject json) throws SerializationException
  {
    parseFromJSON(json);
  }

  public IntPair toIntPair()
  {
    // Always a new pair, so IntPair(3, 0) turned into an IntRange and back equals the original.
    return new IntPair(start, end);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    ActivityEventJson.fromJson(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    return ActivityEventJson.toJson(this);
  }
}
