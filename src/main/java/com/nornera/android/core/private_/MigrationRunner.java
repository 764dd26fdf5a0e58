/*
 * Runs MigrationStep tasks from the version held by its MigrationManager up to the target,
 * recording progress one version at a time.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.DevLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings stored data up to a target version by running, once, each step whose version lies above
 * the stored version and up to the target. Steps run by version, and in the order added within one
 * version. After each version the new version is stored, so a later run skips its steps.
 */
public class MigrationRunner
{

  private final int targetVersion;
  private final MigrationManager manager;
  private final List<MigrationStep> steps = new ArrayList<>();

  public MigrationRunner(int targetVersion, MigrationManager manager)
  {
    this.targetVersion = targetVersion;
    this.manager = manager;
  }

  public void addStep(MigrationStep step)
  {
    steps.add(step);
  }

  /**
   * A step that throws is logged and skipped; it is not run again.
   */
  public void run()
  {
    // With stored version 1 and target 3, it runs the version 2 steps and stores 2, then runs the
    // version 3 steps and stores 3; a stored version at or above the target runs nothing.
    for (int version = manager.getVersion() + 1; version <= targetVersion; version++)
    {
      for (MigrationStep step : steps)
      {
        if (step.version == version)
        {
          try
          {
            step.task.run();
          }
          catch (Throwable t)
          {
            DevLogger.w("Migration step failed: " + step.description, t);
          }
        }
      }
      // Also stored for versions that have no steps.
      manager.setVersion(version);
    }
  }

}
