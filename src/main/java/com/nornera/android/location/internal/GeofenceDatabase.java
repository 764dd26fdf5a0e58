/*
 * Persists geofences in a single SQLite table, one row per stored geofence, each tagged with the
 * name of the listener that stored it. Every access method gets the connection through getDatabase
 * inside a try block and sends any throwable to the helper's handleError instead of rethrowing. It
 * then calls releaseDatabase in a finally block, so callers get an empty or partial result rather
 * than an exception. Rows are written by insert, found by geofence id, listener or row id, and
 * removed by row id, so a caller can snapshot row ids with getRowIds and later delete only those
 * rows. A version change drops the table and recreates it empty.
 */
package com.nornera.android.location.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.nornera.android.core.private_.DatabaseHelper;
import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseWrapper;
import com.nornera.android.core.util.ServiceLocator;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database to store {@link InLocoGeofence}s.
 */
public class GeofenceDatabase implements DatabaseListener
{

    // Constants -----------------------------------------------------------------------------------

    private static final String TABLE_GEOFENCES = "inloco_geofences";
    /**
     * Version the default constructor gives the helper; onUpgrade and onDowngrade below both
     * respond to a version change by dropping and recreating the table.
     */
    private static final int CURRENT_DATABASE_VERSION = 1;
    /**
     * File name used by the default constructor, and so by getInstance when no factory is
     * registered.
     */
    private static final String DATABASE_NAME = "nornera_byyuif";

    /**
     * Auto-incrementing row id; unlike the geofence id it is unique per row, which is why delete
     * and getRowIds work with it.
     */
    private static final String KEY_ID = "_id";
    /**
     * Stores getInitialTriggerTransitions; toContentValues and readGeofences both go through this
     * constant, so the column name appears nowhere else.
     */
    private static final String KEY_TRIGGER = "initial_trigger";
    /**
     * Stores getTriggeringTransitionTypes.
     */
    private static final String KEY_TRANSITIONS = "transition_types";
    /**
     * Stored and read back, though the manager's buildGeofence never uses it.
     */
    private static final String KEY_MONITORED_TRANSITIONS = "monitored_transition";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";
    /**
     * Holds the absolute SystemClock.elapsedRealtime value set on the builder, unchanged;
     * buildGeofence later turns it into a remaining duration.
     */
    private static final String KEY_EXPIRATION = "expiration_date";
    private static final String KEY_LOITERING_DELAY = "loitering_delay";
    private static final String KEY_RESPONS_DELAY = "resp_delay";
    /**
     * Not unique: insert never checks for an existing row with the same geofence id, so one id can
     * have several rows.
     */
    private static final String KEY_GEOFENCE_ID = "geofence_id";
    /**
     * Written only by insert; readGeofences does not copy it into the geofence, so it is read only
     * by getListenerName and matched by getByListener.
     */
    private static final String KEY_LISTENER = "listener_name";

    // Private members -----------------------------------------------------------------------------

    @VisibleForTesting
    DatabaseHelper database;

    // Constructors --------------------------------------------------------------------------------

    @VisibleForTesting
    GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this(context, DATABASE_NAME, CURRENT_DATABASE_VERSION, exceptionHandler);
    }

    /**
     * Taking name and version as parameters lets a caller open another file or pass another
     * version than the defaults.
     */
    @VisibleForTesting
    GeofenceDatabase(Context context, String name, int version,
                     Thread.UncaughtExceptionHandler exceptionHandler)
    {
        database = new DatabaseHelper(context, name, null, version,
            exceptionHandler);
        // Registers this object with the helper so the helper can call onCreate, onUpgrade and
        // onDowngrade below.
        database.setListener(this);
    }

    // Callbacks -----------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onCreate(DatabaseWrapper db)
    {
        try
        {
            // Column order does not matter to readers, since readGeofences looks every column up
            // by name. AUTOINCREMENT keeps _id growing with each insert and never reuses an id, so
            // ids from getRowIds stay distinct from later rows.
            db.execSQL("CREATE TABLE " + TABLE_GEOFENCES + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                KEY_GEOFENCE_ID + " TEXT" + ", " +
                KEY_LATITUDE + " REAL" + ", " +
                KEY_LONGITUDE + " REAL" + ", " +
                KEY_RADIUS + " REAL" + ", " +
                KEY_EXPIRATION + " INTEGER" + ", " +
                KEY_TRANSITIONS + " INTEGER" + ", " +
                KEY_TRIGGER + " INTEGER" + ", " +
                KEY_MONITORED_TRANSITIONS + " INTEGER" + ", " +
                KEY_LOITERING_DELAY + " INTEGER" + ", " +
                KEY_RESPONS_DELAY + " INTEGER" + "," +
                KEY_LISTENER + " TEXT" + ");");
        }
        catch (Throwable throwable)
        {
            // The failure is reported through the helper rather than propagated to whoever invoked
            // onCreate.
            database.handleError(throwable);
        }
    }

    /**
     * No migration is done: any newer version discards every stored geofence and listener tag and
     * recreates an empty table.
     */
    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        try
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCES);
            // A failure inside onCreate is handled by onCreate's own catch, so only a failed DROP
            // reaches the catch below.
            onCreate(db);
        }
        catch (Throwable throwable)
        {
            database.handleError(throwable);
        }
    }

    /**
     * Same drop-and-recreate as onUpgrade, so moving to a lower version also empties the table.
     */
    @Override
    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        try
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCES);
            onCreate(db);
        }
        catch (Throwable throwable)
        {
            database.handleError(throwable);
        }
    }

    // Public Methods ------------------------------------------------------------------------------

    /**
     * Retrieves {@link InLocoGeofence}s stored in the database.
     *
     * @return All retrieved geofences.
     */
    @NonNull
    protected synchronized Collection<InLocoGeofence> getAll()
    {
        Cursor cursor = null;
        Collection<InLocoGeofence> list = null;
        try
        {
            DatabaseWrapper database = getDatabase();
            cursor = database.queryAll(TABLE_GEOFENCES);

            // On an empty table readGeofences returns an empty list; if the query or reading
            // throws, list stays null.
            list = readGeofences(cursor);
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            // The cursor is closed before the connection is released, and both steps run even when
            // getDatabase failed and cursor is still null.
            if (cursor != null) cursor.close();
            this.database.releaseDatabase();
        }

        // Never returns null: a failure yields an empty list, which callers cannot tell apart from
        // an empty table.
        return list != null ? list : new ArrayList<InLocoGeofence>();
    }


    /**
     * Stores the geofences, each one tagged with the given listener name.
     *
     * @return the row ids of the stored rows.
     */
    public synchronized Collection<Long> insert(Collection<InLocoGeofence> geofences, String listener)
    {
        // Filled as rows go in, so after a throw partway it still holds the ids obtained before
        // the failure.
        Collection<Long> rows = new ArrayList<>();
        try
        {
            DatabaseWrapper database = getDatabase();
            // All rows go in one transaction; setTransactionSuccessful is reached only after the
            // last insert, so a throw skips it and endTransaction closes the transaction without
            // that mark.
            database.beginTransaction();
            try
            {
                for (InLocoGeofence geofence : geofences)
                {
                    ContentValues values = toContentValues(geofence);
                    // Added here because toContentValues leaves the listener out; a null listener
                    // is stored as SQL NULL.
                    values.put(KEY_LISTENER, listener);
                    // Ids are collected in iteration order. An empty collection opens and closes
                    // an empty transaction and returns an empty list.
                    rows.add(database.insert(TABLE_GEOFENCES, values));
                }

                database.setTransactionSuccessful();
            }
            finally
            {
                // In its own finally so the transaction is ended before the outer finally releases
                // the connection.
                database.endTransaction();
            }
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            this.database.releaseDatabase();
        }
        return rows;
    }

    /**
     * Removes just the given rows: a row stored later under the same geofence id stays.
     */
    protected synchronized void delete(Collection<Long> rows)
    {
        try
        {
            DatabaseWrapper database = getDatabase();
            database.beginTransaction();
            try
            {
                // Row ids are bound as parameters, one ? per element, not written into the SQL:
                // rows [3, 7] give DELETE FROM inloco_geofences WHERE _id IN (?, ?); with 3 and 7
                // bound.
                database.getSQLiteDatabase().execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);",
                    TABLE_GEOFENCES, KEY_ID, toPlaceholders(rows.size())),
                    rows.toArray());

                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            this.database.releaseDatabase();
        }
    }

    public synchronized String getListenerName(String geofenceId)
    {
        Cursor cursor = null;
        String listener = null;
        try
        {
            DatabaseWrapper database = getDatabase();

            // Escapes the id as a quoted literal and reuses the IN-list form with one element; a
            // null id becomes the text 'null'.
            String ids = toSqlList(Collections.singletonList(geofenceId));
            cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE %s IN (%s);",
                TABLE_GEOFENCES, KEY_GEOFENCE_ID, ids));

            // If several rows share the id, the listener of the first row returned is used; with
            // no row the result stays null.
            if (cursor.moveToFirst())
            {
                listener = cursor.getString(cursor.getColumnIndex(KEY_LISTENER));
            }
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            if (cursor != null) cursor.close();
            this.database.releaseDatabase();
        }

        // Null when nothing matched, when the stored listener was NULL, or when the query failed.
        return listener;
    }

    /**
     * @return the row ids of the rows stored now under these geofences' ids.
     */
    protected synchronized Collection<Long> getRowIds(Collection<InLocoGeofence> geofences)
    {
        Cursor cursor = null;
        Collection<Long> rows = new ArrayList<>();
        try
        {
            List<String> ids = GeofenceUtils.toIdList(geofences);
            // Ids are bound as string parameters. Every row with a matching geofence id is
            // returned, older copies included, so deleting these ids removes all copies present
            // now but not rows inserted afterwards.
            cursor = getDatabase().getSQLiteDatabase().rawQuery(String.format("SELECT %s FROM %s WHERE %s IN (%s);",
                KEY_ID, TABLE_GEOFENCES, KEY_GEOFENCE_ID, toPlaceholders(ids.size())),
                ids.toArray(new String[0]));
            while (cursor.moveToNext())
            {
                // Column 0 is _id, the only column selected.
                rows.add(cursor.getLong(0));
            }
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            if (cursor != null) cursor.close();
            this.database.releaseDatabase();
        }
        return rows;
    }

    /**
     * A null listener becomes the literal 'null', so it matches only rows whose tag is that text,
     * not rows stored with a NULL listener.
     */
    public synchronized Collection<InLocoGeofence> getByListener(String listener)
    {
        return query(KEY_LISTENER, Collections.singletonList(listener));
    }

    /**
     * Runs one getListenerName query per id, each under its own lock, so rows may change between
     * lookups. Ids with no row or a NULL listener are left out, and a repeated id is added once
     * per occurrence. Example: ids [a, b, c], with a and b stored under L and c not stored, give
     * {L: [a, b]}.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected Map<String, Collection<String>> groupByListener(Collection<String> ids)
    {
        Map<String, Collection<String>> map = new HashMap<>();

        for (String id : ids)
        {
            String listener = getListenerName(id);
            if (listener != null)
            {
                if (!map.containsKey(listener))
                {
                    map.put(listener, new ArrayList<String>());
                }

                map.get(listener).add(id);
            }
        }

        return map;
    }

    /**
     * Returns every stored row whose geofence id is in ids, so an id stored twice yields two
     * geofences, while a repeated id in ids adds nothing more.
     */
    public synchronized Collection<InLocoGeofence> getByIds(Collection<String> ids)
    {
        return query(KEY_GEOFENCE_ID, ids);
    }

    // Private Methods -----------------------------------------------------------------------------

    private Collection<InLocoGeofence> query(String column, Collection<?> values)
    {
        Cursor cursor = null;
        Collection<InLocoGeofence> list = null;

        try
        {
            DatabaseWrapper database = getDatabase();

            // Values reach the SQL only as escaped literals; column is inserted unescaped, and
            // callers pass only the two key constants.
            String ids = toSqlList(values);
            cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE %s IN (%s);",
                TABLE_GEOFENCES, column, ids));

            // This moveToFirst only decides whether to read, because readGeofences moves to the
            // first row again itself; with no rows list stays null and an empty list is returned.
            if (cursor.moveToFirst())
            {
                list = readGeofences(cursor);
            }
        }
        catch (Throwable throwable)
        {
            this.database.handleError(throwable);
        }
        finally
        {
            if (cursor != null) cursor.close();
            this.database.releaseDatabase();
        }

        return list != null ? list : new ArrayList<InLocoGeofence>();
    }

    /** Joins the values as quoted SQL literals, for use in an IN clause. */
    private static String toSqlList(Iterable<?> values)
    {
        List<String> literals = new ArrayList<>();
        for (Object value : values)
        {
            // sqlEscapeString wraps each value in single quotes and doubles any quote inside, so
            // it's becomes 'it''s', and values [a, b] join to 'a', 'b'. Non-strings are converted
            // with String.valueOf first.
            literals.add(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        return TextUtils.join(", ", literals);
    }

    /** As many ? as given, for an IN clause whose values are passed as parameters. */
    private static String toPlaceholders(int count)
    {
        // For count 3 this returns ?, ?, ? to pair with three bound values.
        return TextUtils.join(", ", Collections.nCopies(count, "?"));
    }

    /** Retrieves the database and asserts that has been opened with success */
    @VisibleForTesting
    protected DatabaseWrapper getDatabase()
    {
        // Callers invoke this inside their try blocks, so an exception raised while getting or
        // checking the connection reaches their handleError, and their finally still releases.
        DatabaseWrapper database = this.database.getDatabase();
        assert database != null;
        // The assert above acts only when assertions are enabled; this call checks the underlying
        // SQLiteDatabase either way.
        Validator.notNull(database.getSQLiteDatabase(), "InLocoGeofence Database");
        return database;
    }

    /**
     * Reads all the {@link InLocoGeofence}s of a cursor, starting from its first row.
     *
     * @param cursor The cursor to retrieve geofences from.
     * @return All of the processed geofences.
     */
    private static Collection<InLocoGeofence> readGeofences(Cursor cursor)
    {
        Collection<InLocoGeofence> list = new ArrayList<>();

        if (cursor.moveToFirst())
        {
            // Column indices are looked up once, by name, before the loop. The _id and listener
            // columns are not read, so the returned geofences carry neither.
            int idColumn = cursor.getColumnIndex(KEY_GEOFENCE_ID);
            int latitudeColumn = cursor.getColumnIndex(KEY_LATITUDE);
            int longitudeColumn = cursor.getColumnIndex(KEY_LONGITUDE);
            int radiusColumn = cursor.getColumnIndex(KEY_RADIUS);
            int expirationColumn = cursor.getColumnIndex(KEY_EXPIRATION);
            int transitionsColumn = cursor.getColumnIndex(KEY_TRANSITIONS);
            int triggerColumn = cursor.getColumnIndex(KEY_TRIGGER);
            int monitoredColumn = cursor.getColumnIndex(KEY_MONITORED_TRANSITIONS);
            int loiteringDelayColumn = cursor.getColumnIndex(KEY_LOITERING_DELAY);
            int responsivenessColumn = cursor.getColumnIndex(KEY_RESPONS_DELAY);

            // A do/while because moveToFirst already put the cursor on a row; each pass builds a
            // fresh geofence from the current row.
            do
            {
                InLocoGeofence.Builder builder = InLocoGeofence.builder();

                builder.setId(cursor.getString(idColumn));
                builder.setLatitude(cursor.getDouble(latitudeColumn));
                builder.setLongitude(cursor.getDouble(longitudeColumn));
                builder.setRadius(cursor.getDouble(radiusColumn));
                builder.setExpirationDate(cursor.getLong(expirationColumn));
                builder.setTriggeringTransitionTypes(cursor.getInt(transitionsColumn));
                builder.setInitialTriggerTransitions(cursor.getInt(triggerColumn));
                builder.setMonitoredTransitions(cursor.getInt(monitoredColumn));
                builder.setLoiteringDelay(cursor.getInt(loiteringDelayColumn));
                builder.setResponsivenessDelay(cursor.getInt(responsivenessColumn));

                list.add(builder.build());
            }
            while (cursor.moveToNext());
        }

        return list;
    }


    @VisibleForTesting
    static ContentValues toContentValues(InLocoGeofence geofence)
    {
        ContentValues values = new ContentValues();
        // Neither _id nor the listener is set here: the database assigns _id and insert adds the
        // listener. Null boxed fields are stored as SQL NULL.
        values.put(KEY_GEOFENCE_ID, geofence.getId());
        values.put(KEY_LATITUDE, geofence.getLatitude());
        values.put(KEY_LONGITUDE, geofence.getLongitude());
        values.put(KEY_RADIUS, geofence.getRadius());
        values.put(KEY_EXPIRATION, geofence.getExpirationDate());
        values.put(KEY_TRANSITIONS, geofence.getTriggeringTransitionTypes());
        values.put(KEY_TRIGGER, geofence.getInitialTriggerTransitions());
        values.put(KEY_MONITORED_TRANSITIONS, geofence.getMonitoredTransitions());
        values.put(KEY_LOITERING_DELAY, geofence.getLoiteringDelay());
        values.put(KEY_RESPONS_DELAY, geofence.getResponsivenessDelay());


        return values;
    }

    // Static Methods ------------------------------------------------------------------------------

    public static GeofenceDatabase getInstance(Context context,
                                               Thread.UncaughtExceptionHandler exceptionHandler)
    {
        // A factory registered in ServiceRegistry for this class takes precedence, so another
        // implementation can be substituted. With none registered, every call creates a new
        // instance on the default file.
        ServiceLocator.Factory resolver =
            (ServiceLocator.Factory) ServiceRegistry.get(GeofenceDatabase.class);
        return resolver == null ? new GeofenceDatabase(context, exceptionHandler) :
            (GeofenceDatabase) resolver.create(context, exceptionHandler);
    }

}
