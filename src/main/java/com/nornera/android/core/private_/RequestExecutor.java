/*
 * Performs one HTTP exchange for each ApiCall off the caller's thread, then routes the outcome to
 * one of the callback's two methods. execute only hands perform to the call's executor. perform
 * builds the request, checks connectivity, sends it, buffers the answer, closes the connection and
 * only then parses, so a throw anywhere on that path lands in a single catch. That catch logs a
 * RequestOverview and notifies both the call and the callback. answerError turns a non-2xx status
 * into the exception perform throws, and readAll buffers and closes every stream it reads.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.log.DevLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an {@link ApiCall} on its executor over HttpURLConnection. The callback hears the parsed
 * answer, or the failure: no network (NetworkUnavailableException), a refused authorization
 * (UnauthorizedException), an answer carrying one of the server's error types
 * (the exception the call's ErrorHandler throws for that type, else InLocoServiceException whose
 * message is that type, such as "location.timeout"), any other failed exchange
 * (NetworkException), or what building the request or parsing the answer threw.
 * Every failure also reaches the call's onError.
 */
public final class RequestExecutor
{
  /**
   * Milliseconds, applied separately to connecting and to each read, so a slow answer can take
   * longer than 30 s in total.
   */
  private static final int TIMEOUT = 30000;

  private RequestExecutor()
  {
  }

  public static <T> void execute(final ApiCall<T> apiCall, final ResultCallback<T> resultCallback)
  {
    // Returns at once; both callback methods later run on this executor's thread, not the
    // caller's.
    apiCall.getExecutor().execute(new Runnable()
    {
      @Override
      public void run()
      {
        perform(apiCall, resultCallback);
      }
    });
  }

  private static <T> void perform(ApiCall<T> apiCall, ResultCallback<T> resultCallback)
  {
    HttpRequest request = null;
    // Stays 0 when the failure comes before a status is read, which the overview reports as no
    // answer.
    int statusCode = 0;
    T result;
    try
    {
      request = apiCall.buildRequest();
      checkNetwork(request.context);
      byte[] response;
      // openConnection does not contact the server yet; the exchange starts when send writes a
      // body or the status is read.
      HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
      try
      {
        send(connection, request);
        statusCode = connection.getResponseCode();
        // Integer division keeps only the status class: 204 gives 2 and counts as success, while
        // 404 gives 4 and 301 gives 3, and both count as errors.
        if (statusCode / 100 != 2)
        {
          throw answerError(statusCode, connection.getErrorStream(), apiCall.getErrorHandler());
        }
        response = readAll(connection.getInputStream());
      }
      catch (IOException e)
      {
        // Covers IOExceptions from sending, reading the status, reading the body or reading the
        // error stream.
        throw new NetworkException("Request to " + request.url + " failed", e);
      }
      finally
      {
        // Runs on success and on failure; the body is already in memory, so parsing after the
        // disconnect needs no open connection.
        connection.disconnect();
      }
      result = apiCall.parseResponse(response);
    }
    catch (Throwable t)
    {
      // request is null when buildRequest itself threw, so the overview then has no url.
      RequestOverview overview = new RequestOverview(request == null ? null : request.url, statusCode, t);
      DevLogger.w(overview.toString());
      // The call gets the summary before the callback gets the raw Throwable.
      apiCall.onError(overview);
      resultCallback.onError(t);
      return;
    }
    // This sits outside the try, so an exception thrown by onResult propagates instead of being
    // reported through onError.
    resultCallback.onResult(result);
  }

  private static void checkNetwork(Context context) throws NetworkUnavailableException
  {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    // No active network, or one that is not yet connected, fails fast before any socket is opened.
    if (network == null || !network.isConnected())
    {
      throw new NetworkUnavailableException("No network connection", null);
    }
  }

  private static void send(HttpURLConnection connection, HttpRequest request) throws IOException
  {
    connection.setConnectTimeout(TIMEOUT);
    connection.setReadTimeout(TIMEOUT);
    // Request properties must be set before the connection opens, which is why send does this
    // before touching any stream.
    for (Map.Entry<String, String> header : request.headers.entrySet())
    {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    // Without a body the connection keeps its default GET method.
    if (request.body != null)
    {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      try
      {
        // The body object's toString is sent as UTF-8, so a JSONObject goes out as its JSON text.
        out.write(request.body.toString().getBytes(StandardCharsets.UTF_8));
      }
      finally
      {
        // Closing the stream ends the body; the answer is read only afterwards.
        out.close();
      }
    }
  }

  /**
   * The server answers an error with {"error": type, "message": text}.
   */
  private static Exception answerError(int statusCode, InputStream errorStream, ErrorHandler errorHandler)
      throws IOException, InLocoException
  {
    // 401 and 403 are decided by status alone, and the error body is not read.
    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN)
    {
      return new UnauthorizedException("HTTP " + statusCode);
    }
    String errorType = null;
    if (errorStream != null)
    {
      try
      {
        // optString with a null fallback leaves errorType null when the field is missing.
        errorType = new JSONObject(new String(readAll(errorStream), StandardCharsets.UTF_8)).optString("error", null);
      }
      catch (JSONException e)
      {
        // An answer that is not JSON carries no error type.
      }
    }
    if (errorType != null)
    {
      // The handler is asked by the error's category, the part before the first dot.
      if (errorHandler != null && errorHandler.canHandle(errorType.split("\\.")[0]))
      {
        // Example: for the type "a.b" the handler is asked about "a" and then handed the full
        // "a.b".
        errorHandler.handle(errorType);
      }
      // Reached when handle returned without throwing, or when no handler took the category.
      return new InLocoServiceException(errorType);
    }
    // A status error whose body is absent, is not JSON, or has no error field.
    return new NetworkException("HTTP " + statusCode);
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // read returns -1 only at the end of the stream; each pass copies just the n bytes it
      // filled.
      for (int n; (n = in.read(buffer)) != -1; )
      {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
    finally
    {
      // The stream is closed even when reading fails, and callers never reuse it.
      in.close();
    }
  }
}
