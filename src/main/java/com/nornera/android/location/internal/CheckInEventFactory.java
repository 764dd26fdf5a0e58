/*
 * Turns a CheckIn into a LocalizedEvent named check_in. Its attributes are built from the place
 * fields, the extras and the address, and the visit location is passed through as given, even when
 * it is null. The second constructor converts the older InLocoCheckIn into a CheckIn, so create
 * has a single path.
 */
package com.nornera.android.location.internal;

import android.support.annotation.Nullable;

import com.nornera.android.core.util.MapUtils;
import com.nornera.android.location.CheckIn;
import com.nornera.android.location.InLocoCheckIn;
import com.nornera.android.location.models.SerializableAddress;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A check-in the app registers, as the event "check_in" with the place, its address and the
 * app's extras as attributes, and where the user was.
 */
public class CheckInEventFactory extends EventFactory
{
  private final CheckIn checkIn;

  public CheckInEventFactory(CheckIn checkIn)
  {
    this.checkIn = checkIn;
  }

  /**
   * A check-in of the earlier API, which has no address.
   */
  public CheckInEventFactory(InLocoCheckIn checkIn)
  {
    this(new CheckIn.Builder().placeName(checkIn.getPlaceName())
        .placeId(checkIn.getPlaceId())
        .extras(checkIn.getExtras())
        .build());
  }

  @Override
  boolean isLocalized()
  {
    return true;
  }

  @Override
  LocalizedEvent create(@Nullable VisitLocationParams location)
  {
    HashMap<String, Serializable> attributes = new HashMap<>();
    // The place fields go through MapUtils.put; extras and address are added only when they are
    // present.
    MapUtils.put(attributes, "place_name", checkIn.getPlaceName());
    MapUtils.put(attributes, "place_id", checkIn.getPlaceId());
    if (checkIn.getExtras() != null)
    {
      attributes.put("extras", toAttributes(checkIn.getExtras()));
    }
    if (checkIn.getAddress() != null)
    {
      // The address map is wrapped in a HashMap so the value is Serializable, like the other
      // attributes.
      attributes.put("address", new HashMap<>(new SerializableAddress(checkIn.getAddress()).toMap()));
    }
    return new LocalizedEvent("check_in", attributes, location);
  }
}
