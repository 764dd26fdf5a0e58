/*
 * Wraps SQLiteOpenHelper so that schema callbacks go to a listener that can be set later, and
 * callers see DatabaseWrapper rather than SQLiteDatabase. Errors raised while opening are not
 * thrown; they go to the exception handler given at construction.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one SQLite database of the app, tells its {@link DatabaseListener} when the database is
 * created or changes version, and hands the errors of its users to an exception handler.
 */
public class DatabaseHelper
{

  private final SQLiteOpenHelper openHelper;
  private final Thread.UncaughtExceptionHandler exceptionHandler;
  /**
   * Read inside the open helper's callbacks, so it must be set before the first getDatabase;
   * without it those callbacks do nothing, and SQLiteOpenHelper still records the new version.
   */
  private DatabaseListener listener;

  public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                        Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.exceptionHandler = exceptionHandler;
    this.openHelper = new SQLiteOpenHelper(context, name, factory, version)
    {
      @Override
      public void onCreate(SQLiteDatabase db)
      {
        if (listener != null)
        {
          listener.onCreate(new DatabaseWrapper(db));
        }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
      {
        if (listener != null)
        {
          listener.onUpgrade(new DatabaseWrapper(db), oldVersion, newVersion);
        }
      }

      // Overridden so that moving to a lower version goes to the listener; SQLiteOpenHelper's own
      // onDowngrade throws.
      @Override
      public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
      {
        if (listener != null)
        {
          listener.onDowngrade(new DatabaseWrapper(db), oldVersion, newVersion);
        }
      }
    };
  }

  public void setListener(DatabaseListener listener)
  {
    this.listener = listener;
  }

  /**
   * Opens the database for reading and writing, creating or migrating it first through the
   * listener. Returns null when it cannot be opened; the error then goes to handleError.
   */
  public DatabaseWrapper getDatabase()
  {
    try
    {
      // On first open, getWritableDatabase runs onCreate, onUpgrade or onDowngrade, so errors
      // thrown by the listener also end up in handleError.
      return new DatabaseWrapper(openHelper.getWritableDatabase());
    }
    catch (Throwable t)
    {
      handleError(t);
      return null;
    }
  }

  /**
   * Closes the database until the next getDatabase. Cursors still open keep it readable until
   * they are closed.
   */
  public void releaseDatabase()
  {
    openHelper.close();
  }

  public void handleError(Throwable error)
  {
    // Reports the error on the calling thread without rethrowing it, so a caller of getDatabase
    // goes on with a null result.
    exceptionHandler.uncaughtException(Thread.currentThread(), error);
  }

}
