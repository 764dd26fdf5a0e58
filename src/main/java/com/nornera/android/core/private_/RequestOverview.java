/*
 * Holds three final values plus a toString for logging; RequestExecutor builds one for every
 * failed request, logs its string and passes it to the call's onError.
 */
package com.nornera.android.core.private_;

/**
 * What became of a failed request: its address (null when it could not be built), the HTTP
 * status of the answer (0 when none came) and the error.
 */
public class RequestOverview
{
  private final String url;
  private final int statusCode;
  private final Throwable error;

  public RequestOverview(String url, int statusCode, Throwable error)
  {
    this.url = url;
    this.statusCode = statusCode;
    this.error = error;
  }

  @Override
  public String toString()
  {
    return "RequestOverview{" +
        "url='" + url + '\'' +
        ", statusCode=" + statusCode +
        ", error=" + error +
        '}';
  }
}
