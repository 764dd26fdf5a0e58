package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * Interface that holds callbacks for retail data upload request.
 */
public interface RetailDataUploadListener
{
    /**
     * Indicates that the request has been fulfilled.
     */
    void onRequestFinished();

    /**
     * Indicates that the request has failed.
     *
     * @param exception Error information.
     */
    void onRequestFailed(NorneRaAPIException exception);
}
