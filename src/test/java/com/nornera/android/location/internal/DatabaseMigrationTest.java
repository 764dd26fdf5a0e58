/*
 * Checks that DatabaseMigration.migrate deletes last_visit_id from the visits preferences on its
 * first call. It also checks that a value written afterwards survives a second call, which shows
 * the step is remembered as done.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.core.private_.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest
{
  @Test
  public void migrationStepRunsOnce()
  {
    Application context = RuntimeEnvironment.getApplication();
    // This is the storage the migration clears. Using any other name would keep the key and fail
    // the first assertion.
    PreferencesHelper.Storage visits = PreferencesHelper.getInstance(context)
        .getStorage("com.nornera.android.location.visits.VisitsStorage");

    visits.put("last_visit_id", "old").commit();
    DatabaseMigration.migrate(context);
    assertFalse(visits.contains("last_visit_id"));

    visits.put("last_visit_id", "new").commit();
    DatabaseMigration.migrate(context);
    assertTrue(visits.contains("last_visit_id"));
  }
}
