/*
 * Hands out named stores through the shared PreferencesHelper of the application context; each
 * call asks for the store again rather than keeping one.
 */
package com.nornera.android.common.private_;

import android.content.Context;

import com.nornera.android.core.private_.PreferencesHelper;

/**
 * Opens the stores the SDKs keep their state in.
 */
public class StorageProvider
{
  private final Context context;

  StorageProvider(Context context)
  {
    this.context = context.getApplicationContext();
  }

  /**
   * The store of the settings the server sent.
   */
  public PreferencesHelper.Storage getAppConfigStorage()
  {
    return PreferencesHelper.getInstance(context).getStorage("com.nornera.android.common.AppConfig");
  }
}
