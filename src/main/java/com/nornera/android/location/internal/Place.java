/*
 * A place record with an id, a name and a reliability score. Its constructor is private, so
 * instances come only from PlaceBuilder.build, which copies the builder's current values.
 * Reliability defaults to 0, and id and name stay null if never set. equals and hashCode cover all
 * three fields, so a Place can sit in the place sets held by VisitResult.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class Place
{
  private String id;
  private String name;
  private int reliability;


  /**
   * Private, so callers must go through PlaceBuilder.
   */
  private Place(PlaceBuilder builder)
  {
    this.id = builder.id;
    this.name = builder.name;
    this.reliability = builder.reliability;
  }

  public static class PlaceBuilder
  {
    private String id;
    private String name;
    private int reliability;

    public PlaceBuilder()
    {
      reliability = 0;
    }

    public PlaceBuilder withId(String id)
    {
      this.id = id;
      return this;
    }

    public PlaceBuilder withName(String name)
    {
      this.name = name;
      return this;
    }

    public PlaceBuilder withReliability(int reliability)
    {
      this.reliability = reliability;
      return this;
    }

    public Place build()
    {
      return new Place(this);
    }
  }


  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Place place = (Place) o;

    if (reliability != place.reliability) return false;
    // A null id matches only a null id. The name on the next line follows the same rule.
    if (id != null ? !id.equals(place.id) : place.id != null) return false;
    return name != null ? name.equals(place.name) : place.name == null;

  }

  @Override
  public int hashCode()
  {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    // Example: with a null id and name and reliability 2, result goes 0, then 31 * 0 + 0 = 0, then
    // 31 * 0 + 2 = 2.
    result = 31 * result + reliability;
    return result;
  }

  @Override
  @NonNull
  public String toString()
  {
    return "Place{" +
        "id='" + id + '\'' +
        ", name='" + name + '\'' +
        ", reliability=" + reliability +
        '}';
  }
}
