package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.Store;

import java.util.List;

/**
 * Interface that holds callbacks for store requests.
 */
public interface StoresRequestListener
{
    /**
     * Receives the list of stores found by the request. Errors are reported through
     * onRequestFailed.
     */
    void onRequestFinished(List<Store> stores);

    void onRequestFailed(NorneRaAPIException exception);
}
