package com.nornera.android.common.private_;

/**
 * Tells that the error reporter got an error.
 */
public class ErrorEvent implements Event
{
}
