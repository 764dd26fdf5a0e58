/*
 * Identifies a visit by the visit id and event type taken from a VisitEvent; equality and hashing
 * use both parts.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class VisitKey
{
  private String id;
  private String type;

  private VisitKey(String id, String type)
  {
    this.id = id;
    this.type = type;
  }

  public static VisitKey fromVisitEvent(@NonNull VisitEvent visitEvent)
  {
    return new VisitKey(visitEvent.getVisitId(), visitEvent.getEventType());
  }

  public String getKey()
  {
    // Joins the two parts with a hyphen, so id "abc" and type "localization" give
    // "abc-localization"; a null part appears as the text "null".
    return id + "-" + type;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    VisitKey key = (VisitKey) o;

    if (id != null ? !id.equals(key.id) : key.id != null)
    {
      return false;
    }
    return type != null ? type.equals(key.type) : key.type == null;

  }

  @Override
  public int hashCode()
  {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "VisitKey{" +
        "id='" + id + '\'' +
        ", type='" + type + '\'' +
        '}';
  }
}
