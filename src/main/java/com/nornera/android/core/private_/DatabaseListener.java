/*
 * Its callbacks run while the helper opens the database, receive that database already wrapped,
 * and run before getDatabase returns.
 */
package com.nornera.android.core.private_;

/**
 * Told by a {@link DatabaseHelper} when its database is created or changes version.
 */
public interface DatabaseListener
{

  void onCreate(DatabaseWrapper db);

  void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion);

  void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion);

}
