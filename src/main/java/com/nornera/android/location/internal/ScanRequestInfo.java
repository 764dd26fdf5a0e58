/*
 * Tracks the state of one scan request made for a listener: whether a scan is under way and
 * whether it succeeded. Unlike the builder-made classes, it is mutable. success is a three-valued
 * Boolean, and null is the value set both at construction and by reset.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class ScanRequestInfo
{

  private ServiceLocationListener listenerAttributes;
  private Boolean success;
  private boolean requestingScan;

  public ScanRequestInfo(@NonNull ServiceLocationListener listenerAttributes)
  {
    this.listenerAttributes = listenerAttributes;
    this.success = null;
    this.requestingScan = false;
  }

  public void setSuccess(Boolean success)
  {
    this.success = success;
  }

  public void setRequestingScan(boolean requestingScan)
  {
    this.requestingScan = requestingScan;
  }

  public ServiceLocationListener getListenerAttributes()
  {
    return listenerAttributes;
  }

  public Boolean getSuccess()
  {
    return success;
  }

  public boolean isRequestingScan()
  {
    return requestingScan;
  }

  /**
   * Leaves listenerAttributes untouched, so the same object can be reused for the next request
   * from that listener.
   */
  public void reset()
  {
    success = null;
    requestingScan = false;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    ScanRequestInfo that = (ScanRequestInfo) o;

    // success and requestingScan change over time and feed equals and hashCode, so an instance
    // stored in a hash-based set or map can no longer be found after either one changes.
    if (requestingScan != that.requestingScan)
    { return false; }
    if (listenerAttributes != null ? !listenerAttributes.equals(that.listenerAttributes) : that
        .listenerAttributes != null)
    { return false; }
    return success != null ? success.equals(that.success) : that.success == null;

  }

  @Override
  public int hashCode()
  {
    int result = listenerAttributes != null ? listenerAttributes.hashCode() : 0;
    result = 31 * result + (success != null ? success.hashCode() : 0);
    result = 31 * result + (requestingScan ? 1 : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "ScanRequestInfo{" +
        "listenerAttributes=" + listenerAttributes +
        ", success=" + success +
        ", requestingScan=" + requestingScan +
        '}';
  }
}
