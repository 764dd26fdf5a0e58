/*
 * Contract for turning a previous and a current fingerprint into one MatchResult.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface MatchScorer
{

    @NonNull
    MatchResult score(@Nullable Fingerprint previousFp, @Nullable Fingerprint currentFp);

}
