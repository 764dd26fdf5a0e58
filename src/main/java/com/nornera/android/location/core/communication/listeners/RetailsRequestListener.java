package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.Retail;

import java.util.List;

/**
 * Interface that holds callbacks for retail request.
 */
public interface RetailsRequestListener
{
    /**
     * Receives the list of retails found by the request. Errors are reported through
     * onRequestFailed.
     */
    void onRequestFinished(List<Retail> retails);

    void onRequestFailed(NorneRaAPIException exception);
}
