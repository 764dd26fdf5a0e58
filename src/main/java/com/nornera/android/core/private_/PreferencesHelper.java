/*
 * Gives SDK code one Storage per named preference file. Reads go straight to SharedPreferences,
 * while puts and removes collect in one editor, created on the first write, until commit or apply.
 * getInstance builds a new helper on each call.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

/**
 * Opens the SDK's preference files, each one a private SharedPreferences file of the app.
 */
public final class PreferencesHelper
{

  private final Context context;

  private PreferencesHelper(Context context)
  {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static PreferencesHelper getInstance(Context context)
  {
    return new PreferencesHelper(context);
  }

  /**
   * Opens the named file. A name holding a path separator throws IllegalArgumentException.
   */
  public Storage getStorage(String name)
  {
    return new Storage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  /**
   * Deletes the named file with all its entries.
   */
  public void delete(String name)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      // From Android N the file itself is deleted; before that only its entries can be cleared,
      // which leaves an empty file.
      context.deleteSharedPreferences(name);
    }
    else
    {
      getStorage(name).clear();
    }
  }

  /**
   * One preference file. Reads see what is stored; writes are gathered until commit or apply.
   */
  public static final class Storage
  {

    private final SharedPreferences preferences;
    /**
     * Shared by all puts until commit or apply and not synchronized, so one Storage should be used
     * from a single thread.
     */
    private SharedPreferences.Editor editor;

    private Storage(SharedPreferences preferences)
    {
      this.preferences = preferences;
    }

    public boolean contains(String key)
    {
      return preferences.contains(key);
    }

    public String get(String key, String defaultValue)
    {
      // Throws ClassCastException when the key holds another type, as SharedPreferences does.
      return preferences.getString(key, defaultValue);
    }

    public long get(String key, long defaultValue)
    {
      return preferences.getLong(key, defaultValue);
    }

    public int get(String key, int defaultValue)
    {
      return preferences.getInt(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue)
    {
      return preferences.getBoolean(key, defaultValue);
    }

    public Set<String> get(String key, Set<String> defaultValue)
    {
      return preferences.getStringSet(key, defaultValue);
    }

    public Storage put(String key, String value)
    {
      edit().putString(key, value);
      return this;
    }

    public Storage put(String key, long value)
    {
      edit().putLong(key, value);
      return this;
    }

    public Storage put(String key, int value)
    {
      edit().putInt(key, value);
      return this;
    }

    public Storage put(String key, boolean value)
    {
      edit().putBoolean(key, value);
      return this;
    }

    public Storage put(String key, Set<String> value)
    {
      edit().putStringSet(key, value);
      return this;
    }

    public Storage remove(String key)
    {
      edit().remove(key);
      return this;
    }

    /**
     * Removes every entry and writes the file at once.
     */
    public void clear()
    {
      // The editor applies clear before its other changes, so puts gathered earlier on this
      // Storage are still written: put("a", 1) then clear() leaves only "a".
      edit().clear();
      commit();
    }

    /**
     * Writes the gathered changes before returning.
     */
    public boolean commit()
    {
      // With nothing gathered, nothing is written and it returns true; editor.commit returns false
      // when the write failed, and the gathered changes are dropped in either case.
      boolean written = editor == null || editor.commit();
      editor = null;
      return written;
    }

    /**
     * Writes the gathered changes in the background.
     */
    public void apply()
    {
      if (editor != null)
      {
        editor.apply();
        // Dropped so the next put starts a new editor instead of applying these changes again.
        editor = null;
      }
    }

    private SharedPreferences.Editor edit()
    {
      if (editor == null)
      {
        // Created on the first write after a commit or apply; reads never see unsaved changes.
        editor = preferences.edit();
      }
      return editor;
    }

  }

}
