/*
 * Callback that receives each connectivity change as a single connected flag.
 */
package com.nornera.android.location.internal;

public interface ConnectivityListener {
  void onConnectivityChanged(boolean connected);
}
