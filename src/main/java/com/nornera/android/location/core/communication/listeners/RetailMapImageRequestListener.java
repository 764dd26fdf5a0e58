package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.RetailMapImage;

/**
 * Interface that holds callbacks for retail map image request.
 */
public interface RetailMapImageRequestListener
{
    /**
     * Retrieves the result of a retail map image request.
     *
     * @param retailMapImage {@link RetailMapImage}
     */
    void onRequestFinished(RetailMapImage retailMapImage);

    /**
     * Retrieves an {@link NorneRaAPIException} with additional error information.
     *
     * @param exception Error information.
     */
    void onRequestFailed(NorneRaAPIException exception);
}
