/*
 * Namespace for the two callback shapes stored in ServiceRegistry: a provider that takes no
 * arguments and a factory that takes arguments.
 */
package com.nornera.android.core.util;

/**
 * The shapes of what {@link ServiceRegistry} holds for a class: a provider of its instance, or a
 * factory that builds one from arguments.
 */
public final class ServiceLocator
{
  private ServiceLocator()
  {
  }

  public interface Provider
  {
    Object provide();
  }

  public interface Factory
  {
    /**
     * The arguments are untyped, so the factory and its callers must agree on their number, order
     * and types.
     */
    Object create(Object... args);
  }
}
