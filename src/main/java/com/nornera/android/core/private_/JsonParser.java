/*
 * An enum singleton with no state that decodes bytes as UTF-8 and reads one JSON value from them.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONTokener;

import java.nio.charset.Charset;

/**
 * Parses the UTF-8 body of a server response.
 */
public enum JsonParser
{

  INSTANCE;

  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Returns the JSON value the bytes hold: a JSONObject, JSONArray, String, Number, Boolean or
   * JSONObject.NULL. An empty or null body gives null.
   */
  public Object parse(byte[] body) throws JSONException
  {
    if (body == null || body.length == 0)
    {
      return null;
    }

    // nextValue reads only the first value and does not check the text after it, so "{} x" still
    // gives an empty object.
    return new JSONTokener(new String(body, UTF_8)).nextValue();
  }

}
