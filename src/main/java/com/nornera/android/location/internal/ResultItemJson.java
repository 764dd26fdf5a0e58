/*
 * Converts a ResultItem to a JSONObject and fills one back from JSON. Each nested record is
 * handled by its own parseToJSON or parseFromJSON, so only the keys, presence checks and set
 * building live here. toJson always builds a new object, while fromJson writes into the record it
 * is given. The four sets follow one pattern in each direction, and the location is a single
 * nested object.
 */
package com.nornera.android.location.internal;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

/**
 * Maps a ResultItem to and from JSON under fixed keys. Both directions turn a JSONException into
 * a SerializationException that carries the original message.
 */
public final class ResultItemJson
{

  /**
   * A null value throws NullPointerException at the first field access, outside the JSONException
   * handling.
   */
  public static JSONObject toJson(ResultItem value) throws SerializationException
  {

    try
    {
      JSONObject json = new JSONObject();

      // JSONObject.put with a null value removes the key, so a null eventId leaves "event_id" out
      // rather than writing JSON null.
      json.put("event_id", value.eventId);

      // A null set is left out entirely, while an empty set is written as []. fromJson keeps the
      // two cases apart, so null and empty both survive a round trip.
      if (value.places != null)
      {
        JSONArray array = new JSONArray();
        for (NameIdReliability item : value.places)
        {
          // Null elements are skipped, so the array can hold fewer entries than the set.
          if (item != null)
          {
            array.put(item.parseToJSON());
          }
        }
        // Written even when the set is empty or every element was null, so fromJson then rebuilds
        // an empty set rather than leaving the field untouched.
        json.put("places", array);
      }

      // As with event_id, a null eventType leaves the key out.
      json.put("sdk_event_type", value.eventType);

      if (value.labels != null)
      {
        JSONArray array = new JSONArray();
        for (IdReliability item : value.labels)
        {
          if (item != null)
          {
            array.put(item.parseToJSON());
          }
        }
        json.put("labels", array);
      }

      if (value.contexts != null)
      {
        JSONArray array = new JSONArray();
        for (TagReliability item : value.contexts)
        {
          if (item != null)
          {
            array.put(item.parseToJSON());
          }
        }
        json.put("contexts", array);
      }

      if (value.location != null)
      {
        // Unlike the sets, a null location simply omits the key, since there is no empty form to
        // keep apart.
        json.put("location", value.location.parseToJSON());
      }

      if (value.storeChains != null)
      {
        JSONArray array = new JSONArray();
        for (NameReliability item : value.storeChains)
        {
          if (item != null)
          {
            array.put(item.parseToJSON());
          }
        }
        json.put("store_chains", array);
      }

      return json;
    }
    catch (JSONException exception)
    {
      throw new SerializationException("Failed to parse json: " + exception.getMessage(), exception);
    }
  }

  /**
   * Fills the given record in place. A key that is missing or JSON null leaves its field at its
   * previous value, so reusing a record can mix old and new data.
   */
  public static void fromJson(ResultItem value, JSONObject json) throws SerializationException
  {

    try
    {
      // isNull is true both when the key is absent and when it holds JSON null, so the two cases
      // are handled alike.
      if (!json.isNull("event_id"))
      {
        value.eventId = json.getString("event_id");
      }

      if (!json.isNull("places"))
      {
        // The set is replaced, not merged. If the value is present but not an array, optJSONArray
        // returns null and the field ends up as an empty set.
        value.places = new HashSet<>();
        JSONArray array = json.optJSONArray("places");
        if (array != null)
        {
          for (int i = 0; i < array.length(); i++)
          {
            NameIdReliability item = new NameIdReliability();
            // An element that is not an object throws here. Fields assigned earlier in this method
            // stay assigned when the exception propagates.
            item.parseFromJSON(array.getJSONObject(i));
            // Items go into a HashSet, so entries that are equal under the record's equals
            // collapse into one.
            value.places.add(item);
          }
        }
      }

      if (!json.isNull("sdk_event_type"))
      {
        value.eventType = json.getString("sdk_event_type");
      }

      if (!json.isNull("labels"))
      {
        // Labels, contexts and store chains follow the same steps as places. A new set replaces
        // the old one, a value that is not an array leaves it empty, and an element that is not an
        // object throws.
        value.labels = new HashSet<>();
        JSONArray array = json.optJSONArray("labels");
        if (array != null)
        {
          for (int i = 0; i < array.length(); i++)
          {
            IdReliability item = new IdReliability();
            // Each element is parsed into a fresh record, so entries never share state.
            item.parseFromJSON(array.getJSONObject(i));
            value.labels.add(item);
          }
        }
      }

      if (!json.isNull("contexts"))
      {
        value.contexts = new HashSet<>();
        JSONArray array = json.optJSONArray("contexts");
        if (array != null)
        {
          for (int i = 0; i < array.length(); i++)
          {
            TagReliability item = new TagReliability();
            item.parseFromJSON(array.getJSONObject(i));
            value.contexts.add(item);
          }
        }
      }

      // Unlike the sets, a location that is present but not an object throws from getJSONObject
      // instead of being left empty.
      if (!json.isNull("location"))
      {
        // A new NetworkLocation replaces any previous one, so no old location fields carry over.
        value.location = new NetworkLocation();
        value.location.parseFromJSON(json.getJSONObject("location"));
      }

      if (!json.isNull("store_chains"))
      {
        value.storeChains = new HashSet<>();
        JSONArray array = json.optJSONArray("store_chains");
        if (array != null)
        {
          for (int i = 0; i < array.length(); i++)
          {
            NameReliability item = new NameReliability();
            item.parseFromJSON(array.getJSONObject(i));
            value.storeChains.add(item);
          }
        }
      }
    }
    catch (JSONException exception)
    {
      throw new SerializationException("Failed to parse json: " + exception.getMessage(), exception);
    }
  }
}
