/*
 * Narrows SQLiteDatabase to the operations the SDK needs. Queries come back wrapped, so each open
 * cursor holds a reference on the database that closing the cursor gives back.
 */
package com.nornera.android.core.private_;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The operations the SDK runs on an open database. A cursor it returns holds a reference to the
 * database, so the rows stay readable after {@link DatabaseHelper#releaseDatabase()} until the
 * cursor is closed.
 */
public class DatabaseWrapper
{

  private final SQLiteDatabase database;

  /**
   * Package-private, so modules outside this package get wrappers from DatabaseHelper.
   */
  DatabaseWrapper(SQLiteDatabase database)
  {
    this.database = database;
  }

  public SQLiteDatabase getSQLiteDatabase()
  {
    return database;
  }

  public void execSQL(String sql)
  {
    database.execSQL(sql);
  }

  /**
   * Returns the id of the new row, or -1 when it was not inserted.
   */
  public long insert(String table, ContentValues values)
  {
    return database.insert(table, null, values);
  }

  /**
   * Returns the number of rows updated.
   */
  public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
  {
    return database.update(table, values, whereClause, whereArgs);
  }

  public Cursor queryAll(String table)
  {
    return hold(database.query(table, null, null, null, null, null, null));
  }

  public Cursor rawQuery(String sql)
  {
    return hold(database.rawQuery(sql, null));
  }

  public long count(String table)
  {
    return DatabaseUtils.queryNumEntries(database, table);
  }

  /**
   * The size of the database in bytes.
   */
  public long getSize()
  {
    // Page count times page size: 25 pages of 4096 bytes give 102400 bytes, with free pages
    // counted.
    return DatabaseUtils.longForQuery(database, "PRAGMA page_count;", null) * database.getPageSize();
  }

  public void beginTransaction()
  {
    database.beginTransaction();
  }

  public void setTransactionSuccessful()
  {
    database.setTransactionSuccessful();
  }

  /**
   * Commits if setTransactionSuccessful was called after beginTransaction and rolls back
   * otherwise, so this call belongs in a finally block.
   */
  public void endTransaction()
  {
    database.endTransaction();
  }

  private Cursor hold(Cursor cursor)
  {
    // Taken before the cursor is wrapped, so the database stays open after the helper closes it,
    // until close below gives the reference back.
    database.acquireReference();
    return new CursorWrapper(cursor)
    {
      private boolean closed;

      @Override
      public void close()
      {
        super.close();
        // close may be called more than once; the flag releases the reference only the first time,
        // which keeps the count balanced.
        if (!closed)
        {
          closed = true;
          database.releaseReference();
        }
      }
    };
  }

}
