/*
 * Drives IndoorMapView against a StubServer that is started for each test on the loopback address
 * and set as the server address through TestSetup. Each test calls setRetailById with retail-1 or
 * an unknown id. It then uses awaitLoad to wait until the Listener has recorded either a map or an
 * error, and inspects the view's direct child views. The route tests set the user's floor and
 * point, click the Shoe Store, and press the balloon's route button. They then check either the
 * route and close-route views or the balloon's message. Loading answers arrive through the main
 * looper, so awaitLoad has to idle it between sleeps.
 */
package com.nornera.android.location.maps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.location.R;
import com.nornera.android.location.internal.TestSetup;
import com.nornera.android.location.maps.MapViewLoadListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.Retail;
import com.nornera.android.location.models.RetailMap;
import com.nornera.android.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The indoor map control against the replacement server (retail-1: "Ground floor" map-0 with the
 * Book Shop at (35, 20) and the Shoe Store at (160, 20), "First floor" map-1).
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapViewTest
{
    /**
     * Points in the image coordinates of map-0, at the store positions named in the class comment;
     * a point click here hits that store.
     */
    private static final PointF BOOK_SHOP = new PointF(35, 20);
    private static final PointF SHOE_STORE = new PointF(160, 20);

    private StubServer server;
    private IndoorMapView view;
    /**
     * JUnit creates a new test object for each test method, so the listener's fields start out
     * null in every test.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // Sets the server address before the view is created, so the view's requests go to this
        // test's server.
        TestSetup.setServerUrl(application, server.getBaseUrl());
        view = new IndoorMapView(application);
    }

    @After
    public void tearDown()
    {
        // Releases the port; setUp starts a new server on a free port for the next test.
        server.stop();
    }

    @Test
    public void loadsRetailMapFromServer() throws Exception
    {
        view.setRetailById("retail-1", listener);
        awaitLoad();

        assertNull(listener.error);
        assertEquals("Harbour Mall", listener.retail.getName());
        assertEquals(2, listener.retailMaps.size());
        assertEquals("map-0", listener.retailMap.getId());
        assertTrue(view.hasRetailMapLoaded());
        // Ground floor map-0 is the one loaded, and retail-1 also has First floor map-1, so a next
        // floor exists.
        assertTrue(view.hasNextFloor());
    }

    @Test
    public void unknownRetailReportsNotFound() throws Exception
    {
        view.setRetailById("no-such-retail", listener);
        awaitLoad();

        assertNull(listener.retailMap);
        // The message is built from the id that was asked for, so it must match the string passed
        // to setRetailById.
        assertEquals("Invalid retail id no-such-retail", listener.error.getMessage());
    }

    @Test
    public void routeToStoreOnSameFloorIsTraced() throws Exception
    {
        // A color set on the new view, before any map is loaded, is the route's.
        view.setRouteColor(Color.MAGENTA);
        view.setRetailById("retail-1", listener);
        awaitLoad();
        // Floor 0 is Ground floor, the floor the Shoe Store is on, so a route from the Book Shop
        // can be traced.
        view.setUserLocation(new Location(0, BOOK_SHOP));

        clickRouteToShoeStore();

        CloseRouteView closeRoute = findChild(CloseRouteView.class);
        assertNotNull(closeRoute);
        assertEquals(View.VISIBLE, closeRoute.getVisibility());
        // Non-null content bounds show that the route view has laid out a path.
        assertNotNull(findChild(RouteView.class).getContentBounds());
        // The route's paint is private, so reflection reads it to check that the color set before
        // loading still holds once a route is drawn.
        Field paint = RouteView.class.getDeclaredField("mPaint");
        paint.setAccessible(true);
        assertEquals(Color.MAGENTA, ((Paint) paint.get(findChild(RouteView.class))).getColor());
    }

    @Test
    public void routeFromOtherFloorShowsDifferentFloorsError() throws Exception
    {
        view.setRetailById("retail-1", listener);
        awaitLoad();
        // Floor 1 is First floor while the Shoe Store is on Ground floor, so the route request is
        // refused with a message instead of a route.
        view.setUserLocation(new Location(1, BOOK_SHOP));

        BalloonView balloon = clickRouteToShoeStore();

        // The absence of a CloseRouteView child shows that no route was started.
        assertNull(findChild(CloseRouteView.class));
        assertEquals("You are on First floor, not on Ground floor.",
                     ((TextView) balloon.findViewById(R.id.ilm_balloon_message)).getText().toString());
    }

    /**
     * Asserts that the balloon is the Shoe Store's before pressing its route button, so a wrong
     * point click fails here and not in the route checks. Returns the balloon so the caller can
     * read its message.
     */
    private BalloonView clickRouteToShoeStore()
    {
        view.onPointClick(SHOE_STORE);
        BalloonView balloon = findChild(BalloonView.class);
        assertEquals("Shoe Store", ((TextView) balloon.findViewById(R.id.ilm_balloon_title)).getText().toString());
        balloon.findViewById(R.id.ilm_balloon_route).performClick();
        return balloon;
    }

    /**
     * Searches only direct children and returns the first match, or null when there is none.
     */
    private <T extends View> T findChild(Class<T> type)
    {
        for(int i = 0; i < view.getChildCount(); i++)
        {
            if(type.isInstance(view.getChildAt(i)))
            {
                return type.cast(view.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * The answers come on a background thread and are handed to the main looper.
     */
    private void awaitLoad() throws InterruptedException
    {
        // Polls at most 200 times at 25 ms each, about 5 seconds, and stops once a map or an error
        // has arrived. A retail answer alone does not end the wait. On timeout the method returns
        // quietly and leaves the failure to the test's assertions. Each idle runs whatever has
        // been posted to the main looper so far, which is where the listener calls arrive.
        for(int i = 0; i < 200 && listener.retailMap == null && listener.error == null; i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps the last value passed to each callback; the test reads them after awaitLoad has run
     * those callbacks on the main looper.
     */
    private static class Listener implements MapViewLoadListener
    {
        Retail retail;
        List<RetailMap> retailMaps;
        RetailMap retailMap;
        NorneRaAPIException error;

        @Override
        public void onRetailLoadFinished(Retail retail, List<RetailMap> retailMaps)
        {
            this.retail = retail;
            this.retailMaps = retailMaps;
        }

        @Override
        public void onRetailMapLoadFinished(RetailMap retailMap)
        {
            this.retailMap = retailMap;
        }

        @Override
        public void onLoadError(NorneRaAPIException exception)
        {
            error = exception;
        }
    }
}
