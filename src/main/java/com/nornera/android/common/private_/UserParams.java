/*
 * Assembles AppInfo from the options' location key, the package name, a per-installation id, the
 * SDK version code and the device's Android release, model and maker. The id is read from a named
 * preferences store and made only when it is absent.
 */
package com.nornera.android.common.private_;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.location.InLocoOptions;

import java.util.UUID;

/**
 * Builds the {@link AppInfo} sent with each request: the app id is the key the app set in its
 * options, read anew each time; the installation id is made once and kept.
 */
public class UserParams
{
  private static final String PREFS_NAME = UserParams.class.getName();
  private static final String PREFS_ILM_ID = PREFS_NAME + "#ILM_ID";

  /**
   * The version of the SDK, 5.5.0.
   */
  private static final int SDK_CODE_VERSION = 50500;

  private final Context context;

  UserParams(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public AppInfo getAppInfo()
  {
    return new AppInfo(InLocoOptions.getInstance(context).getLocationKey(), context.getPackageName(), getIlmId(),
        SDK_CODE_VERSION, Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER);
  }

  /**
   * synchronized so two first calls cannot each make and store a different id; the new id is
   * stored before it is returned, so later calls read the same one.
   */
  private synchronized String getIlmId()
  {
    PreferencesHelper.Storage storage = PreferencesHelper.getInstance(context).getStorage(PREFS_NAME);
    String id = storage.get(PREFS_ILM_ID, (String) null);
    if (id == null)
    {
      id = UUID.randomUUID().toString();
      storage.put(PREFS_ILM_ID, id).commit();
    }
    return id;
  }
}
