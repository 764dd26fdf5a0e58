/*
 * Adapts the Dispatcher interface to SdkErrorReporter, so every dispatched error is reported under
 * one fixed tag and module.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.core.private_.Dispatcher;

/**
 * Hands the errors dispatched to it to the SDK's error reporter, under the given module and tag.
 */
public class ErrorReporter implements Dispatcher
{
  private final SdkErrorReporter errorReporter;
  private final SdkModule module;
  private final String tag;

  public ErrorReporter(SdkErrorReporter errorReporter, SdkModule module, String tag)
  {
    this.errorReporter = errorReporter;
    this.module = module;
    this.tag = tag;
  }

  @Override
  public void dispatch(Throwable error)
  {
    // Each error is forwarded as it is, with no filtering or retry.
    errorReporter.report(tag, error, module);
  }
}
