/*
 * Static JSON reader and writer for the four limit fields of StorageLimitsConfig under snake_case
 * keys, wrapping any JSONException in SerializationException.
 */
package com.nornera.android.location.internal;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.private_.SerializationException;

public final class StorageLimitsConfigJson
{
    // JSON Params
    private static final String FINGERPRINT_TABLE_MAX_ROWS = "fingerprint_table_max_rows";
    private static final String PIPELINE_TABLE_MAX_ROWS = "pipeline_table_max_rows";
    private static final String STATES_TABLE_MAX_ROWS = "states_table_max_rows";
    private static final String DATABASE_MAX_SIZE = "database_max_size";

    /**
     * org.json's put removes the key when the value is null, so an unset limit is left out of the
     * object rather than written as JSON null.
     */
    public static JSONObject toJson(StorageLimitsConfig visitsStorageConfig) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put(FINGERPRINT_TABLE_MAX_ROWS, visitsStorageConfig.fingerprintTableMaxRows);
            json.put(PIPELINE_TABLE_MAX_ROWS, visitsStorageConfig.pipelineTableMaxRows);
            json.put(STATES_TABLE_MAX_ROWS, visitsStorageConfig.statesTableMaxRows);
            json.put(DATABASE_MAX_SIZE, visitsStorageConfig.databaseMaxSize);

            return json;
        }
        catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Overwrites only the limits whose key holds a non-null value and leaves the others as they
     * were. Reading an object written by toJson therefore restores the set limits and leaves the
     * unset ones untouched.
     */
    public static void fromJson(StorageLimitsConfig visitsStorageConfig, JSONObject json) throws SerializationException
    {
        try
        {
            if(!json.isNull(FINGERPRINT_TABLE_MAX_ROWS))
            {
                // getInt throws when the value cannot be read as a number, and limits set before
                // the failing key keep their new values.
                visitsStorageConfig.fingerprintTableMaxRows = json.getInt(FINGERPRINT_TABLE_MAX_ROWS);
            }

            if(!json.isNull(PIPELINE_TABLE_MAX_ROWS))
            {
                visitsStorageConfig.pipelineTableMaxRows = json.getInt(PIPELINE_TABLE_MAX_ROWS);
            }

            if(!json.isNull(STATES_TABLE_MAX_ROWS))
            {
                visitsStorageConfig.statesTableMaxRows = json.getInt(STATES_TABLE_MAX_ROWS);
            }

            if(!json.isNull(DATABASE_MAX_SIZE))
            {
                visitsStorageConfig.databaseMaxSize = json.getLong(DATABASE_MAX_SIZE);
            }
        }
        catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
