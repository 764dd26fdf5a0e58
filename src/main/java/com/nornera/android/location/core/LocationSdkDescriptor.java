/*
 * Describes the location SDK to the common SDK layer: its name, a description and one initializer
 * shared by all callers.
 */
package com.nornera.android.location.core;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class LocationSdkDescriptor implements SdkDescriptor
{

    /**
     * The same name the Sdk module puts on its init event.
     */
    public static final String NAME = "location";

    private final static LocationInitializer INITIALIZER = new LocationInitializer();

    private static String DESCRIPTION = "In Loco Location SDK";

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public SdkInitializer getInitializer()
    {
        return INITIALIZER;
    }
}
