/*
 * Immutable row value put together through Builder: each setter stores one field, and build copies
 * every field into a new entry. Later setter calls never reach an entry already built, though a
 * JSONObject passed in stays shared with whoever still holds it. Nothing checks which fields go
 * with which table, and any field left unset reads back as 0 or null.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

/**
 * One row of StateStorage. The table code says which fields it uses: 1, a fingerprint with the
 * type that holds it (1 a visit event, 2 the previous state, 3 the current state, 4 the last
 * visit); 2, a pending visit event with its status; 4, a state with its order.
 */
public class VisitsStorageEntry
{
  private final int table;
  private final String id;
  private final JSONObject fingerprintJson;
  private final int fingerprintType;
  private final int currentState;
  private final JSONObject pendingEventJson;
  private final JSONObject stateJson;
  private final String stateOrder;

  /**
   * Reads the builder only here, so the entry keeps the values the builder held at the moment
   * build was called.
   */
  private VisitsStorageEntry(Builder builder)
  {
    table = builder.table;
    id = builder.id;
    fingerprintJson = builder.fingerprintJson;
    fingerprintType = builder.fingerprintType;
    currentState = builder.currentState;
    pendingEventJson = builder.pendingEventJson;
    stateJson = builder.stateJson;
    stateOrder = builder.stateOrder;
  }

  public int getTable()
  {
    return table;
  }

  public String getId()
  {
    return id;
  }

  public JSONObject getFingerprintJson()
  {
    return fingerprintJson;
  }

  public int getFingerprintType()
  {
    return fingerprintType;
  }

  public int getCurrentState()
  {
    return currentState;
  }

  public JSONObject getPendingEventJson()
  {
    return pendingEventJson;
  }

  public JSONObject getStateJson()
  {
    return stateJson;
  }

  public String getStateOrder()
  {
    return stateOrder;
  }

  /**
   * Setters return the builder for chaining and accept any value, null included. None is required,
   * so even table defaults to 0 when setTable is skipped.
   */
  public static class Builder
  {
    private int table;
    private String id;
    private JSONObject fingerprintJson;
    private int fingerprintType;
    private int currentState;
    private JSONObject pendingEventJson;
    private JSONObject stateJson;
    private String stateOrder;

    public Builder setTable(int table)
    {
      this.table = table;
      return this;
    }

    public Builder setId(String id)
    {
      this.id = id;
      return this;
    }

    public Builder setFingerprintJson(JSONObject fingerprintJson)
    {
      this.fingerprintJson = fingerprintJson;
      return this;
    }

    public Builder setFingerprintType(int fingerprintType)
    {
      this.fingerprintType = fingerprintType;
      return this;
    }

    public Builder setCurrentState(int currentState)
    {
      this.currentState = currentState;
      return this;
    }

    public Builder setPendingEventJson(JSONObject pendingEventJson)
    {
      this.pendingEventJson = pendingEventJson;
      return this;
    }

    public Builder setStateJson(JSONObject stateJson)
    {
      this.stateJson = stateJson;
      return this;
    }

    public Builder setStateOrder(String stateOrder)
    {
      this.stateOrder = stateOrder;
      return this;
    }

    /**
     * Can be called more than once. Each call returns a separate entry, and values set between
     * calls appear only in the later entries.
     */
    public VisitsStorageEntry build()
    {
      return new VisitsStorageEntry(this);
    }
  }
}
