/*
 * Bundles one location fix with an optional resolved address and a flag telling whether the fix
 * came from a mock provider. Instances are built through the nested Builder and do not change
 * afterwards. toBuilder copies all three values back into a fresh Builder, so a caller can derive
 * a changed copy, for example by adding an address to an existing scan.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.location.models.SerializableAddress;

public class GpsScan
{
  private LocationFix gpsFix;

  private SerializableAddress address;

  private boolean isFromMockProvider;

  private GpsScan(Builder builder)
  {
    gpsFix = builder.gpsFix;
    address = builder.address;
    isFromMockProvider = builder.isFromMockProvider;
  }

  public Builder toBuilder()
  {
    return new Builder()
        .setGpsFix(gpsFix)
        .setFromMockProvider(isFromMockProvider)
        .setAddress(address);
  }

  public LocationFix getGpsFix()
  {
    return gpsFix;
  }

  public SerializableAddress getAddress()
  {
    return address;
  }

  public boolean isFromMockProvider()
  {
    return isFromMockProvider;
  }

  /**
   * Returns 0 instead of throwing when no fix is set; callers cannot tell that case apart from a
   * fix whose own timestamp is 0.
   */
  public long getTimestamp()
  {
    return gpsFix != null ? gpsFix.getTimestamp() : 0;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    GpsScan gpsScan = (GpsScan) o;

    if (gpsFix != null ? !gpsFix.equals(gpsScan.gpsFix) : gpsScan.gpsFix != null)
    { return false; }
    if (isFromMockProvider != gpsScan.isFromMockProvider) return false;
    return address != null ? address.equals(gpsScan.address) : gpsScan.address == null;

  }

  @Override
  public int hashCode()
  {
    // Mixes the fix, the address and the mock flag, multiplying by 31 at each step; a null field
    // contributes 0 and the flag contributes 1 or 0, so equal scans always share a hash.
    int result = gpsFix != null ? gpsFix.hashCode() : 0;
    result = 31 * result + (address != null ? address.hashCode() : 0);
    result = 31 * result + (isFromMockProvider ? 1 : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    return "GpsScan{" +
        "gpsFix=" + gpsFix +
        ", address=" + address +
        ", isFromMockProvider=" + isFromMockProvider +
        '}';
  }

  public static class Builder
  {
    private LocationFix gpsFix;
    private SerializableAddress address;
    private boolean isFromMockProvider;

    public Builder setGpsFix(LocationFix gpsFix)
    {
      this.gpsFix = gpsFix;
      return this;
    }

    public Builder setAddress(SerializableAddress address)
    {
      this.address = address;
      return this;
    }

    public Builder setFromMockProvider(boolean fromMockProvider)
    {
      isFromMockProvider = fromMockProvider;
      return this;
    }

    public GpsScan build()
    {
      return new GpsScan(this);
    }
  }

}
