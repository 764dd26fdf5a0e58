/*
 * Persists visit-detection data in a database reached through DatabaseHelper, across three tables
 * picked by integer id: 1 is fingerprints, 2 is pipeline and 4 is states. Every public method is
 * synchronized on the instance, and each database access follows get, use, release, with errors
 * passed to handleError instead of being thrown. Before a write, all rows are wiped if the file
 * has reached 80% of maxSize; after it, evaluateLimit reports whether the write failed, the hard
 * size cap was hit or a row limit was reached. Reads turn a Cursor into VisitsStorageEntry lists
 * and decode the JSON columns through the overridable readColumn and serialize hooks.
 */
package com.nornera.android.location.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.DatabaseHelper;
import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StateStorage implements DatabaseListener
{

    private static final String logTag = LogTags.forClass(StateStorage.class);

    /**
     * Per-table row counts at which evaluateLimit reports 2, 3 or 6; reaching them deletes nothing
     * here.
     */
    private final int fingerprintLimit;
    private final int pipelineLimit;
    private final int stateLimit;
    /**
     * Compared against db.getSize(): reaching 80% of it wipes all rows before a write, and
     * reaching 100% wipes them after one.
     */
    private final long maxSize;
    private final DatabaseHelper databaseHelper;

    StateStorage(StateStorageBuilder builder)
    {
        AppContextHolder.initialize(builder.context);

        fingerprintLimit = builder.fingerprintLimit;
        pipelineLimit = builder.pipelineLimit;
        stateLimit = builder.stateLimit;
        maxSize = builder.maxSize;

        databaseHelper = builder.databaseHelper;
        // Registers this instance so that the helper's schema callbacks reach onCreate, onUpgrade
        // and onDowngrade. The builder must supply a helper, or this call throws
        // NullPointerException.
        databaseHelper.setListener(this);
    }

    public synchronized void onCreate(DatabaseWrapper db)
    {
        try
        {
            // Besides the JSON blob, each fingerprint row has four flag columns. toContentValues
            // sets the matching one to 1 and resetType sets it back to NULL, so a row survives
            // only while at least one flag is non-NULL.
            db.execSQL("CREATE TABLE fingerprints(fingerprint_id TEXT PRIMARY KEY, fingerprint TEXT, visit_event_type BOOLEAN, previous_state_type BOOLEAN, current_state_type BOOLEAN, last_visit_type BOOLEAN);");
            db.execSQL("CREATE TABLE pipeline(pipeline_id TEXT PRIMARY KEY, current_state INTEGER, pending_event TEXT);");
            // state_order is the column that queryEntries matches against.
            db.execSQL("CREATE TABLE states(state_id TEXT PRIMARY KEY, state TEXT, state_order TEXT);");
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        // Any version change, up or down, discards all stored data: dropTables removes the tables
        // and recreates the schema.
        dropTables(db);
    }

    @Override
    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
        dropTables(db);
    }

    public synchronized int store(@NonNull VisitsStorageEntry entry)
    {
        // The wipe clears all three tables, not only the one being written, so earlier data is
        // lost before this entry is stored.
        if (isFull())
        {
            deleteAllRows(); // Clears up all the DB if it goes over 80% max file size
        }

        boolean success;

        // Only fingerprints are upserted, so an existing fingerprint id is updated in place;
        // pipeline and states rows are inserted without an existence check.
        switch (entry.getTable())
        {
            case 1:
                success = upsertRow(entry); // Upsert for fingerprints
                break;

            default:
                success = insertRow(entry); // Regular insert into pipeline and states
        }

        // Example: a successful fingerprint write that leaves the file under maxSize, with 500
        // fingerprint rows against a limit of 500, returns 2.
        return evaluateLimit(success, entry.getTable());
    }

    public synchronized int storeAll(int table, @NonNull List<VisitsStorageEntry> entries)
    {
        if (isFull())
        {
            deleteAllRows(); // Clears up all the DB if it goes over 80% max file size
        }

        boolean success;

        // Here table only chooses between insert and upsert and picks which limit is checked;
        // insertBatch writes each entry to the table given by its own getTable().
        switch (table)
        {
            case 1:
                success = upsertBatch(entries); // Upsert batch for fingerprints
                break;

            default:
                success = insertBatch(entries); // Batch insert into pipeline and states
        }

        return evaluateLimit(success, table);
    }

    public synchronized void clearTable(int table)
    {
        try
        {
            String stmt = getClearStatement(table);

            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db != null)
            {
                db.execSQL(stmt);
            }

            databaseHelper.releaseDatabase();
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);
        }
    }

    public synchronized void clearAllTables()
    {
        try
        {
            deleteAllRows();
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);
        }
    }

    public synchronized void resetType(int type)
    {
        String resetStatement = buildResetColumnStatement(type); // Sets the flag column to NULL in every row

        String clearStatement = buildClearNullRowsStatement(); // Deletes rows whose flag columns are all NULL

        DatabaseWrapper db = databaseHelper.getDatabase();

        // Without a database, the reset is skipped silently.
        if (db != null)
        {
            try
            {
                // Order matters: the column is nulled first, so the delete removes only rows whose
                // last remaining flag was this type. Example: a row with visit_event_type=1 and
                // last_visit_type=1, reset for type 1, keeps last_visit_type and stays.
                db.execSQL(resetStatement);
                db.execSQL(clearStatement);

                databaseHelper.releaseDatabase();
            }
            catch (Throwable e)
            {
                databaseHelper.handleError(e);
            }
        }
    }

    public synchronized List<VisitsStorageEntry> getAll(int table)
    {
        // Returns null, not an empty list, when the database or query fails or the table id is
        // unknown; an empty table gives an empty list.
        return parseCursor(table, queryAll(table));
    }

    public synchronized VisitsStorageEntry getEntry(int table, @NonNull String id)
    {
        List<VisitsStorageEntry> entries = parseCursor(table, queryByKey(table, id));

        // Ids are primary keys, so at most one row can match; null covers both not found and
        // failure.
        if (entries != null && !entries.isEmpty())
        {
            return entries.get(0);
        }
        else
        {
            return null;
        }
    }

    public synchronized List<VisitsStorageEntry> queryEntries(int table, @NonNull String parameter)
    {
        // Only states (table 4) has an order column, so this query is meaningful for that table
        // alone.
        return parseCursor(table, queryByOrder(table, parameter));
    }

    public synchronized List<VisitsStorageEntry> getFlaggedEntries(int type)
    {
        // Flags exist only on fingerprints, so parsing is fixed to table 1.
        return parseCursor(1, queryFlagged(type));
    }

    //region DB Helpers

    @Nullable
    private List<VisitsStorageEntry> parseCursor(int table, Cursor cursor)
    {
        try
        {
            // The finally block closes the cursor on every path, including unknown table ids and
            // parse errors.
            if (cursor != null)
            {
                switch (table)
                {
                    case 1:
                        return parseFingerprints(cursor);

                    case 2:
                        return parsePipelines(cursor);

                    case 4:
                        return parseStates(cursor);
                }
            }
            return null;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private List<VisitsStorageEntry> parseFingerprints(Cursor cursor) throws Exception
    {
        List<VisitsStorageEntry> entries = new ArrayList<>();


        // getColumnIndex gives -1 for a missing column; each read below checks for that instead of
        // failing.
        int idIndex = cursor.getColumnIndex("fingerprint_id");
        int fingerprintIndex = cursor.getColumnIndex("fingerprint");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;

            // Goes through readColumn so a subclass can decode the stored text, as
            // SecureStateStorage does by decrypting, before JSON parsing. The flag columns are not
            // read back, so these entries carry no fingerprint type.
            String fingerprintString = readColumn(fingerprintIndex, cursor);

            JSONObject fingerprint = fingerprintString != null ?
                    new JSONObject(fingerprintString) : null;

            VisitsStorageEntry entry = new VisitsStorageEntry.Builder()
                    .setId(id)
                    .setFingerprintJson(fingerprint)
                    .setTable(1)
                    .build();

            entries.add(entry);
        }

        return entries;
    }

    private List<VisitsStorageEntry> parsePipelines(Cursor cursor) throws Exception
    {
        List<VisitsStorageEntry> entries = new ArrayList<>();

        int idIndex = cursor.getColumnIndex("pipeline_id");
        int stateIndex = cursor.getColumnIndex("current_state");
        int pendingEventIndex = cursor.getColumnIndex("pending_event");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;

            // -1 is used when the column is absent.
            int state = stateIndex > -1 ? cursor.getInt(stateIndex) : -1;

            String pendingEventString = readColumn(pendingEventIndex, cursor);
            JSONObject pendingEvent = pendingEventString  != null ?
                    new JSONObject(pendingEventString) : null;

            VisitsStorageEntry entry = new VisitsStorageEntry.Builder()
                    .setId(id)
                    .setTable(2)
                    .setCurrentState(state)
                    .setPendingEventJson(pendingEvent)
                    .build();

            entries.add(entry);
        }

        return entries;
    }

    private List<VisitsStorageEntry> parseStates(Cursor cursor) throws Exception
    {

        List<VisitsStorageEntry> entries = new ArrayList<>();

        int idIndex = cursor.getColumnIndex("state_id");
        int stateIndex = cursor.getColumnIndex("state");
        int orderIndex = cursor.getColumnIndex("state_order");

        while (cursor.moveToNext())
        {
            String id = idIndex > -1 ? cursor.getString(idIndex) : null;

            String stateString = readColumn(stateIndex, cursor);

            // state_order is read directly, not through readColumn, matching toContentValues,
            // which stores it without serialize.
            String stateOrder = orderIndex > -1 ? cursor.getString(orderIndex) : null;

            JSONObject state = stateString != null ? new JSONObject(stateString) : null;

            VisitsStorageEntry entry = new VisitsStorageEntry.Builder()
                    .setId(id)
                    .setStateJson(state)
                    .setStateOrder(stateOrder)
                    .setTable(4)
                    .build();

            entries.add(entry);
        }

        return entries;
    }

    private boolean insertRow(@NonNull VisitsStorageEntry entry)
    {
        DatabaseWrapper db = databaseHelper.getDatabase();

        if (db == null)
        {
            return false;
        }

        try
        {
            ContentValues values = toContentValues(entry);

            long status = db.insert(getTableName(entry.getTable()), values);

            databaseHelper.releaseDatabase();

            // Only a positive row id counts as success; anything else makes store return 5.
            return status > 0;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return false;
        }
    }

    private boolean upsertRow(@NonNull VisitsStorageEntry entry)
    {
        DatabaseWrapper db = databaseHelper.getDatabase();

        if (db == null)
        {
            return false;
        }

        try
        {
            long status = upsertEntry(db, entry);

            databaseHelper.releaseDatabase();

            return status > 0;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return false;
        }
    }

    private boolean insertBatch(@NonNull List<VisitsStorageEntry> entries)
    {
        DatabaseWrapper db = databaseHelper.getDatabase();

        if (db == null)
        {
            return false;
        }

        // All inserts share one transaction. If some inserts return a non-positive id,
        // setTransactionSuccessful is still reached, so the other rows are committed while the
        // method returns false. An exception skips setTransactionSuccessful.
        db.beginTransaction();

        try
        {
            boolean success = true;

            for (VisitsStorageEntry entry : entries)
            {
                ContentValues values = toContentValues(entry);

                success &= db.insert(getTableName(entry.getTable()), values) > 0;
            }

            db.setTransactionSuccessful();

            return success;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return false;
        }
        finally
        {
            // Runs on every path after beginTransaction, keeping begin and end balanced and the
            // database released.
            db.endTransaction();

            databaseHelper.releaseDatabase();
        }
    }

    private boolean upsertBatch(@NonNull List<VisitsStorageEntry> entries)
    {
        DatabaseWrapper db = databaseHelper.getDatabase();

        if (db == null)
        {
            return false;
        }

        db.beginTransaction();

        try
        {
            boolean success = true;

            for (VisitsStorageEntry entry : entries)
            {
                long status = upsertEntry(db, entry);

                // One failed upsert makes the whole batch report false, which storeAll maps to 5.
                success &= status > 0;
            }

            db.setTransactionSuccessful();

            return success;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return false;
        }
        finally
        {
            db.endTransaction();

            databaseHelper.releaseDatabase();
        }
    }

    private void dropTables(DatabaseWrapper db)
    {
        try
        {
            db.execSQL("DROP TABLE IF EXISTS fingerprints");
            db.execSQL("DROP TABLE IF EXISTS pipeline");
            db.execSQL("DROP TABLE IF EXISTS states");

            db.execSQL("DROP TABLE IF EXISTS buffer"); // Remove 'buffer' table if exists

            // Recreates the schema on the same database object; onCreate reports its own errors to
            // handleError.
            onCreate(db);
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);
        }
    }

    private void deleteAllRows()
    {
        DatabaseWrapper db = databaseHelper.getDatabase();

        if (db != null)
        {
            try
            {
                // Removes rows but keeps the tables, unlike dropTables.
                db.execSQL("DELETE FROM fingerprints;");
                db.execSQL("DELETE FROM pipeline;");
                db.execSQL("DELETE FROM states;");
            }
            catch (Throwable e)
            {
                databaseHelper.handleError(e);
            }
        }

        databaseHelper.releaseDatabase();
    }

    private long countRows(String table)
    {
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return -1; // Failed to get the DB object
            }

            // A count of -1 on failure is below any non-negative limit, so a failed count never
            // reports a row limit.
            long status = db.count(table);

            databaseHelper.releaseDatabase();

            return status;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return -1;
        }
    }

    @VisibleForTesting
    long getSize()
    {
        // A failed size read returns -1, which is below any non-negative threshold, so isFull and
        // evaluateLimit then treat the database as under its limits.
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return -1; // Failed to get the DB object
            }

            long status = db.getSize();

            databaseHelper.releaseDatabase();

            return status;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return -1;
        }
    }

    /**
     * Example: a maxSize of 10,000,000 gives 8,000,000; the cast truncates the fraction, so a
     * maxSize of 7 gives 5.
     */
    private long getSizeThreshold()
    {
        return (long) (maxSize * 0.8); // 80% of the maximum size
    }

    private boolean isFull()
    {
        return getSize() >= getSizeThreshold();
    }

    // Returns 5 when the write failed, 1 when the maximum size was reached and all tables were cleared,
    // 2, 3 or 6 when the fingerprints, pipeline or states table reached its row limit, 0 otherwise
    private int evaluateLimit(boolean success, int table)
    {
        if (!success)
        {
            return 5;
        }
        else if (getSize() >= maxSize)
        {
            clearAllTables();

            return 1;
        }
        else if (table == 1 &&
                countRows(getTableName(table)) >= fingerprintLimit)
        {
            return 2;
        }
        else if (table == 2 &&
                countRows(getTableName(table))>= pipelineLimit)
        {
            return 3;
        }
        else if (table == 4 &&
                countRows(getTableName(table)) >= stateLimit)
        {
            return 6;
        }

        return 0;
    }

    @Nullable
    private Cursor queryAll(int table)
    {
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return null;
            }

            String tableName = getTableName(table);

            Cursor cursor = db.queryAll(tableName);

            databaseHelper.releaseDatabase();

            return cursor;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return null;
        }
    }

    @Nullable
    private Cursor queryByKey(int table, @NonNull String key)
    {
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return null;
            }

            String stmt = buildKeyQuery(table, key);

            Cursor cursor = db.rawQuery(stmt);

            databaseHelper.releaseDatabase();

            return cursor;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return null;
        }
    }

    @Nullable
    private Cursor queryByOrder(int table, @NonNull String order)
    {
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return null;
            }

            String stmt = buildOrderQuery(table, order);

            if (stmt == null)
            {
                return null;
            }

            Cursor cursor = db.rawQuery(stmt);

            databaseHelper.releaseDatabase();

            return cursor;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return null;
        }
    }

    @Nullable
    private Cursor queryFlagged(int type)
    {
        try
        {
            DatabaseWrapper db = databaseHelper.getDatabase();

            if (db == null)
            {
                return null;
            }

            String stmt = buildFlaggedQuery(type);

            Cursor cursor = db.rawQuery(stmt);

            databaseHelper.releaseDatabase();

            return cursor;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return null;
        }
    }

    @Nullable
    private ContentValues toContentValues(@NonNull VisitsStorageEntry entry)
    {
        ContentValues values = new ContentValues();

        try
        {
            switch (entry.getTable())
            {
                case 1:
                    values.put("fingerprint_id", entry.getId());
                    values.put("fingerprint", serialize(entry.getFingerprintJson()));
                    // Only one flag column is set per write. On an update, the other flags of an
                    // existing row are absent from values and keep their stored values. Example:
                    // an id stored with type 1 and then with type 4 ends with both
                    // visit_event_type and last_visit_type set to 1.
                    values.put(getFlagColumn(entry.getFingerprintType()), 1);
                    break;

                case 2:
                    values.put("pipeline_id", entry.getId());
                    values.put("current_state", entry.getCurrentState());
                    values.put("pending_event", serialize(entry.getPendingEventJson()));
                    break;

                case 4:
                    values.put("state_id", entry.getId());
                    values.put("state", serialize(entry.getStateJson()));
                    values.put("state_order", entry.getStateOrder());
                    break;
            }

            // An unknown table id returns empty ContentValues; a serialization failure returns
            // null instead.
            return values;
        }
        catch (Throwable e)
        {
            databaseHelper.handleError(e);

            return null;
        }
    }

    private long upsertEntry(DatabaseWrapper db, @NonNull VisitsStorageEntry entry)
    {
        long status = -1;

        ContentValues values = toContentValues(entry);

        // The EXISTS query yields one row whose single column, read at index 0 below, is 0 or 1.
        // The write always targets fingerprints, whatever the entry's table.
        Cursor cursor = db.rawQuery(buildExistsQuery(entry.getId())); // Queries table for this entry

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                boolean exists = cursor.getInt(0) > 0;

                if (exists)
                {
                    status = db.update("fingerprints",
                            values, "fingerprint_id=?", new String[] { entry.getId() });
                }
                else
                {
                    status = db.insert("fingerprints", values);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Stays -1 when the cursor is null or empty, which callers count as failure; they only
        // test status > 0.
        return status;
    }

    @Nullable
    public static String getTableName(int table)
    {
        switch (table)
        {
            case 1:
                return "fingerprints";

            case 2:
                return "pipeline";

            case 4:
                return "states";
        }

        return null;
    }

    private String getFlagColumn(int type)
    {
        switch (type)
        {
            case 1:
                return "visit_event_type";

            case 2:
                return "previous_state_type";

            case 3:
                return "current_state_type";

            case 4:
                return "last_visit_type";
        }

        return null;
    }

    private Object getOrderColumn(int table)
    {
        switch (table)
        {
            case 4:
                return "state_order";
        }

        return null;
    }

    private Object getKeyColumn(int table)
    {
        // Returned as Object, since its only use is as a %s argument in String.format.
        switch (table)
        {
            case 1:
                return "fingerprint_id";

            case 2:
                return "pipeline_id";

            case 4:
                return "state_id";
        }

        return null;
    }

    // Doubles the quotes so the value stays inside its double-quoted SQL literal
    private static String escapeQuotes(String value)
    {
        // Example: the key a"b becomes a""b.
        return value != null ? value.replace("\"", "\"\"") : null;
    }

    //endregion

    //region Helpers

    @Nullable
    @VisibleForTesting
    @SuppressWarnings("UnnecessaryReturnStatement")
    String getClearStatement(int table)
    {
        switch (table)
        {
            case 1:
                return "DELETE FROM " + getTableName(table) + ";";

            case 2:
                return "DELETE FROM " + getTableName(table) + ";";

            case 4:
                return "DELETE FROM " + getTableName(table) + ";";
        }

        return null; // No specific table selected, should never come here
    }

    @VisibleForTesting
    String buildKeyQuery(int table, @NonNull String key)
    {
        // Example: table 2 and key p1 give SELECT * FROM pipeline WHERE pipeline_id="p1";
        return String.format("SELECT * FROM %s WHERE %s=\"%s\";",
                             getTableName(table),
                             getKeyColumn(table),
                             escapeQuotes(key));
    }

    @VisibleForTesting
    String buildOrderQuery(int table, @NonNull String parameter)
    {
        return String.format("SELECT * FROM %s WHERE %s=\"%s\";",
                             getTableName(table),
                             getOrderColumn(table),
                             escapeQuotes(parameter));
    }

    @VisibleForTesting
    String buildFlaggedQuery(int type)
    {
        // Example: type 2 gives SELECT * FROM fingerprints WHERE previous_state_type=1;
        return String.format("SELECT * FROM fingerprints WHERE %s=1;",
                             getFlagColumn(type));
    }

    @VisibleForTesting
    String buildExistsQuery(@NonNull String key)
    {
        return String.format("SELECT EXISTS (SELECT * FROM %s WHERE %s=\"%s\");",
                             "fingerprints",
                             "fingerprint_id",
                             escapeQuotes(key));
    }

    @VisibleForTesting
    String buildClearNullRowsStatement()
    {
        return "DELETE FROM fingerprints WHERE (visit_event_type IS NULL) AND (previous_state_type IS NULL) AND (current_state_type IS NULL) AND (last_visit_type IS NULL);";
    }

    @VisibleForTesting
    String buildResetColumnStatement(int type)
    {
        return String.format("UPDATE fingerprints SET %s = NULL;", getFlagColumn(type));
    }

    @SuppressWarnings("WeakerAccess")
    protected String serialize(JSONObject jsonObject) throws Exception
    {
        // SecureStateStorage overrides this hook. A null jsonObject throws NullPointerException
        // here, which toContentValues catches before returning null.
        return jsonObject.toString();
    }

    @SuppressWarnings("WeakerAccess")
    protected String readColumn(int index, Cursor cursor) throws Exception
    {
        // The read-side counterpart of serialize; index -1 gives null.
        return index > -1 ? cursor.getString(index) : null;
    }

    //endregion

    public static class StateStorageBuilder
    {
        private Context context;
        /**
         * Unset numeric fields stay 0. A maxSize of 0 makes the threshold 0, so every successful
         * size read counts as full: each write starts with a wipe and then reports 1.
         */
        private long maxSize;
        private int fingerprintLimit;
        private int pipelineLimit;
        /**
         * A limit of 0 makes evaluateLimit report that table's row-limit code after any successful
         * write that stays under maxSize.
         */
        private int stateLimit;
        /**
         * Required: the StateStorage constructor calls setListener on it.
         */
        private DatabaseHelper databaseHelper;

        public StateStorageBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public StateStorageBuilder setMaxSize(long maxSize)
        {
            this.maxSize = maxSize;
            return this;
        }

        public StateStorageBuilder setFingerprintLimit(int fingerprintLimit)
        {
            this.fingerprintLimit = fingerprintLimit;
            return this;
        }

        public StateStorageBuilder setPipelineLimit(int pipelineLimit)
        {
            this.pipelineLimit = pipelineLimit;
            return this;
        }

        public StateStorageBuilder setStateLimit(int stateLimit)
        {
            this.stateLimit = stateLimit;
            return this;
        }

        public StateStorageBuilder setDatabaseHelper(DatabaseHelper databaseHelper)
        {
            this.databaseHelper = databaseHelper;
            return this;
        }

        public StateStorage build()
        {
            return new StateStorage(this);
        }

    }

}
