/*
 * Persists the limited-mode flag under one key in a named preferences store; a read returns false
 * when nothing has been written. The storage is looked up again on every call, using the app
 * context set in the constructor.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.location.core.LocationConstants;

public class LimitedModeStore
{
    private static final String TAG = LogTags.forClass(LimitedModeStore.class);

    private SdkErrorReporter settings;

    protected LimitedModeStore(Context context)
    {
        AppContextHolder.initialize(context);
        this.settings = Environment.getErrorReporter();
    }

    protected void setLimitedModeEnabled(boolean enabled)
    {
        getLimitedModeStorage().put("limited_mode", enabled).commit();
    }

    protected boolean isLimitedModeEnabled()
    {
        // CountryLimitController treats false here as being in an allowed country.
        return getLimitedModeStorage().get("limited_mode", false);
    }

    @NonNull
    private PreferencesHelper.Storage getLimitedModeStorage()
    {
        try
        {
            return PreferencesHelper.getInstance(AppContextHolder.getContext())
                    .getStorage("com.nornera.android.location.privacy.LimitedModeManager");
        }
        catch (IllegalArgumentException e)
        {
            // On IllegalArgumentException the error is reported and the same lookup is tried once
            // more; a second failure propagates to the caller.
            settings.report(TAG, e, LocationConstants.LOCATION);
            return PreferencesHelper.getInstance(AppContextHolder.getContext())
                    .getStorage("com.nornera.android.location.privacy.LimitedModeManager");
        }
    }
}
