/*
 * Exposes the active network's data and adds or removes ConnectivityListener subscribers, each add
 * taking a Handler.
 */
package com.nornera.android.location.internal;

import android.os.Handler;

public interface ConnectivityMonitor {
  NetworkData getActiveNetworkData();
  void addListener(ConnectivityListener listener, Handler handler);
  void removeListener(ConnectivityListener listener);
}
