/*
 * Has a single entry point; what start sends, and when, is up to each implementation.
 */
package com.nornera.android.common.private_;

/**
 * Sends the SDK's events to the server once started.
 */
public interface DataReporter
{
  void start();
}
