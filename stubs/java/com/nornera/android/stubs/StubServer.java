package com.nornera.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the maker's server, which is not to be had: it serves just the endpoints the SDK
 * calls, on 127.0.0.1, from its own data files (places.json, retails.json, settings.json beside this
 * class on the class path) and the requests it gets. Nothing in it is a canned answer.
 * <p>
 * Start it with {@link #start()} (a free port) and point the SDK's server address setting (the
 * meta-data com.nornera.android.location.SERVER_URL) at {@link #getBaseUrl()}. Every request body
 * it takes is kept per path; {@link #getRequests(String)} hands them back. Run alone, with
 * org.json from the android-all jar the build uses:
 * {@code java -cp <android-all jar>:stubs/resources stubs/java/com/nornera/android/stubs/StubServer.java [port]}
 * <p>
 * Endpoints, all answering JSON but for the map image:
 * <ul>
 * <li>POST visits/notify: a visit as VisitRequestSerializer writes it. The visit's location is the
 * GPS scan of its fingerprint, {"fingerprint": {"gps": {"latitude", "longitude", "accuracy", ...}}}.
 * Answers one result: {"event_id", "sdk_event_type" (both copied from the visit), "places":
 * [{"id", "name", "reliability"}], "location": {"latitude", "longitude"[, "accuracy"]}}, with
 * every place of places.json whose circle (latitude, longitude, radius in metres) holds the
 * location; reliability is "high" within half the radius and "low" beyond.</li>
 * <li>POST visits/bulk_notify: {"events": [visit...], "current_events": [visit...]}. Answers
 * {"results": [result...]}, one result per visit of both arrays that has a location.</li>
 * <li>POST events: one reported event as EventDataMapper writes it, {"event_name", "event_ts",
 * "attributes", "user_data", "app_data"}; answers {}.</li>
 * <li>GET settings: the settings of settings.json, one section per SDK (the location SDK's under
 * "location").</li>
 * <li>GET retails/{id}, retails/{id}/maps, retails/{id}/stores, retails/{id}/graph and
 * retail_maps/{id}/image: the indoor maps of retails.json with their SVG images beside it
 * (shapes at {@link #retail} and {@link #answerImage}).</li>
 * </ul>
 * Errors answer {"error": type, "message": text} with the server's error types: a body that is
 * not a JSON object gives 400 location.request_invalid, a wrong method 405
 * location.unimplemented_http_method, a visit without a location 404 location.unable_to_locate,
 * an unknown retail, map or map image 404 retail.not_found, retail_map.not_found or
 * retail_map.vectorial_image_not_found, anything else 500 location.internal_server_error.
 */
public final class StubServer
{
  private final HttpServer server;
  private final JSONArray places;
  private final JSONArray retails;
  private final Map<String, List<JSONObject>> requests = new HashMap<>();

  private StubServer(int port) throws IOException, JSONException
  {
    places = new JSONObject(read("places.json")).getJSONArray("places");
    retails = new JSONObject(read("retails.json")).getJSONArray("retails");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /**
   * Starts a server on a free port of 127.0.0.1.
   */
  public static StubServer start() throws IOException, JSONException
  {
    return new StubServer(0);
  }

  public String getBaseUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /**
   * The bodies taken so far on the given path (such as "visits/notify"), oldest first.
   */
  public List<JSONObject> getRequests(String path)
  {
    synchronized (requests)
    {
      List<JSONObject> bodies = requests.get(path);
      return bodies == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(bodies);
    }
  }

  public void stop()
  {
    server.stop(0);
  }

  /**
   * Runs the server until the process ends; the first argument, if any, is the port.
   */
  public static void main(String[] args) throws Exception
  {
    StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Stub server listening on " + stub.getBaseUrl());
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    int status = 200;
    JSONObject answer;
    try
    {
      String path = exchange.getRequestURI().getPath().substring(1);
      String[] parts = path.split("/");
      if (parts[0].equals("retails") || parts[0].equals("retail_maps"))
      {
        requireMethod(exchange, "GET");
        if (parts[0].equals("retail_maps") && parts.length > 1)
        {
          answerImage(exchange, parts[1]);
          return;
        }
        answer = retail(parts);
      }
      else if (path.equals("settings"))
      {
        requireMethod(exchange, "GET");
        answer = new JSONObject(read("settings.json"));
      }
      else
      {
        requireMethod(exchange, "POST");
        JSONObject body = readBody(exchange);
        synchronized (requests)
        {
          if (!requests.containsKey(path))
          {
            requests.put(path, new ArrayList<JSONObject>());
          }
          requests.get(path).add(body);
        }
        if (path.equals("visits/notify"))
        {
          answer = visitResult(body);
        }
        else if (path.equals("visits/bulk_notify"))
        {
          JSONArray results = new JSONArray();
          addResults(results, body.optJSONArray("events"));
          addResults(results, body.optJSONArray("current_events"));
          answer = new JSONObject().put("results", results);
        }
        else if (path.equals("events"))
        {
          answer = new JSONObject();
        }
        else
        {
          throw new ServerError(404, "location.request_invalid", "No endpoint " + path);
        }
      }
    }
    catch (ServerError e)
    {
      status = e.status;
      answer = error(e.type, e.getMessage());
    }
    catch (Exception e)
    {
      status = 500;
      answer = error("location.internal_server_error", String.valueOf(e));
    }
    send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
  }

  private JSONObject visitResult(JSONObject visit) throws JSONException, ServerError
  {
    JSONObject fingerprint = visit.optJSONObject("fingerprint");
    JSONObject location = fingerprint != null ? fingerprint.optJSONObject("gps") : null;
    if (location == null || location.isNull("latitude"))
    {
      throw new ServerError(404, "location.unable_to_locate", "The visit carries no location");
    }
    double latitude = location.getDouble("latitude");
    double longitude = location.getDouble("longitude");

    JSONArray found = new JSONArray();
    for (int i = 0; i < places.length(); i++)
    {
      JSONObject place = places.getJSONObject(i);
      double radius = place.getDouble("radius");
      double distance = distance(latitude, longitude, place.getDouble("latitude"), place.getDouble("longitude"));
      if (distance <= radius)
      {
        found.put(new JSONObject().put("id", place.getString("id"))
            .put("name", place.getString("name"))
            .put("reliability", distance <= radius / 2 ? "high" : "low"));
      }
    }
    return new JSONObject().putOpt("event_id", visit.opt("event_id"))
        .putOpt("sdk_event_type", visit.opt("sdk_event_type"))
        .put("places", found)
        .put("location", new JSONObject().put("latitude", latitude)
            .put("longitude", longitude)
            .putOpt("accuracy", location.opt("accuracy")));
  }

  private void addResults(JSONArray results, JSONArray visits) throws JSONException
  {
    for (int i = 0; visits != null && i < visits.length(); i++)
    {
      try
      {
        results.put(visitResult(visits.getJSONObject(i)));
      }
      catch (ServerError e)
      {
        // A visit that cannot be located has no result.
      }
    }
  }

  /**
   * Great-circle distance in metres.
   */
  private static double distance(double lat1, double lng1, double lat2, double lng2)
  {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  /**
   * retails/{id}: {"id", "name"}; retails/{id}/maps: {"maps": [{"id", "name", "floor"}]};
   * retails/{id}/stores: {"stores": [{"id", "name", "retail_map_id", "x", "y"}]};
   * retails/{id}/graph: {"nodes": [{"id", "retail_map_id", "x", "y"}], "edges": [{"from", "to",
   * "cost"}]}. Points are in the coordinates of their map's image.
   */
  private JSONObject retail(String[] parts) throws JSONException, ServerError
  {
    JSONObject retail = parts.length > 1 ? find(retails, parts[1]) : null;
    if (retail == null || parts.length > 3)
    {
      throw new ServerError(404, "retail.not_found", "No retail " + (parts.length > 1 ? parts[1] : ""));
    }
    if (parts.length == 2)
    {
      return new JSONObject().put("id", retail.getString("id")).put("name", retail.getString("name"));
    }
    if (parts[2].equals("maps"))
    {
      JSONArray maps = new JSONArray();
      JSONArray all = retail.getJSONArray("maps");
      for (int i = 0; i < all.length(); i++)
      {
        JSONObject map = all.getJSONObject(i);
        maps.put(new JSONObject().put("id", map.getString("id"))
            .put("name", map.getString("name"))
            .put("floor", map.getInt("floor")));
      }
      return new JSONObject().put("maps", maps);
    }
    if (parts[2].equals("stores"))
    {
      return new JSONObject().put("stores", retail.getJSONArray("stores"));
    }
    if (parts[2].equals("graph"))
    {
      return retail.getJSONObject("graph");
    }
    throw new ServerError(404, "retail.not_found", "No retail data " + parts[2]);
  }

  /**
   * retail_maps/{id}/image: the map's vectorial image, an SVG.
   */
  private void answerImage(HttpExchange exchange, String mapId) throws IOException, JSONException, ServerError
  {
    JSONObject map = null;
    for (int i = 0; map == null && i < retails.length(); i++)
    {
      map = find(retails.getJSONObject(i).getJSONArray("maps"), mapId);
    }
    if (map == null)
    {
      throw new ServerError(404, "retail_map.not_found", "No retail map " + mapId);
    }
    if (map.isNull("image"))
    {
      throw new ServerError(404, "retail_map.vectorial_image_not_found", "Retail map " + mapId + " has no image");
    }
    send(exchange, 200, "image/svg+xml", read(map.getString("image")).getBytes(StandardCharsets.UTF_8));
  }

  private static JSONObject find(JSONArray objects, String id) throws JSONException
  {
    for (int i = 0; i < objects.length(); i++)
    {
      if (objects.getJSONObject(i).getString("id").equals(id))
      {
        return objects.getJSONObject(i);
      }
    }
    return null;
  }

  private static void requireMethod(HttpExchange exchange, String method) throws ServerError
  {
    if (!exchange.getRequestMethod().equals(method))
    {
      throw new ServerError(405, "location.unimplemented_http_method", exchange.getRequestMethod() + " is not served here");
    }
  }

  private static JSONObject readBody(HttpExchange exchange) throws IOException, ServerError
  {
    try
    {
      return new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
    }
    catch (JSONException e)
    {
      throw new ServerError(400, "location.request_invalid", "The body is not a JSON object");
    }
  }

  private static JSONObject error(String type, String message)
  {
    try
    {
      return new JSONObject().put("error", type).put("message", message);
    }
    catch (JSONException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private static String read(String resource) throws IOException
  {
    try (InputStream in = StubServer.class.getResourceAsStream(resource))
    {
      if (in == null)
      {
        throw new IOException("Missing data file " + resource);
      }
      return new String(readAll(in), StandardCharsets.UTF_8);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; )
    {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * An answer with one of the server's error types.
   */
  private static final class ServerError extends Exception
  {
    final int status;
    final String type;

    ServerError(int status, String type, String message)
    {
      super(message);
      this.status = status;
      this.type = type;
    }
  }
}
