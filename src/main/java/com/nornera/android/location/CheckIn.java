/*
 * Holds one place check-in (place name, id, string extras and an Android Address) as a value built
 * through the nested Builder. Each Builder setter stores one field and returns the builder for
 * chaining. build() passes the builder to the private constructor, which is the only way to create
 * a CheckIn. Fields left unset stay null, and equals, hashCode and toString all handle null fields
 * explicitly.
 */
package com.nornera.android.location;

import android.location.Address;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Map;

@ApiAccess
public class CheckIn
{
  private String placeName;
  private String placeId;
  private Map<String, String> extras;
  private Address address;

  /**
   * References are copied, not contents: the extras map and Address given to the Builder are the
   * same objects this instance returns, so changing them later also changes equals and hashCode
   * results.
   */
  private CheckIn(Builder builder)
  {
    placeName = builder.placeName;
    placeId = builder.placeId;
    extras = builder.extras;
    address = builder.address;
  }

  public String getPlaceName()
  {
    return placeName;
  }

  public String getPlaceId()
  {
    return placeId;
  }

  public Map<String, String> getExtras()
  {
    return extras;
  }

  public Address getAddress()
  {
    return address;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Comparing exact runtime classes means an instance of a subclass never equals a CheckIn, even
    // with identical fields.
    if (o == null || getClass() != o.getClass()) return false;

    CheckIn that = (CheckIn) o;

    if (placeName != null ? !placeName.equals(that.placeName) : that.placeName != null) return false;
    if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
    if (extras != null ? !extras.equals(that.extras) : that.extras != null) return false;
    return address != null ? address.equals(that.address) : that.address == null;

  }

  @Override
  public int hashCode()
  {
    // Combines the four field hashes with the multiply-by-31 scheme, using 0 for null; for
    // example, with only placeName "a" (hash 97) set, the result is 97 * 31^3 = 2,889,727.
    int result = placeName != null ? placeName.hashCode() : 0;
    result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
    result = 31 * result + (extras != null ? extras.hashCode() : 0);
    result = 31 * result + (address != null ? address.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "CheckIn{" +
        "placeName='" + placeName + '\'' +
        ", placeId='" + placeId + '\'' +
        ", extras=" + extras +
        ", address=" + address +
        '}';
  }

  @ApiAccess
  public static class Builder
  {
    private String placeName;
    private String placeId;
    private Map<String, String> extras;
    private Address address;

    public Builder placeName(String placeName)
    {
      this.placeName = placeName;

      return this;
    }

    public Builder placeId(String placeId)
    {
      this.placeId = placeId;

      return this;
    }

    public Builder extras(Map<String, String> extras)
    {
      this.extras = extras;

      return this;
    }

    public Builder address(Address address)
    {
      this.address = address;

      return this;
    }

    public CheckIn build()
    {
      return new CheckIn(this);
    }
  }
}
