/*
 * Builds a java.lang.reflect.Proxy for an interface, where every call logs one warning and returns
 * the default value of the method's return type. The methods of Object are answered without
 * logging and by identity, so a fallback can sit in sets and maps and print itself.
 */
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes the fallback handed out for a component before the SDK is initialised: each call logs the
 * given message and does nothing, returning null, false or zero.
 */
public final class FallbackFactory
{
  private FallbackFactory()
  {
  }

  /**
   * @param type an interface.
   */
  public static Object create(final Class<?> type, final String tag, final String message)
  {
    // The proxy lives in the interface's class loader and implements only that interface; a type
    // that is not an interface makes newProxyInstance throw IllegalArgumentException.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
    {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args)
      {
        // equals, hashCode and toString reach the handler with Object as their declaring class;
        // answering them by identity means two fallbacks are never equal.
        if (method.getDeclaringClass() == Object.class)
        {
          switch (method.getName())
          {
            case "equals":
              return proxy == args[0];
            case "hashCode":
              return System.identityHashCode(proxy);
            default:
              return "Fallback " + type.getName();
          }
        }
        Log.w(tag, message);
        return defaultValue(method.getReturnType());
      }
    });
  }

  /**
   * Boxes the zero of a primitive return type, because a null returned for a primitive would make
   * the proxied call throw NullPointerException; void and reference types get null.
   */
  private static Object defaultValue(Class<?> type)
  {
    if (type == boolean.class)
    {
      return false;
    }
    if (type == char.class)
    {
      return '\0';
    }
    if (type == byte.class)
    {
      return (byte) 0;
    }
    if (type == short.class)
    {
      return (short) 0;
    }
    if (type == int.class)
    {
      return 0;
    }
    if (type == long.class)
    {
      return 0L;
    }
    if (type == float.class)
    {
      return 0f;
    }
    if (type == double.class)
    {
      return 0d;
    }
    return null;
  }
}
