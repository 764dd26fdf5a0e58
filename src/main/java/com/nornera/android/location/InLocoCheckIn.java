/*
 * An immutable set of place fields (name, id, extras) for a check-in, which can only be created
 * through the nested Builder because the constructor is private. Each field may be null, and
 * equals, hashCode and toString all handle nulls. The extras map is passed by reference from the
 * builder to the instance and then to getExtras, so changes made to that map later are visible
 * through the built object.
 */
package com.nornera.android.location;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.Map;

@ApiAccess
public class InLocoCheckIn {

    private String placeName;
    private String placeId;
    private Map<String, String> extras;

    /**
     * Takes a snapshot of the builder's fields at build time, so later setter calls on the same
     * builder do not change this instance.
     */
    private InLocoCheckIn(final Builder builder)
    {
        placeName = builder.placeName;
        placeId = builder.placeId;
        extras = builder.extras;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InLocoCheckIn checkIn = (InLocoCheckIn) o;

        // Null-safe comparison: two nulls count as equal, and a null never equals a non-null
        // value. equals and hashCode use the same three fields, which keeps them consistent.
        if ((placeName != null) ? !placeName.equals(checkIn.placeName) : (checkIn.placeName != null))
            return false;
        if ((placeId != null) ? !placeId.equals(checkIn.placeId) : (checkIn.placeId != null))
            return false;
        return (extras != null) ? extras.equals(checkIn.extras) : (checkIn.extras == null);
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0. For example, placeName null, placeId "a" and extras null
        // give 0, then 31*0+97=97, then 31*97+0=3007.
        int result = (placeName != null) ? placeName.hashCode() : 0;
        result = 31 * result + ((placeId != null) ? placeId.hashCode() : 0);
        result = 31 * result + ((extras != null) ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InLocoCheckIn{" + "placeName='" + placeName + '\'' + ", placeId='" + placeId + '\'' + ", extras=" + extras + '}';
    }

    /**
     * Builder class for {@link InLocoCheckIn} objects
     */
    @ApiAccess
    public static class Builder
    {
        private String placeName;
        private String placeId;
        private Map<String, String> extras;

        /**
         * Name of the place you want to report.
         */
        public Builder placeName(String placeName)
        {
            this.placeName = placeName;
            return this;
        }

        /**
         * Store code or identifier of the place.
         */
        public Builder placeId(String placeId)
        {
            this.placeId = placeId;
            return this;
        }

        /**
         * Any additional data about the place.
         */
        public Builder extras(Map<String, String> extras)
        {
            this.extras = extras;
            return this;
        }

        /**
         * Performs no validation, so every field may be null. Each call returns a new instance,
         * and all of them share the builder's current extras map.
         */
        public InLocoCheckIn build()
        {
            return new InLocoCheckIn(this);
        }
    }

}
