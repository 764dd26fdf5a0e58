/*
 * Wraps a Consent by its key only, so it can be written to and read from a JSON object with one
 * key field. The no-argument constructor leaves the key null for parseFromJSON to fill, and
 * getConsent builds a new Consent from the key on each call. Equality and hash come from the key,
 * with two null keys counting as equal.
 */
package com.nornera.android.common.private_;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Consent} that can be stored as JSON ({"key": ...}) and compared by its key.
 */
public class SerializableConsent implements JsonConvertible
{
  private static final long serialVersionUID = 1L;

  private String key;

  public SerializableConsent()
  {
  }

  public SerializableConsent(Consent consent)
  {
    this.key = consent.getKey();
  }

  public Consent getConsent()
  {
    return new Consent(key);
  }

  public String getKey()
  {
    return key;
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // getString throws when the field is missing; that becomes a SerializationException and
      // leaves key unchanged.
      key = json.getString("key");
    }
    catch (JSONException e)
    {
      throw new SerializationException("Consent deserialization has failed", e);
    }
  }

  @Override
  public JSONObject parseToJSON() throws SerializationException
  {
    try
    {
      // A null key makes put remove the field, so the output is then an empty object.
      return new JSONObject().put("key", key);
    }
    catch (JSONException e)
    {
      throw new SerializationException("Consent serialization has failed", e);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    SerializableConsent that = (SerializableConsent) o;
    return key != null ? key.equals(that.key) : that.key == null;
  }

  @Override
  public int hashCode()
  {
    // 0 for a null key matches equals, which treats two null keys as equal.
    return key != null ? key.hashCode() : 0;
  }
}
