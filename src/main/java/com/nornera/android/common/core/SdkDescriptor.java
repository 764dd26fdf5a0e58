/*
 * Names and describes an SDK and hands out the SdkInitializer that starts it with the app's
 * options.
 */
package com.nornera.android.common.core;

/**
 * Describes an SDK to the common core. Each SDK names its descriptor in a
 * META-INF/services/com.nornera.android.common.core.SdkDescriptor file, where
 * {@link com.nornera.android.common.private_.StartupManager} finds it.
 */
public interface SdkDescriptor
{
  String getName();

  String getDescription();

  SdkInitializer getInitializer();
}
