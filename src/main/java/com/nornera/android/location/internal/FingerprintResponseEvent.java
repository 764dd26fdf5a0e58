/*
 * Wraps one Fingerprint as an Event so it can travel as a single message. Equality, hash and text
 * form all come from the wrapped fingerprint alone, so two events holding equal fingerprints
 * compare equal.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;

public class FingerprintResponseEvent implements Event
{

  @NonNull
  private Fingerprint fingerprint;

  public FingerprintResponseEvent(@NonNull Fingerprint fingerprint)
  {
    this.fingerprint = fingerprint;
  }

  @NonNull
  public Fingerprint getFingerprint()
  {
    return fingerprint;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    { return true; }
    if (o == null || getClass() != o.getClass())
    { return false; }

    FingerprintResponseEvent that = (FingerprintResponseEvent) o;

    // Delegates straight to Fingerprint.equals with no null check, relying on the field being set
    // non-null by the constructor.
    return fingerprint.equals(that.fingerprint);

  }

  @Override
  public int hashCode()
  {
    return fingerprint.hashCode();
  }

  @NonNull
  @Override
  public String toString()
  {
    return "FingerprintResponseEvent{" +
        "fingerprint=" + fingerprint +
        '}';
  }

}
