package com.nornera.android.location.geofencing;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A simple geofence region definition: its type, latitude, longitude and radius, as well as the
 * transition types to trigger the fencing.
 */
public class SimpleGeofence implements Parcelable, Serializable {

  /**
   * Default loitering delay in milliseconds.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  final static int DEFAULT_LOITERING_DELAY = (int) TimeUnit.MINUTES.toMillis(5);

  /**
   * The default responsiveness delay in ms.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  final static int DEFAULT_GEOFENCE_RESPONSIVENESS_DELAY = (int) TimeUnit.MINUTES.toMillis(5);

  /**
   * Inner (micro) geofence.
   */
  public static final int TYPE_MICRO = 1;

  /**
   * Outer (macro) geofence.
   */
  public static final int TYPE_MACRO = 2;

  /**
   * Triggering transition type for entering a geofence.
   */
  public static final int GEOFENCING_TRANSITION_ENTER = 1;

  /**
   * Triggering transition type for exiting a geofence.
   */
  public static final int GEOFENCING_TRANSITION_EXIT = 2;

  /**
   * Triggering transition type for dwelling at a geofence region.
   */
  public static final int GEOFENCING_TRANSITION_DWELL = 4;

  /**
   * A value indicating that the geofence should never expire.
   */
  public static final long NEVER_EXPIRE = -1;

  /**
   * Expected to be TYPE_MICRO or TYPE_MACRO. toString prints any value other than TYPE_MACRO as
   * "Micro".
   */
  public final int type;

  public final String category;

  public final String id;

  public final double latitude;

  public final double longitude;

  public final double radius;

  /**
   * Compared against SystemClock.elapsedRealtime() in isExpired, so this is in milliseconds since
   * boot, not wall-clock time.
   */
  public final long expirationDate;

  /**
   * The desired polling interval in milliseconds, when inside the geofence radius.
   */
  public final long inPollRate;

  /**
   * The desired polling interval in milliseconds, when outside the geofence radius.
   */
  public final long outPollRate;

  /**
   * The geofence transition that should trigger this event.
   */
  public final int triggeringTransitionTypes;

  /**
   * The initial triggering transition type. Helpful when device is already in the geofence area.
   */
  public final int initialTriggerTransitions;

  /**
   * The transitions to monitor with Transition Detection.
   */
  public final int monitoredTransitions;

  /**
   * Never null after construction: a null builder list becomes an empty list. toString, equals and
   * hashCode call methods on it without a null check.
   */
  final List<String> monitoredRetailIds;

  /**
   * Enables transition tracking for this geofence area.
   */
  public final boolean trackTransition;

  public final String registerTransitionUrl;

  /**
   * The delay in ms upon entry in the geofence area until triggering the geofence action.
   */
  public final int loiteringDelay;

  public final int responsivenessDelay;

  /**
   * Every boxed Builder field (Integer, Long, Double, Boolean) is unboxed here. If any one is left
   * null, this throws NullPointerException, so all of them must be set. Only category, id,
   * registerTransitionUrl and monitoredRetailIds may stay null.
   */
  SimpleGeofence(Builder builder) {
    this.type = builder.type;
    this.category = builder.category;
    this.id = builder.id;
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
    this.radius = builder.radius;
    this.expirationDate = builder.expirationDate;
    this.inPollRate = builder.inPollRate;
    this.outPollRate = builder.outPollRate;
    this.triggeringTransitionTypes = builder.triggeringTransitionTypes;
    this.initialTriggerTransitions = builder.initialTriggerTransitions;
    this.monitoredTransitions = builder.monitoredTransitions;
    // A non-null builder list is stored by reference, not copied. Later changes to that list
    // through the builder show up in this geofence.
    this.monitoredRetailIds = builder.monitoredRetailIds != null ? builder.monitoredRetailIds : new ArrayList<>();
    this.trackTransition = builder.trackTransition;
    this.registerTransitionUrl = builder.registerTransitionUrl;
    this.loiteringDelay = builder.loiteringDelay;
    this.responsivenessDelay = builder.responsivenessDelay;
  }

  /**
   * Checks if the given Geofence is expired.
   *
   * @return true if the region definition is expired.
   */
  boolean isExpired() {
    // Strictly greater, so the geofence still counts as live at the exact millisecond of
    // expirationDate. NEVER_EXPIRE never expires.
    return expirationDate != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expirationDate;
  }

  /**
   * Generates UUID.
   *
   * @return generated UUID.
   */
  static String generateUniqueId() {
    // Produces a random 36-character UUID string, for example
    // "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx".
    return UUID.randomUUID()
        .toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the read order in SimpleGeofence(Parcel) exactly. Parcel fields are
   * positional, so reordering or adding a field on one side only shifts every later value.
   * monitoredTransitions comes before initialTriggerTransitions on both sides, unlike the field
   * declaration order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeString(this.category);
    dest.writeString(this.id);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeDouble(this.radius);
    dest.writeLong(this.expirationDate);
    dest.writeLong(this.inPollRate);
    dest.writeLong(this.outPollRate);
    dest.writeInt(this.triggeringTransitionTypes);
    dest.writeInt(this.monitoredTransitions);
    dest.writeInt(this.initialTriggerTransitions);
    // Parcel has no boolean writer in this code, so the flag travels as 1 or 0.
    dest.writeInt(this.trackTransition ? 1 : 0);
    dest.writeString(this.registerTransitionUrl);
    dest.writeStringList(this.monitoredRetailIds);
    dest.writeInt(this.loiteringDelay);
    dest.writeInt(this.responsivenessDelay);
  }

  /**
   * Mirrors writeToParcel field by field. The list is created first because readStringList fills
   * an existing list.
   */
  private SimpleGeofence(Parcel parcel) {
    this.type = parcel.readInt();
    this.category = parcel.readString();
    this.id = parcel.readString();
    this.latitude = parcel.readDouble();
    this.longitude = parcel.readDouble();
    this.radius = parcel.readDouble();
    this.expirationDate = parcel.readLong();
    this.inPollRate = parcel.readLong();
    this.outPollRate = parcel.readLong();
    this.triggeringTransitionTypes = parcel.readInt();
    this.monitoredTransitions = parcel.readInt();
    this.initialTriggerTransitions = parcel.readInt();
    this.trackTransition = parcel.readInt() != 0;
    this.registerTransitionUrl = parcel.readString();
    this.monitoredRetailIds = new ArrayList<>();
    parcel.readStringList(monitoredRetailIds);
    this.loiteringDelay = parcel.readInt();
    this.responsivenessDelay = parcel.readInt();
  }

  public static final Parcelable.Creator<SimpleGeofence> CREATOR
      = new Parcelable.Creator<SimpleGeofence>() {

    @Override
    public SimpleGeofence createFromParcel(final Parcel parcel) {
      return new SimpleGeofence(parcel);
    }

    @Override
    public SimpleGeofence[] newArray(final int size) {
      return new SimpleGeofence[size];
    }
  };

  @Override
  public String toString() {
    // id is left out of the string. category, monitoredRetailIds and registerTransitionUrl appear
    // only when present or non-empty.
    return "SimpleGeofence{" +
        "type=" + (type == TYPE_MACRO ? "Macro" : "Micro") +
        (category != null ? ", category='" + category + '\'' : "") +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", radius=" + radius +
        ", expirationDate=" + expirationDate +
        ", inPollRate=" + inPollRate +
        ", outPollRate=" + outPollRate +
        ", triggeringTransitionTypes=" + GeofenceUtils.transitionTypesToString(triggeringTransitionTypes) +
        ", initialTriggerTransitions=" + GeofenceUtils.transitionTypesToString(initialTriggerTransitions) +
        ", monitoredTransitions=" + GeofenceUtils.transitionTypesToString(monitoredTransitions) +
        (!monitoredRetailIds.isEmpty() ? ", monitoredRetailIds=" + monitoredRetailIds : "") +
        ", trackTransition=" + trackTransition +
        (registerTransitionUrl != null ? ", registerTransitionUrl=" + registerTransitionUrl : "") +
        ", loiteringDelay=" + loiteringDelay +
        ", responsivenessDelay=" + responsivenessDelay +
        '}';
  }

  /**
   * getClass() is used instead of instanceof, so an instance of a subclass never equals a plain
   * SimpleGeofence. registerTransitionUrl takes no part in equality or hashing. Two geofences
   * differing only in that URL are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SimpleGeofence geofence = (SimpleGeofence) o;

    if (type != geofence.type) return false;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
    // doubleToLongBits in hashCode.
    if (Double.compare(geofence.latitude, latitude) != 0) return false;
    if (Double.compare(geofence.longitude, longitude) != 0) return false;
    if (Double.compare(geofence.radius, radius) != 0) return false;
    if (expirationDate != geofence.expirationDate) return false;
    if (inPollRate != geofence.inPollRate) return false;
    if (outPollRate != geofence.outPollRate) return false;
    if (triggeringTransitionTypes != geofence.triggeringTransitionTypes) return false;
    if (initialTriggerTransitions != geofence.initialTriggerTransitions) return false;
    if (monitoredTransitions != geofence.monitoredTransitions) return false;
    if (trackTransition != geofence.trackTransition) return false;
    if (loiteringDelay != geofence.loiteringDelay) return false;
    if (responsivenessDelay != geofence.responsivenessDelay) return false;
    if (category != null ? !category.equals(geofence.category) : geofence.category != null)
      return false;
    // id is dereferenced, so equals requires a non-null id on this instance.
    if (!id.equals(geofence.id)) return false;
    return monitoredRetailIds.equals(geofence.monitoredRetailIds);

  }

  /**
   * Hashes exactly the fields compared in equals. Each long is folded by XOR-ing its high and low
   * halves: 0x0000000100000002 gives low bits 2 ^ 1 = 3.
   */
  @Override
  public int hashCode() {
    int result;
    long temp;
    result = type;
    result = 31 * result + (category != null ? category.hashCode() : 0);
    // Throws NullPointerException when id is null.
    result = 31 * result + id.hashCode();
    temp = Double.doubleToLongBits(latitude);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(radius);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (int) (expirationDate ^ (expirationDate >>> 32));
    result = 31 * result + (int) (inPollRate ^ (inPollRate >>> 32));
    result = 31 * result + (int) (outPollRate ^ (outPollRate >>> 32));
    result = 31 * result + triggeringTransitionTypes;
    result = 31 * result + initialTriggerTransitions;
    result = 31 * result + monitoredTransitions;
    result = 31 * result + monitoredRetailIds.hashCode();
    result = 31 * result + (trackTransition ? 1 : 0);
    result = 31 * result + loiteringDelay;
    result = 31 * result + responsivenessDelay;
    return result;
  }

  /**
   * Its fields are boxed so that an unset value is null rather than zero. See the constructor for
   * which ones must be set.
   */
  public static class Builder {
    /**
     * The {@link SimpleGeofence#type} of the region (SimpleGeofence#TYPE_MICRO || SimpleGeofence#TYPE_MACRO).
     */
    public Integer type;

    public String category;

    /**
     * The id of the geofence.
     */
    public String id;

    /**
     * The latitude for that location.
     */
    public Double latitude;

    /**
     * The longitude for that location.
     */
    public Double longitude;

    /**
     * The radius of the area.
     */
    public Double radius;

    /**
     * The expiration date of the geofence.
     */
    public Long expirationDate;

    /**
     * The desired polling interval in milliseconds, when inside the geofence radius.
     */
    public Long inPollRate;

    /**
     * The desired polling interval in milliseconds, when outside the geofence radius.
     */
    public Long outPollRate;

    /**
     * The geofence transition that should trigger this event {@link SimpleGeofence#GEOFENCING_TRANSITION_ENTER}
     * {@link SimpleGeofence#GEOFENCING_TRANSITION_EXIT} {@link SimpleGeofence#GEOFENCING_TRANSITION_DWELL}.
     */
    public Integer triggeringTransitionTypes;

    /*
     * Set of transitions monitored with Transition Detection.
     */
    public Integer monitoredTransitions;

    /*
     * Set of transitions to be initially triggered when adding a geofence.
     */
    public Integer initialTriggerTransitions;

    /*
     * List of Retail Ids to be expected to receive transition events.
     */
    List<String> monitoredRetailIds;

    /**
     * Enable Transition Tracking.
     */
    public Boolean trackTransition;

    /**
     * URL associated with the current geofence, used to register its transitions.
     */
    String registerTransitionUrl;

    /*
     * The delay in ms upon entry to the geofence area until triggering the geofence action.
     */
    public Integer loiteringDelay;

    public Integer responsivenessDelay;
  }

}
