/*
 * Starts the location SDK by initializing the Sdk module alone, which lists the other four modules
 * as dependencies.
 */
package com.nornera.android.location.core;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;
import com.nornera.android.common.core.SdkFeatures;
import com.nornera.android.common.core.SdkInitializer;

import java.util.Arrays;
import java.util.List;

public class LocationInitializer implements SdkInitializer
{

    /**
     * One shared fixed-size list, returned as is to every caller.
     */
    public static final List<SdkFeatures.Feature> REQUIRED_FEATURES =
            Arrays.asList(SdkFeatures.Feature.LOCATION_UPDATE, SdkFeatures.Feature.PLACES_TRACKER);

    @Override
    public void initialize(Context context, InLocoOptions options)
    {
        LocationConstants.SDK.initialize(context, options);
    }

    @Override
    public List<SdkFeatures.Feature> getRequiredFeatures()
    {
        return REQUIRED_FEATURES;
    }

}
