/*
 * Holds the wifi enabled state as a three-valued int plus the background-scan flag, with derived
 * availability and enabled checks and value equality.
 */
package com.nornera.android.location.internal;

public class WifiStatus {

  // -1: not available, 0: disabled, 1: enabled
  private int enabledState;
  private boolean backgroundScanEnabled;

  public WifiStatus(int enabledState, boolean backgroundScanEnabled) {
    this.enabledState = enabledState;
    this.backgroundScanEnabled = backgroundScanEnabled;
  }

  /**
   * Any value other than -1 counts as available, while isEnabled holds only for exactly 1. An
   * unexpected value such as 2 is therefore available but not enabled.
   */
  public boolean isAvailable() {
    return enabledState != -1;
  }

  public boolean isEnabled() {
    return enabledState == 1;
  }

  public boolean isBackgroundScanEnabled() {
    return backgroundScanEnabled;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WifiStatus status = (WifiStatus) o;

    if (enabledState != status.enabledState) return false;
    return backgroundScanEnabled == status.backgroundScanEnabled;
  }

  @Override public int hashCode() {
    int result = enabledState;
    result = 31 * result + (backgroundScanEnabled ? 1 : 0);
    return result;
  }
}
