/*
 * Declares a result-producing step; any throw from compute stops its EventQueue chain.
 */
package com.nornera.android.core.private_;

/**
 * A step of an {@link EventQueue} that computes a result, which the queue hands to its
 * {@link ResultListener}.
 */
public interface BackgroundTask<T>
{

  T compute() throws Throwable;

}
