/*
 * Bus event describing a change from a previous State to a current one. The no-argument
 * constructor and Builder both start the current state as an unknown State, while the previous
 * state may stay null. isWithinTolerance compares the elapsed timestamps of both states'
 * fingerprints through TimeUtils. equals and hashCode combine both states.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.Event;
import com.nornera.android.core.util.TimeUtils;

public class StateTransitionEvent implements Event
{
    private State previousState;
    /**
     * Defaults to State.createUnknown(). setCurrentState does not check for null, and equals and
     * hashCode call methods on this field directly.
     */
    @NonNull private State currentState;

    public StateTransitionEvent()
    {
        this.currentState = State.createUnknown();
    }

    private StateTransitionEvent(Builder builder)
    {
        previousState = builder.previousState;
        currentState = builder.currentState;
    }

    @NonNull public State getCurrentState()
    {
        return currentState;
    }

    public State getPreviousState()
    {
        return previousState;
    }

    /**
     * Returns true whenever the timestamps cannot be compared: there is no previous state, or
     * either side lacks a fingerprint. Otherwise it is true if the elapsed timestamps are within
     * tolerance, or if TimeUtils.isOutOfOrder holds for previous versus current.
     */
    public boolean isWithinTolerance(long tolerance)
    {
        // All three checks are needed before the fingerprints are read; without any one of them,
        // getFingerprint() could return null and the timestamp call would throw.
        if (previousState != null
                && previousState.hasFingerprint() && currentState.hasFingerprint())
        {
            long currentTimeToCheck = currentState.getFingerprint().getElapsedTimestamp();
            long previousTimeToCheck = previousState.getFingerprint().getElapsedTimestamp();
            // Both TimeUtils checks take the previous timestamp first and the current one second.
            return TimeUtils.isWithinTolerance(previousTimeToCheck, currentTimeToCheck, tolerance)
                    || TimeUtils.isOutOfOrder(previousTimeToCheck, currentTimeToCheck);
        }

        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StateTransitionEvent that = (StateTransitionEvent) o;

        // A null previous state equals only another null previous state.
        if (previousState != null ?
                !previousState.equals(that.previousState) : that.previousState != null)
        {
            return false;
        }

        return currentState.equals(that.currentState);
    }

    @Override
    public int hashCode()
    {
        int result = previousState != null ? previousState.hashCode() : 0;
        // Same 31-multiplier scheme as State.hashCode, with 0 standing for a missing previous
        // state.
        result = 31 * result + currentState.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "StateTransitionEvent{" +
                "previousState=" + previousState +
                ", currentState=" + currentState +
                '}';
    }

    public static class Builder
    {
        private State previousState;
        @NonNull private State currentState;

        public Builder()
        {
            // Matches the no-argument constructor of the event, so both creation paths start from
            // the same current state.
            this.currentState = State.createUnknown();
        }

        public Builder setPreviousState(State previousState)
        {
            this.previousState = previousState;
            return this;
        }

        public Builder setCurrentState(@NonNull State currentState)
        {
            this.currentState = currentState;
            return this;
        }

        public StateTransitionEvent build()
        {
            return new StateTransitionEvent(this);
        }
    }
}
