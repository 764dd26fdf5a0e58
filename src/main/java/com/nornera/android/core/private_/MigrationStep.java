/*
 * An immutable value pairing a version with a task and a label; the fields are package-private for
 * MigrationRunner.
 */
package com.nornera.android.core.private_;

/**
 * One task of a migration, run once when the stored data moves up to the given version.
 */
public class MigrationStep
{

  final int version;
  final String description;
  final Runnable task;

  public MigrationStep(int version, String description, Runnable task)
  {
    this.version = version;
    this.description = description;
    this.task = task;
  }

}
