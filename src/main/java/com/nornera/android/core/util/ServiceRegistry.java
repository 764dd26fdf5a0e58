/*
 * Process-wide static map from a class to its registered provider or factory, shared by every
 * caller and safe for concurrent reads and writes.
 */
package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds, per class, the {@link ServiceLocator} provider or factory that replaces the class's own
 * way of making instances.
 */
public final class ServiceRegistry
{
  /**
   * ConcurrentHashMap rejects null values, which is why register removes the entry on null instead
   * of storing it.
   */
  private static final Map<Class<?>, Object> entries = new ConcurrentHashMap<>();

  private ServiceRegistry()
  {
  }

  /**
   * Registers the provider or factory for the class; null removes it.
   */
  public static void register(Class<?> type, Object locator)
  {
    if (locator == null)
    {
      entries.remove(type);
    }
    else
    {
      entries.put(type, locator);
    }
  }

  /**
   * @return what was registered for the class, or null.
   */
  public static Object get(Class<?> type)
  {
    // Either shape may be stored, so the caller must check and cast the result itself.
    return entries.get(type);
  }
}
