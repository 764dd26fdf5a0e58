/*
 * Builds the scan modules and FingerprintGenerator on a private bus, feeds Robolectric shadows for
 * Wi-Fi, telephony, location and Bluetooth, publishes a FingerprintRequestEvent, and checks the
 * fingerprint the requester's listener gets back. setUp grants location and Wi-Fi permissions,
 * registers the scan sources through TestSetup, starts a requester component and builds the
 * AppConfigImpl that every module reads its settings from. Each test first loads the shadows, then
 * triggers the device callbacks by hand. It then moves Robolectric's clock forward so that scans
 * nobody answers reach their timeout, and awaitFingerprint collects the response.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.location.ScanService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A fingerprint request as VisitDetector sends it (an active Wi-Fi scan, the GPS and Bluetooth
 * passive), answered by the scan modules from the device: Wi-Fi scan results, the cells and a
 * location fix. Nothing answers for Bluetooth and activity recognition, which time out, unless
 * a Bluetooth scan was seen before.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintGeneratorTest
{
    private final EventBus bus = new EventBus();
    /**
     * Holds both FingerprintResponseEvent and ServiceError objects from the request listener, so
     * awaitFingerprint can print an error as its failure message.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    /**
     * One Clock shared by every module and by the request's timestamps, so all of them read the
     * same time.
     */
    private final Clock clock = new Clock();
    private Application application;
    /**
     * The component that owns the request's listener. It is started on the test bus in setUp.
     */
    private LifecycleComponent requester;
    private AppConfig config;

    @Before
    public void setUp()
    {
        application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The Wi-Fi provider, location source and location settings used below are fetched from
        // ComponentAccessor, so they depend on this registration.
        TestSetup.registerScanSources(application);

        requester = TestSetup.startRequester(bus);
        config = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
                .setEventStream(bus)
                .setParser(new AppConfigParser())
                .build();
    }

    @After
    public void tearDown()
    {
        // Clears what ComponentAccessor holds, so a later test cannot pick up this test's
        // components.
        ComponentAccessor.register(null);
    }

    @Test
    public void aFingerprintRequestIsAnsweredWithTheScansOfTheDevice() throws Exception
    {
        // Two access points: home at -45 dBm on 2412 MHz and cafe at -70 dBm on 5180 MHz. The
        // strong one is what makes the environment state indoors further down.
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "24:a4:3c:01:02:03", "[WPA2]", -45, 2412),
                ShadowScanResult.newInstance("cafe", "6c:3b:6b:0a:0b:0c", "[WPA2]", -70, 5180)));
        // The second cell's operator has the network code 0.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Arrays.asList(cell("724", "05", 12345), cell("460", "00", 67890)));

        ConnectivityProvider wifi = ComponentAccessor.getConnectivityProvider();
        new WifiScanner.Builder(application, bus).setSettingsStore(config).setClock(clock).setConnectivityProvider(wifi)
                .build().start();
        new LocationUpdater.Builder(application, bus).setLocationSource(ComponentAccessor.getLocationSource())
                .setSettingsStore(config).setLocationSettings(ComponentAccessor.getLocationSettings()).setClock(clock)
                .build().start();
        new CellSignalMonitor.Builder(application, bus).setConfigProvider(config).setClock(clock).build().start();
        new LocationScanner.Builder(application, bus).setConfigProvider(config).setClock(clock).build().start();
        // The consent manager serves as the generator's availability check. The generator shares
        // the bus and clock with the modules whose scan events it collects.
        new FingerprintGenerator.Builder(application, bus).setConfig(config).setAvailability(Environment.getConsentManager())
                .setClock(clock).build().start();

        // A synchronized set of event classes. A size of four means each of the four listed event
        // types was published at least once, whatever thread delivered it.
        final Set<Class<?>> scans = Collections.synchronizedSet(new HashSet<Class<?>>());
        Listener<Event> recorder = new Listener<Event>()
        {
            @Override
            public void onEvent(Event event)
            {
                scans.add(event.getClass());
            }
        };
        bus.subscribe(WifiScanEvent.class, recorder);
        bus.subscribe(GpsScanEvent.class, recorder);
        bus.subscribe(MobileNetworkScanEvent.class, recorder);
        bus.subscribe(EnvironmentStateEvent.class, recorder);

        requestFingerprint();

        // The Wi-Fi scan is started by ScanService, as Android starts it.
        Intent scan = null;
        // Waits up to 250 x 20 ms, or 5 seconds, for the scanner to start ScanService. Robolectric
        // only records the started service, so the test builds and runs it itself.
        for (int i = 0; i < 250 && scan == null; i++)
        {
            Thread.sleep(20);
            scan = shadowOf(application).getNextStartedService();
        }
        assertNotNull(scan);
        // Creates the service and delivers one start command with flags 0 and start id 1. Without
        // this step no Wi-Fi scan runs and no WifiScanEvent is published.
        Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);

        // The fix another app asked for, seen by the passive listener.
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Waits up to 5 seconds for the passive listener to be registered, since a location
        // simulated earlier would reach no listener.
        for (int i = 0; i < 250 && shadowOf(locationManager).getLocationRequests(LocationManager.PASSIVE_PROVIDER).isEmpty(); i++)
        {
            Thread.sleep(20);
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5614);
        location.setLongitude(-46.6559);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        // Both timestamps come from the current clocks, so the location carries the present time
        // on the wall clock and on elapsed realtime.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Idling the main looper runs the callbacks the simulated update queued on it.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits up to 5 seconds for the Wi-Fi, GPS, mobile network and environment events.
        for (int i = 0; i < 250 && scans.size() < 4; i++)
        {
            Thread.sleep(20);
        }
        assertEquals(4, scans.size());
        // Bluetooth and activity recognition give up after 15 seconds.
        Fingerprint fingerprint = awaitFingerprint();
        // f1 is the id set in requestFingerprint, so the answer is that same fingerprint filled
        // in.
        assertEquals("f1", fingerprint.getId());
        assertEquals(2, fingerprint.getWifiScan().getNetworkScanResults().size());
        // The access points name no venue.
        assertNull(fingerprint.getWifiScan().getNetworkScanResults().iterator().next().getVenueName());
        assertEquals(-23.5614, fingerprint.getGpsScan().getGpsFix().getLatitude(), 1e-9);
        // Cells are keyed by cell id because the scan's order need not match the order given to
        // the shadow.
        Map<Integer, MobileNetworkInfo> networks = new HashMap<>();
        for (MobileNetworkInfo network : fingerprint.getMobileNetworkScan().getMobileNetworkInfo())
        {
            networks.put(network.getCellId(), network);
        }
        assertEquals(724, networks.get(12345).getMcc());
        // The network code string 00 comes back as the number 0.
        assertEquals(0, networks.get(67890).getMnc());
        // A strong access point nearby: indoors.
        assertEquals(1, fingerprint.getEnvironmentScan().getEnvironmentState());
        assertNull(fingerprint.getBluetoothScan());
        assertNull(fingerprint.getActivityScan());
    }

    /**
     * Builds an LTE cell with the given country code, network code and cell id. The tracking area
     * 678 and RSRP -95 are fixed.
     */
    private static CellInfo cell(String mcc, String mnc, int cellId)
    {
        return CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setCi(cellId).setTac(678).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
                .build();
    }

    @Test
    public void aBluetoothScanSeenWithoutARequestGoesIntoTheNextFingerprint() throws Exception
    {
        // BLUETOOTH_SCAN is granted and the adapter enabled before the scanner starts, and the
        // test then expects it to have registered a scan callback.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        new BluetoothScanner.Builder(application, bus).setClock(clock)
                .setLocationSettings(ComponentAccessor.getLocationSettings()).build().start();
        new FingerprintGenerator.Builder(application, bus).setConfig(config).setAvailability(Environment.getConsentManager())
                .setClock(clock).build().start();
        // Made before the scan result is delivered, so the BluetoothScanEvent it leads to is kept.
        EventRecorder scans = new EventRecorder(bus, BluetoothScanEvent.class);

        // A beacon found by another app's scan, seen by the opportunistic one; after a scan's time
        // it is published.
        ScanCallback opportunistic = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The result has RSSI -60 and the current elapsed time. Its address is what the
        // fingerprint must report later.
        opportunistic.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), null, -60, SystemClock.elapsedRealtimeNanos()));
        BluetoothScanEvent seen = null;
        // Each round moves Robolectric's clock 6 seconds and then polls for 1 second, for at most
        // 5 rounds or 30 clock seconds.
        for (int i = 0; i < 5 && seen == null; i++)
        {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            seen = scans.next(BluetoothScanEvent.class, 1);
        }
        assertNotNull(seen);

        // VisitDetector asks for Bluetooth passively; the other scans give up after 15 seconds.
        requestFingerprint();
        // The fingerprint's Bluetooth scan must be the one seen before the request. Its first
        // result is the beacon that is checked.
        BluetoothScanResult beacon = awaitFingerprint().getBluetoothScan().getBluetoothScanResults().iterator().next();
        assertEquals("00:11:22:33:AA:BB", beacon.getAddress());
        assertEquals(-60, beacon.getRssi());
    }

    /**
     * Asks for a fingerprint as VisitDetector does: an active Wi-Fi scan, the GPS and Bluetooth
     * passive.
     */
    private void requestFingerprint()
    {
        // The listener is wrapped for the requester component, and both responses and errors go
        // into received. The fingerprint carries id f1 and the shared clock's wall and elapsed
        // times.
        bus.publish(new FingerprintRequestEvent.Builder()
                .setListenerAttributes(new ServiceLocationListener<>(new ServiceEventListener<FingerprintResponseEvent>(requester)
                {
                    @Override
                    public void handleEvent(FingerprintResponseEvent event)
                    {
                        received.add(event);
                    }

                    @Override
                    public void handleError(ServiceError error)
                    {
                        received.add(error);
                    }
                }))
                .setFingerprint(new Fingerprint.Builder().setId("f1").setCurrentTimestamp(clock.currentTimeMillis())
                        .setElapsedTimestamp(clock.elapsedRealtime()).build())
                .setWifiActive(true)
                .build());
    }

    /**
     * The answer, once the scans still waited for have given up: Robolectric's clock is moved on
     * past their 15 seconds until it comes.
     */
    private Fingerprint awaitFingerprint() throws InterruptedException
    {
        Object answer = null;
        for (int i = 0; i < 5 && answer == null; i++)
        {
            // Each round moves the clock 16 seconds, past the 15-second give-up, then waits 1 real
            // second. With at most 5 rounds that makes 80 clock seconds.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
            answer = received.poll(1, TimeUnit.SECONDS);
        }
        // If something other than a response arrived, String.valueOf turns that ServiceError, or
        // null, into the failure message.
        assertTrue(String.valueOf(answer), answer instanceof FingerprintResponseEvent);
        return ((FingerprintResponseEvent) answer).getFingerprint();
    }
}
