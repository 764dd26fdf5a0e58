/*
 * Exercises AppConfigImpl, which each test builds through newSessionManager on the test's own bus
 * and the shared app-config storage. The first test fetches settings from a StubServer, then
 * builds a second manager after the server stops and checks that it reports the same values from
 * storage. The second test checks that the defaults hold when no server URL is set. The third
 * checks that LocationConfig parses and writes the analytics and ev sections separately. setUp
 * clears the storage before every test, so any stored settings a test reads were written by that
 * same test.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.EventConfig;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The session manager against the replacement server, whose settings.json sends a prediction min
 * duration of 2 minutes and a battery min interval of 30 seconds, both below the minimums.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigImplTest
{
    private StubServer server;
    private Application application;
    // A bus of the test's own, which the session managers of other tests don't listen to.
    private final EventBus bus = new EventBus();

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        // Clearing here is what lets the second build in the first test prove persistence:
        // whatever it reports must have been stored earlier in that test.
        Environment.getStorageProvider().getAppConfigStorage().clear();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void serverSettingsAreNormalizedAndKeptForTheNextStart() throws Exception
    {
        // The URL is set before the manager is built, so the initialize call below goes to this
        // test's server.
        TestSetup.setServerUrl(application, server.getBaseUrl());
        // Counted down by the first SdkConfigEvent on the test's bus. The subscription is made
        // before initialize, so the event cannot go out before anyone listens.
        final CountDownLatch updated = new CountDownLatch(1);
        bus.subscribe(SdkConfigEvent.class, new ListenerRegistry<>(null, "AppConfigImplTest", new Listener<SdkConfigEvent>()
        {
            @Override
            public void onEvent(SdkConfigEvent event)
            {
                updated.countDown();
            }
        }));

        AppConfig sessionManager = newSessionManager();
        sessionManager.initialize();
        // Fails if no SdkConfigEvent arrives within 10 seconds, so the assertions below only run
        // once the fetched settings have been applied.
        assertTrue(updated.await(10, TimeUnit.SECONDS));

        assertServerSettings(sessionManager);
        // The server's events config survives the normalization.
        assertTrue(((DefaultSettingsProvider) sessionManager).config.getEventsConfig().getEvents().containsKey("visit_event"));

        // Without the server, the next start reads the stored settings.
        server.stop();
        // This manager is never initialized and the server is gone, so every value it reports must
        // come from what the first manager stored.
        assertServerSettings(newSessionManager());
    }

    @Test
    public void withoutSettingsTheDefaultsHold()
    {
        // A null URL leaves nothing to fetch. Every config getter must then equal a freshly
        // constructed default, and the visits client stays enabled.
        TestSetup.setServerUrl(application, null);
        AppConfig sessionManager = newSessionManager();
        sessionManager.initialize();

        assertEquals(new PredictionConfig(), sessionManager.getVisitPredictionConfig());
        assertEquals(new BatteryConfig(), sessionManager.getServiceConfig());
        assertEquals(new DetectionConfig(), sessionManager.getVisitDetectionConfig());
        assertTrue(sessionManager.getVisitsClientConfig().isEnabled());
    }

    @Test
    public void theAnalyticsAndTheEventsSectionsKeepTheirOwnKeys() throws Exception
    {
        LocationConfig config = new LocationConfig();
        // The analytics section holds analytics_event and the ev section holds custom_event with
        // priority 2, both under an events key.
        config.parseFromJSON(new JSONObject("{\"analytics\": {\"events\": {\"analytics_event\": {}}},"
                + " \"ev\": {\"events\": {\"custom_event\": {\"priority\": 2}}}}"));

        // Only the ev section feeds the built events config: custom_event is present, while
        // analytics_event is left out even though it also sits under an events key.
        Map<String, EventConfig> events = config.build().getEventsConfig().getEvents();
        assertTrue(events.containsKey("custom_event"));
        assertFalse(events.containsKey("analytics_event"));
        // Writing back keeps each event under its own section, so parsing and serializing never
        // merge the two maps.
        JSONObject written = config.parseToJSON();
        assertTrue(written.getJSONObject("analytics").getJSONObject("events").has("analytics_event"));
        assertTrue(written.getJSONObject("ev").getJSONObject("events").has("custom_event"));
    }

    /**
     * Shared by the live path and the stored path, so both must agree on every value. The class
     * comment gives the server's 2 minutes and 30 seconds, so the 5-minute min duration and
     * 1-minute min interval checked here are the raised values.
     */
    private void assertServerSettings(AppConfig sessionManager)
    {
        PredictionConfig prediction = sessionManager.getVisitPredictionConfig();
        assertEquals(TimeUnit.MINUTES.toMillis(5), prediction.getMinDuration());
        assertEquals(TimeUnit.MINUTES.toMillis(10), prediction.getMinWindow());
        assertEquals(TimeUnit.MINUTES.toMillis(90), prediction.getMaxIntervalMillis());
        assertEquals(2, prediction.getTimesOfDay().size());
        assertEquals(TimeUnit.MINUTES.toMillis(1), sessionManager.getServiceConfig().getMinInterval());
        assertEquals(TimeUnit.MINUTES.toMillis(2), sessionManager.getServiceConfig().getRefreshInterval());
        assertEquals(2, sessionManager.getVisitDetectionConfig().getMaxLocalizations());
        assertEquals(8.5, sessionManager.getVisitsModeManagerConfig().getVelocityThreshold(), 0);
        assertEquals(20000, sessionManager.getLocalizationRefreshConfig().getLocalizationTimeout());
    }

    /**
     * Not initialized here, so each caller chooses whether the manager fetches or only reads what
     * is stored.
     */
    private AppConfig newSessionManager()
    {
        return new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(bus)
                .setParser(new AppConfigParser())
                .build();
    }
}
