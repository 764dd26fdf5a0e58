/*
 * Upgrades the location module's stored data through versioned migration steps, each pairing a
 * version number with a task. The version 1 steps delete old databases and preference files and
 * clear a stored standby-bucket key. The version 2 step removes visit-tracking keys. A
 * MigrationManager created from the context and a fixed name string is handed to the
 * MigrationRunner, which receives every step before run() is called.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.DatabaseCleaner;
import com.nornera.android.core.private_.MigrationManager;
import com.nornera.android.core.private_.MigrationRunner;
import com.nornera.android.core.private_.MigrationStep;
import com.nornera.android.core.private_.PreferencesHelper;

import java.util.Arrays;
import java.util.List;

public class DatabaseMigration
{
    /**
     * Databases removed by the first version 1 step; package-visible for tests.
     */
    @VisibleForTesting
    static final List<String> databaseNames = Arrays.asList(
            "NorneRaLocationCriticalErrorLogs", "nornera_bxxuif",
            "NorneRaLocationAnalyticsLogs");

    public static void migrate(final Context context)
    {
        MigrationManager migrationManager = new MigrationManager(context,
                "com.nornera.android.location.core.migration.LocationMigrationManager");

        // 2 equals the highest version carried by any step added below.
        MigrationRunner migrationRunner = new MigrationRunner(2,
                migrationManager);

        // On version 1, delete old databases
        migrationRunner.addStep(new MigrationStep(1, "Delete DBs",
                DatabaseCleaner.createDeleteTask(context, databaseNames)));

        // On version 1, migrate VisitsDb and VisitsModeDb
        migrationRunner.addStep(new MigrationStep(1,
                "Migrate VisitsDb and VisitsModeDb", new Runnable()
        {
            @Override
            public void run()
            {
                PreferencesHelper preferences = PreferencesHelper
                        .getInstance(context);

                // Deletes whole preference files by name rather than single keys.
                preferences.delete(
                        "com.nornera.android.location.visits.preferences");
                preferences.delete(
                        "com.nornera.android.location.visits.VisitsModeDb");
            }
        }));

        // On version 1, delete old SharedPreferences entries
        migrationRunner.addStep(new MigrationStep(1,
                "Delete SharedPreferences entries", new Runnable()
        {
            @Override
            public void run()
            {
                PreferencesHelper preferences = PreferencesHelper
                        .getInstance(context);

                // Only this one key is removed from that store; its other entries stay.
                PreferencesHelper.getInstance(context).getStorage(
                        "com.nornera.android.location.usagestats.StandbyBucketRegistry")
                        .remove("last_standby_bucket").commit();

                preferences.delete(
                        "com.nornera.android.location.geofencing.GeofencingConfig");
                preferences.delete(
                        "com.nornera.android.location.geofencing.GeofencingManager");
            }
        }));

        // On version 2, remove old visits entries
        migrationRunner.addStep(new MigrationStep(2,
                "Remove old visits entries", new Runnable()
        {
            @Override
            public void run()
            {
                PreferencesHelper preferences = PreferencesHelper
                        .getInstance(context);

                // The chained removes share one commit, so the three keys are dropped together.
                preferences.getStorage(
                        "com.nornera.android.location.visits.VisitsStorage")
                        .remove("last_visit_id")
                        .remove("environment_state")
                        .remove("last_visit_exit")
                        .commit();
            }
        }));

        // Called last, so every step is registered before the runner starts.
        migrationRunner.run();
    }
}
