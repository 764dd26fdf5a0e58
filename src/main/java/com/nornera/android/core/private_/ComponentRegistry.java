/*
 * Keeps one component per module key in a static map for the whole process. Every read and write
 * is synchronized on the class, so modules may register and look up from any thread.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the modules' components, each under its module's key.
 */
public final class ComponentRegistry
{

  private static final Map<String, Component> components = new HashMap<>();

  private ComponentRegistry()
  {
  }

  /**
   * Replaces any component registered earlier under the same key.
   */
  public static synchronized void register(String key, Component component)
  {
    components.put(key, component);
  }

  /**
   * Returns null when nothing is registered under the key.
   */
  public static synchronized Component get(String key)
  {
    return components.get(key);
  }

}
