package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.models.Category;

import java.util.List;

/**
 * Interface that holds callbacks for categories request.
 */
public interface CategoriesRequestListener
{

    /**
     * Retrieves a list with every category found in the search.
     *
     * @param categories {@link java.util.List} with all the categories found in the search.
     */
    void onRequestFinished(List<Category> categories);

    /**
     * Retrieves an {@link NorneRaAPIException} with additional error information.
     *
     * @param exception Error information.
     */
    void onRequestFailed(NorneRaAPIException exception);
}
