/*
 * Reads and writes one int under the key "version" in the named preference file; MigrationRunner
 * uses it to know where to resume.
 */
package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Keeps the version a module's stored data has been migrated to, in a preference file of its own.
 * Data never migrated is at version 0.
 */
public class MigrationManager
{

  private static final String KEY_VERSION = "version";

  private final PreferencesHelper.Storage storage;

  public MigrationManager(Context context, String name)
  {
    this.storage = PreferencesHelper.getInstance(context).getStorage(name);
  }

  int getVersion()
  {
    return storage.get(KEY_VERSION, 0);
  }

  void setVersion(int version)
  {
    // commit writes before returning, so once it returns the version stays recorded even if the
    // process dies.
    storage.put(KEY_VERSION, version).commit();
  }

}
