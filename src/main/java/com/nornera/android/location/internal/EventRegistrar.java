/*
 * Single-method contract through which event factories are handed over for registration.
 */
package com.nornera.android.location.internal;

/**
 * Registers the events the app tracks and the check-ins it makes: each one is published on the
 * event stream for reporting, as its factory makes it.
 */
public interface EventRegistrar
{
  void submit(EventFactory factory);
}
