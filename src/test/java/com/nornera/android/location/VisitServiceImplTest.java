/*
 * Tests VisitServiceImpl against a stub server that is started fresh for each test. Its URL is set
 * before the environment and the service are built. Each request goes through a Callback whose
 * latch turns the asynchronous answer into something the test can wait on. The tests check several
 * things: that the JSON sent equals VisitRequestSerializer's output, that results are parsed into
 * VisitResult values, that the bulk call returns a set, that a server error type becomes its
 * exception, and that a truncated body becomes VisitResultException.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.location.core.LocationAuthentication;
import com.nornera.android.location.exception.LocationNotFoundException;
import com.nornera.android.location.exception.VisitResultException;
import com.nornera.android.location.internal.BulkVisitRequest;
import com.nornera.android.location.internal.Fingerprint;
import com.nornera.android.location.internal.GpsScan;
import com.nornera.android.location.internal.Label;
import com.nornera.android.location.internal.LocationFix;
import com.nornera.android.location.internal.Place;
import com.nornera.android.location.internal.StoreChain;
import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.location.internal.UserContext;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitRequestSerializer;
import com.nornera.android.location.internal.VisitResult;
import com.nornera.android.stubs.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Visits reported to the replacement server, whose places.json has the City Library within 60 m of
 * (-23.548, -46.6389) and the North Station within 120 m of (-23.5344, -46.6357).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitServiceImplTest
{
  private StubServer server;
  private UserParams userParams;
  private VisitService visitService;

  @Before
  public void setUp() throws Exception
  {
    // A new stub server per test, stopped in tearDown, so recorded requests never carry over
    // between tests.
    server = StubServer.start();
    Application application = RuntimeEnvironment.getApplication();
    TestSetup.setServerUrl(application, server.getBaseUrl());
    Environment.initialize(application);
    // Location authentication is initialized with an app id before the service is built.
    LocationAuthentication.initialize(application, "app-id");
    userParams = Environment.getUserParamsProvider();
    visitService = new VisitServiceImpl.VisitServiceBuilder().setContext(application)
        .setErrorReporter(Environment.getErrorReporter())
        .setUserParams(userParams)
        .setExecutor(Environment.getExecutor())
        .build();
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  @Test
  public void visitGoesOutAsSerializedAndItsResultComesBackParsed() throws Exception
  {
    // These coordinates lie within the City Library's 60 m radius on the stub server.
    VisitEvent visit = visit("visit-1", -23.548, -46.6389);

    Callback<VisitResult> callback = new Callback<>();
    visitService.requestVisit(visit, callback);
    callback.await();

    // Reads the first request the stub server recorded on its visits/notify endpoint.
    JSONObject sent = server.getRequests("visits/notify").get(0);
    JSONObject expected = VisitRequestSerializer.toVisitJson(userParams, visit);
    // request_ts is dropped from both objects, because they are built at different moments and
    // would not match.
    sent.remove("request_ts");
    expected.remove("request_ts");
    assertEquals(expected.toString(), sent.toString());
    assertEquals(result("visit-1", -23.548, -46.6389, place("place-3", "City Library")), callback.result);
  }

  @Test
  public void bulkRequestReturnsItsSet() throws Exception
  {
    // Each of the two sets holds one visit. The result must cover both of them.
    BulkVisitRequest request = new BulkVisitRequest(Collections.singleton(visit("visit-2", -23.5344, -46.6357)),
        Collections.singleton(visit("visit-1", -23.548, -46.6389)));

    Callback<Set<VisitResult>> callback = new Callback<>();
    visitService.requestBulkVisits(request, callback);
    callback.await();

    // Compared as a HashSet, so the order in which results come back does not matter.
    assertEquals(new HashSet<>(Arrays.asList(result("visit-1", -23.548, -46.6389, place("place-3", "City Library")),
        result("visit-2", -23.5344, -46.6357, place("place-4", "North Station")))), callback.result);
  }

  @Test
  public void serverErrorTypeReachesTheCallerAsItsException() throws Exception
  {
    // This visit has no fingerprint and so no location. The stub server answers with an error type
    // instead of a result.
    VisitEvent visit = new VisitEvent.Builder().setVisitId("visit-3")
        .setEventType("arrival")
        .setEventTimeZone("UTC")
        .setIrregularityBitmap(0L)
        .build();

    Callback<VisitResult> callback = new Callback<>();
    visitService.requestVisit(visit, callback);
    callback.await();

    // The class is compared exactly, so a subclass of LocationNotFoundException would fail the
    // test.
    assertEquals(LocationNotFoundException.class, callback.error.getClass());
  }

  @Test
  public void badJsonGivesVisitResultException() throws Exception
  {
    // Port 0 lets the system pick a free port on the loopback address. The real port is read back
    // below.
    HttpServer badServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    badServer.createContext("/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        // A JSON object cut off after its first key, so parsing the body must fail.
        byte[] body = "{\"event_id\": ".getBytes("UTF-8");
        // The declared length matches the body exactly, so the client gets the whole truncated
        // text with status 200.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
          out.write(body);
        }
      }
    });
    badServer.start();
    try
    {
      // Points the SDK at the bad server for this request only. The next test builds a new setup.
      TestSetup.setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + badServer.getAddress().getPort() + "/");
      Callback<VisitResult> callback = new Callback<>();
      visitService.requestVisit(visit("visit-4", -23.548, -46.6389), callback);
      callback.await();

      // The message shows the actual error, or "null" if none came, when the check fails.
      assertTrue(String.valueOf(callback.error), callback.error instanceof VisitResultException);
    }
    finally
    {
      // Stopped with no delay in finally, so the port is released even when an assertion fails.
      badServer.stop(0);
    }
  }

  /**
   * Builds a visit whose fingerprint holds a GPS fix at the given point. The accuracy is 10 and
   * the timestamps are fixed at 1700000000000.
   */
  private static VisitEvent visit(String visitId, double latitude, double longitude)
  {
    LocationFix fix = new LocationFix.GpsFixBuilder().setLatitude(latitude)
        .setLongitude(longitude)
        .setAccuracy(10f)
        .setTimestamp(1700000000000L)
        .setProvider("gps")
        .build();
    return new VisitEvent.Builder().setFingerprint(new Fingerprint.Builder().setId("fingerprint-" + visitId)
            .setGpsScan(new GpsScan.Builder().setGpsFix(fix).build())
            .setCurrentTimestamp(1700000000000L)
            .build())
        .setVisitId(visitId)
        .setEventType("arrival")
        .setEventTimeZone("UTC")
        .setIrregularityBitmap(0L)
        .build();
  }

  private static Place place(String id, String name)
  {
    // Reliability 1 is what the expected results carry for every stub place.
    return new Place.PlaceBuilder().withId(id).withName(name).withReliability(1).build();
  }

  private static VisitResult result(String visitId, double latitude, double longitude, Place place)
  {
    // The expected parsed result: one place and no labels, user contexts or store chains. It
    // carries a fix whose provider is "network" and which has no timestamp.
    return new VisitResult.VisitResultBuilder().withEventId(visitId)
        .withEventType("arrival")
        .withPlaceSet(Collections.singleton(place))
        .withLabelSet(Collections.<Label>emptySet())
        .withUserContextSet(Collections.<UserContext>emptySet())
        .withStoreChainSet(Collections.<StoreChain>emptySet())
        .withGpsFix(new LocationFix.GpsFixBuilder().setProvider("network")
            .setLatitude(latitude)
            .setLongitude(longitude)
            .setAccuracy(10f)
            .build())
        .build();
  }

  /**
   * Records whichever of result or error arrives and releases the latch. The latch's await makes
   * the fields written on the service thread visible to the test thread.
   */
  private static class Callback<T> implements ResultCallback<T>
  {
    private final CountDownLatch done = new CountDownLatch(1);
    T result;
    Throwable error;

    @Override
    public void onResult(T result)
    {
      this.result = result;
      done.countDown();
    }

    @Override
    public void onError(Throwable error)
    {
      this.error = error;
      done.countDown();
    }

    void await() throws InterruptedException
    {
      // Fails with "no answer" if neither result nor error arrives within 20 seconds.
      assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
    }
  }
}
