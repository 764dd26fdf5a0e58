package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.RetailMap;

import java.util.List;

/**
 * Interface that holds callbacks for retail maps request.
 */
public interface RetailMapsRequestListener
{
    /**
     * Retrieves the result of a list with all the retail maps found in the search. Each
     * {@link com.nornera.android.location.models.RetailMap} provides basic information of the retail map,
     * like the ({@link com.nornera.android.location.models.RetailMap#getId()} along with some other minor details.
     *
     * @param retailMaps {@link java.util.List} of {@link com.nornera.android.location.models.RetailMap}
     */
    void onRequestFinished(List<RetailMap> retailMaps);

    /**
     * Retrieves an {@link NorneRaAPIException} with additional error information.
     *
     * @param exception Error information.
     */
    void onRequestFailed(NorneRaAPIException exception);
}
