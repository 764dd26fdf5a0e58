/*
 * Hands each received intent, together with the PendingResult from goAsync(), to the shared
 * LocationEventHandler, fetching that handler once per receiver instance.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Location receiver that forwards received intents to the location event handler.
 */
@ApiAccess
public class LocationReceiver extends BroadcastReceiver
{
  private LocationEventHandler receiverHandler;

  @SuppressLint("UnsafeProtectedBroadcastReceiver")
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if(receiverHandler == null)
      receiverHandler = LocationEventHandler.getInstance();

    // goAsync() keeps the broadcast alive after onReceive returns, until the returned
    // PendingResult is finished.
    receiverHandler.onReceive(context, intent, goAsync());
  }
}
