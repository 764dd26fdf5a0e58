/*
 * An interface that pairs an on-off switch with a hook receiving each request and a dispatcher.
 */
package com.nornera.android.core.private_;

/**
 * Sees each request once it is built, before it is sent, and may change it; what it finds goes
 * to the given dispatcher.
 */
public interface RequestInterceptor
{
  boolean isEnabled();

  void intercept(HttpRequest request, Dispatcher dispatcher);
}
