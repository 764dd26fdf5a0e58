package com.nornera.android.core.private_;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A value that can be written to JSON and read back from it.
 */
public interface JsonConvertible extends Serializable
{

  /**
   * Fills this value from the given JSON.
   */
  void parseFromJSON(JSONObject json) throws SerializationException;

  /**
   * Returns a new JSON object holding this value.
   */
  JSONObject parseToJSON() throws SerializationException;

}
