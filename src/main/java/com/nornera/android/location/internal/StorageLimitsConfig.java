/*
 * Serializable holder of four optional storage limits, three row counts and a database size, where
 * a null field means not provided. JSON conversion is delegated to StorageLimitsConfigJson, and
 * toConfig hands the current values, nulls included, to VisitsStorageConfig.Builder.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class StorageLimitsConfig implements JsonConvertible
{
    /**
     * Package-private so that StorageLimitsConfigJson can read and set these fields directly.
     */
    Integer fingerprintTableMaxRows;
    Integer pipelineTableMaxRows;
    Integer statesTableMaxRows;
    Long databaseMaxSize;

    public StorageLimitsConfig()
    {
    }

    public VisitsStorageConfig toConfig()
    {
        return new VisitsStorageConfig.Builder()
                .setFingerprintTableMaxRows(fingerprintTableMaxRows)
                .setPipelineTableMaxRows(pipelineTableMaxRows)
                .setStatesTableMaxRows(statesTableMaxRows)
                .setDatabaseMaxSize(databaseMaxSize)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        StorageLimitsConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        return StorageLimitsConfigJson.toJson(this);
    }
}
