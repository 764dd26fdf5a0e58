/*
 * Gathers a request's URL, headers and optional JSON body; the fields are package-private so
 * RequestExecutor in this package reads them directly.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the server. With a body it is sent as a POST of that JSON, without one as a GET.
 * {@link RequestExecutor} sends it.
 */
public class HttpRequest
{
  final Context context;
  final String url;
  /**
   * Keeps insertion order; setting a name again replaces its value in place.
   */
  final Map<String, String> headers = new LinkedHashMap<>();
  JSONObject body;

  public HttpRequest(Context context, String url)
  {
    this.context = context;
    this.url = url;
  }

  public void setHeader(String name, String value)
  {
    headers.put(name, value);
  }

  public void setBody(JSONObject body)
  {
    this.body = body;
  }
}
