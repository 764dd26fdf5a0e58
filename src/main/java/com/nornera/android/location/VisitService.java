/*
 * Declares the visit operations: reverse-geocoding coordinates to an address, and sending one or
 * many visit events to a server with results delivered through a callback.
 */
package com.nornera.android.location;

import android.support.annotation.Nullable;

import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.internal.BulkVisitRequest;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitResult;

import java.util.Set;

public interface VisitService
{
    /**
     * Returns null when no address can be found for the coordinates.
     */
    @Nullable
    SerializableAddress getAddress(double latitude, double longitude);

    /**
     * The result, or an error, is delivered to the callback and not returned.
     */
    void requestVisit(VisitEvent visitEvent, ResultCallback<VisitResult> resultCallback);

    void requestBulkVisits(BulkVisitRequest bulkVisitRequest, ResultCallback<Set<VisitResult>> resultCallback);
}
