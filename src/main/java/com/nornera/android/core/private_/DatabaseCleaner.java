/*
 * Builds the deletion work without running it, so the caller decides on which thread and when it
 * runs; the returned task keeps the context and list exactly as they were passed.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import java.util.List;

/**
 * Removes databases the SDK no longer uses.
 */
public final class DatabaseCleaner
{

  private DatabaseCleaner()
  {
  }

  /**
   * Returns a task that deletes each named database of the app, with its journal files. Names
   * with no database are skipped.
   */
  public static Runnable createDeleteTask(final Context context, final List<String> names)
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        for (String name : names)
        {
          context.deleteDatabase(name);
        }
      }
    };
  }

}
