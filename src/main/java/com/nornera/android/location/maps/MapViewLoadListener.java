package com.nornera.android.location.maps;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.Retail;
import com.nornera.android.location.models.RetailMap;

import java.util.List;

public interface MapViewLoadListener
{
    /**
     * Called with the loaded retail and a list of retail maps. Errors are reported through
     * onLoadError.
     */
    void onRetailLoadFinished(Retail retail, List<RetailMap> retailMaps);

    void onRetailMapLoadFinished(RetailMap retailMap);

    void onLoadError(NorneRaAPIException exception);

}
