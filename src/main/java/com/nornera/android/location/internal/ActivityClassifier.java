package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Detects the resting state of the device, which can be either "transit", "stationary" or "unknown".
 */
public interface ActivityClassifier
{
    /**
     * Updates a state transition event with the detected resting state.
     *
     * @param stateTransitionEvent the event to update with the detected state
     * @param fp                   the fingerprint upon which the detection will be done
     * @return the state transition event with the detected resting state
     */
    StateTransitionEvent classify(@NonNull StateTransitionEvent stateTransitionEvent, @Nullable Fingerprint fp);

    /**
     * Calculates the similarity between two {@link Fingerprint fingerprints}
     *
     * @param fp1 fingerprint 1
     * @param fp2 fingerprint 2
     * @return true if they are similar
     */
    boolean isSimilar(@Nullable final Fingerprint fp1, @Nullable final Fingerprint fp2);

}
