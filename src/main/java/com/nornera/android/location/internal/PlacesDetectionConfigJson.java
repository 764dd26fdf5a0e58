/*
 * Converts PlacesDetectionConfig to and from JSON by reading and writing its fields directly,
 * using snake_case keys. toJson writes every field, leaving out either name list when it is null
 * and dropping null entries inside a list. fromJson changes only the fields whose key is present
 * with a non-null value, so it merges into whatever the passed config already holds. A
 * JSONException on either path is rethrown as SerializationException with the cause attached.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;

import com.nornera.android.core.private_.SerializationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesDetectionConfigJson
{

    // JSON Params
    private static final String ENABLED = "enabled";
    /**
     * These keys are shared by toJson and fromJson, so renaming one changes the JSON format on
     * both sides.
     */
    private static final String GROCERY_STORES_SIMILARITY = "grocery_stores_similarity";
    private static final String GROCERY_NAMES = "grocery_names";
    private static final String HOME_WORK_RADIUS = "home_work_radius";
    private static final String HOME_WORK_LATENCY = "home_work_latency";
    private static final String SHOPPING_MALLS_LATENCY = "shopping_malls_latency";
    private static final String SHOPPING_NAMES = "shopping_names";
    private static final String VELOCITY_THRESHOLD = "velocity_threshold";
    private static final String CONSTANT_WAKE_UP_INTERVAL = "constant_wake_up_interval";

    public static JSONObject toJson(PlacesDetectionConfig placesDetectionConfig) throws
            SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(ENABLED, placesDetectionConfig.enabled);
            // The float similarity widens to double here and fromJson narrows it back; float to
            // double to float returns the same value.
            json.put(GROCERY_STORES_SIMILARITY, placesDetectionConfig.groceryStoresSimilarity);

            // A null list writes no key, so reading the result leaves the target's list unchanged.
            // Null entries are skipped, so a list of "a", null, "b" becomes the array ["a","b"].
            if(placesDetectionConfig.groceryNames != null)
            {
                JSONArray groceryNamesJsonArray = new JSONArray();
                for(String groceryName : placesDetectionConfig.groceryNames)
                {
                    if(groceryName != null)
                    {
                        groceryNamesJsonArray.put(groceryName);
                    }
                }

                json.put(GROCERY_NAMES, groceryNamesJsonArray);
            }

            json.put(HOME_WORK_RADIUS, placesDetectionConfig.homeWorkRadius);
            json.put(HOME_WORK_LATENCY, placesDetectionConfig.homeWorkLatency);
            json.put(SHOPPING_MALLS_LATENCY, placesDetectionConfig.shoppingMallsLatency);

            if(placesDetectionConfig.shoppingNames != null)
            {
                JSONArray shoppingNamesJsonArray = new JSONArray();
                for(String shoppingName : placesDetectionConfig.shoppingNames)
                {
                    if(shoppingName != null)
                    {
                        shoppingNamesJsonArray.put(shoppingName);
                    }
                }

                json.put(SHOPPING_NAMES, shoppingNamesJsonArray);
            }

            json.put(VELOCITY_THRESHOLD, placesDetectionConfig.velocityThreshold);
            json.put(CONSTANT_WAKE_UP_INTERVAL, placesDetectionConfig.constantWakeUpInterval);

            return json;
        }
        catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case leaves
     * the field as it was.
     */
    public static void fromJson(PlacesDetectionConfig placesDetectionConfig, JSONObject json)
            throws SerializationException
    {
        try
        {
            if(!json.isNull(ENABLED))
            {
                placesDetectionConfig.enabled = json.getBoolean(ENABLED);
            }

            if(!json.isNull(GROCERY_STORES_SIMILARITY))
            {
                placesDetectionConfig.groceryStoresSimilarity =
                        (float) json.getDouble(GROCERY_STORES_SIMILARITY);
            }

            if(!json.isNull(GROCERY_NAMES))
            {
                // The list is replaced before the array is read. optJSONArray returns null when
                // the value is not an array, so a value such as a string leaves an empty list
                // rather than the old one.
                placesDetectionConfig.groceryNames = new ArrayList<>();
                JSONArray groceriesNamesJsonArray = json.optJSONArray(GROCERY_NAMES);
                if(groceriesNamesJsonArray != null)
                {
                    for(int i = 0; i < groceriesNamesJsonArray.length(); i++)
                    {
                        placesDetectionConfig.groceryNames.add(groceriesNamesJsonArray.getString(i));
                    }
                }
            }

            if(!json.isNull(HOME_WORK_RADIUS))
            {
                // getInt and the other typed getters throw JSONException when a value cannot be
                // converted. Fields assigned before that key keep their new values, so a failed
                // call can leave the config partly updated.
                placesDetectionConfig.homeWorkRadius = json.getInt(HOME_WORK_RADIUS);
            }

            if(!json.isNull(HOME_WORK_LATENCY))
            {
                placesDetectionConfig.homeWorkLatency = json.getLong(HOME_WORK_LATENCY);
            }

            if(!json.isNull(SHOPPING_MALLS_LATENCY))
            {
                placesDetectionConfig.shoppingMallsLatency = json.getLong(SHOPPING_MALLS_LATENCY);
            }

            if(!json.isNull(SHOPPING_NAMES))
            {
                placesDetectionConfig.shoppingNames = new ArrayList<>();
                JSONArray shoppingNamesJsonArray = json.optJSONArray(SHOPPING_NAMES);
                if(shoppingNamesJsonArray != null)
                {
                    for(int i = 0; i < shoppingNamesJsonArray.length(); i++)
                    {
                        placesDetectionConfig.shoppingNames.add(shoppingNamesJsonArray.getString(i));
                    }
                }
            }

            if(!json.isNull(VELOCITY_THRESHOLD))
            {
                // velocityThreshold is read as a double, with no narrowing, unlike the similarity
                // field.
                placesDetectionConfig.velocityThreshold = json.getDouble(VELOCITY_THRESHOLD);
            }

            if(!json.isNull(CONSTANT_WAKE_UP_INTERVAL))
            {
                placesDetectionConfig.constantWakeUpInterval =
                        json.getLong(CONSTANT_WAKE_UP_INTERVAL);
            }
        }
        catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
