/*
 * Reports the device's active network as NetworkData and passes connectivity changes to registered
 * ConnectivityListeners. On Android 28 and later it uses a default-network callback and
 * NetworkCapabilities; below that it uses the connectivity broadcast and NetworkInfo. The system
 * registration is made when a listener is added while none is active, and undone when a removal
 * leaves the set empty, with the registered flag guarding both transitions. Connection type and
 * state are translated into small int codes from whichever Android object applies.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkConnectivityMonitor implements ConnectivityMonitor {

  /**
   * getActiveNetworkData returns null when this is null.
   */
  private ConnectivityManager connectivityManager;
  /**
   * The set is copy-on-write, so the receiver and the callback can iterate over it while listeners
   * are added or removed, and a listener added twice is held once.
   */
  @VisibleForTesting CopyOnWriteArraySet<ConnectivityListener> listeners;
  /**
   * True while the receiver or callback is registered with the system.
   */
  @VisibleForTesting AtomicBoolean registered;

  private ConnectivityReceiver connectivityReceiver;
  private ConnectivityCallback networkCallback;

  /**
   * Creates only the object that fits the running API level and leaves the other null. addListener
   * and removeListener test the same condition, so they use only the object that was created.
   */
  public NetworkConnectivityMonitor(Context context) {
    AppContextHolder.initialize(context);
    connectivityManager =
        (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    listeners = new CopyOnWriteArraySet<>();
    registered = new AtomicBoolean();
    if (Validator.isAboveOrEqualsAndroid28()) {
      networkCallback = new ConnectivityCallback();
    } else {
      connectivityReceiver = new ConnectivityReceiver();
    }
  }

  /**
   * Returns null unless the connectivity manager exists, the location source reports GPS or
   * network enabled, and an active NetworkInfo exists. On 28 and later it also needs an active
   * Network and its capabilities. The location source comes through ComponentAccessor, and the
   * subtype name comes from NetworkInfo on both paths.
   */
  @Override public NetworkData getActiveNetworkData() {
    NetworkData networkData = null;
    if (connectivityManager != null && ComponentAccessor.getLocationSource().isGpsOrNetworkEnabled()) {
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetworkInfo != null) {
        if (!Validator.isAboveOrEqualsAndroid28()) {
          networkData = new NetworkData.NetworkDataBuilder().setConnectionType(
              getConnectionType(activeNetworkInfo))
              .setConnectionState(getConnectionState(activeNetworkInfo))
              .setSubtypeName(activeNetworkInfo.getSubtypeName())
              .build();
        } else {
          Network network = connectivityManager.getActiveNetwork();
          if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
              networkData = new NetworkData.NetworkDataBuilder().setConnectionType(
                  getConnectionType(networkCapabilities))
                  .setConnectionState(getConnectionState(networkCapabilities))
                  .setSubtypeName(activeNetworkInfo.getSubtypeName())
                  .build();
            }
          }
        }
      }
    }
    return networkData;
  }

  /**
   * Only an add while unregistered registers with the system, because getAndSet(true) returns
   * false just once. The handler is used only on the broadcast path, where onReceive runs on its
   * thread, and is ignored on 28 and later.
   */
  @Override public void addListener(ConnectivityListener listener, Handler handler) {
    listeners.add(listener);
    if (!registered.getAndSet(true)) {
      if (Validator.isAboveOrEqualsAndroid28()) {
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
      } else {
        IntentFilter connectivityIntentFilter = new IntentFilter();
        connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContextHolder.getContext().registerReceiver(connectivityReceiver, connectivityIntentFilter, "", handler);
      }
    }
  }

  /**
   * Unregisters once the set becomes empty. getAndSet(false) lets only one caller unregister, and
   * a removal from an already unregistered monitor does nothing further.
   */
  @Override public void removeListener(ConnectivityListener listener) {
    listeners.remove(listener);
    if (listeners.isEmpty()) {
      if (registered.getAndSet(false)) {
        if (Validator.isAboveOrEqualsAndroid28()) {
          connectivityManager.unregisterNetworkCallback(networkCallback);
        } else {
          AppContextHolder.getContext().unregisterReceiver(connectivityReceiver);
        }
      }
    }
  }

  /**
   * Reports connected unless the broadcast carries EXTRA_NO_CONNECTIVITY set to true; a missing
   * extra counts as connected.
   */
  private class ConnectivityReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        for (ConnectivityListener listener : listeners) {
          listener.onConnectivityChanged(
              !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
      }
    }
  }

  /**
   * Reports true when the default network becomes available and false when it is lost; other
   * callback events are not forwarded.
   */
  @SuppressLint("NewApi")
  private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    @Override public void onAvailable(Network network) {
      for (ConnectivityListener listener : listeners) {
        listener.onConnectivityChanged(true);
      }
    }

    @Override public void onLost(Network network) {
      for (ConnectivityListener listener : listeners) {
        listener.onConnectivityChanged(false);
      }
    }
  }

  // Connection states: 6 connected, 7 disconnected, 5 any other state
  private static int getConnectionState(@NonNull NetworkInfo networkInfo) {
    int networkState;
    switch (networkInfo.getState()) {
      case CONNECTED:
        networkState = 6;
        break;
      case DISCONNECTED:
        networkState = 7;
        break;
      default:
        networkState = 5;
    }
    return networkState;
  }

  // Connection types: 2 wifi, 3 mobile, 4 bluetooth, 1 any other type
  private static int getConnectionType(@NonNull NetworkInfo networkInfo) {
    int networkType;
    switch (networkInfo.getType()) {
      case ConnectivityManager.TYPE_MOBILE:
        networkType = 3;
        break;
      case ConnectivityManager.TYPE_WIFI:
        networkType = 2;
        break;
      case ConnectivityManager.TYPE_BLUETOOTH:
        networkType = 4;
        break;
      default:
        networkType = 1;
    }
    return networkType;
  }

  /**
   * Any Wi-Fi, cellular or Bluetooth transport counts as connected (6) and every other capability
   * set is 7, so code 5 never comes from this path.
   */
  @SuppressLint("NewApi")
  private static int getConnectionState(@NonNull NetworkCapabilities networkCapabilities) {
    int networkState;
    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
      networkState = 6;
    } else {
      networkState = 7;
    }
    return networkState;
  }

  /**
   * Checks Wi-Fi first, so a network with both Wi-Fi and cellular transports reports 2.
   */
  @SuppressLint("NewApi")
  private static int getConnectionType(@NonNull NetworkCapabilities networkCapabilities) {
    int networkType;
    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      networkType = 2;
    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
      networkType = 3;
    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
      networkType = 4;
    } else {
      networkType = 1;
    }
    return networkType;
  }
}
