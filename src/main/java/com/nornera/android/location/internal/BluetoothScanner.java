/*
 * Runs one Bluetooth LE scan per batch of requests, plus one long-lived opportunistic scan, and
 * both share one result map and one timer. A request joins the requester set. The first request of
 * a batch starts a low-latency scan and the timer, and later requests wait for that scan. Results
 * from both callbacks merge into the map by device address, so a device seen many times keeps only
 * its latest reading. When the timer fires, the scan stops and every waiting requester gets the
 * same event; on a failure they all get the same error, and in both cases the set is emptied.
 */
package com.nornera.android.location.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.CountdownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Answers {@link BluetoothScanRequest}s with the Bluetooth LE devices seen in a short scan,
 * published as a {@link BluetoothScanEvent} to the bus and to the waiting requesters. An iBeacon
 * is reported with its UUID, major and minor.
 * <br>
 * <br> While started, it also sees the scans the platform and other apps run, through an
 * opportunistic scan (Android 6.0 on): what they find while no scan of its own runs is gathered
 * for as long as a scan lasts and published to the bus as a scan nobody asked for.
 * <br>
 * <br> Scanning needs Bluetooth on and, from Android 12, the Bluetooth scan permission; before
 * that the Bluetooth admin permission and location, which the results need, granted and turned
 * on. Otherwise, or when the platform fails the scan, the request is answered with an error.
 */
public class BluetoothScanner extends LifecycleComponent
{
    /**
     * The length of both an active scan and a passive gathering window: 5000 ms.
     */
    private static final long SCAN_DURATION = TimeUnit.SECONDS.toMillis(5);
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final Context context;
    private final Clock clock;
    private final LocationSource settingsChecker;
    private final LocationSettings locationSettings;
    /**
     * Non-empty while an active scan is pending for these requesters; onRequest checks whether it
     * is empty to decide whether to start a scan.
     */
    private final Set<ServiceLocationListener<BluetoothScanEvent>> requesters = new HashSet<>();
    /**
     * Keyed by device address, so a repeat sighting overwrites the earlier one; it is cleared when
     * each active scan or gathering window begins.
     */
    private final Map<String, BluetoothScanResult> results = new HashMap<>();
    private final ServiceLocationListener<BluetoothScanRequest> requestListener;
    private final ThreadedScanCallback scanCallback;
    private final ThreadedScanCallback passiveCallback;
    /**
     * Non-null only while an active scan runs; the passive callback checks it so it does not open
     * a window during that scan.
     */
    private BluetoothLeScanner scanner;
    private BluetoothLeScanner passiveScanner;
    /**
     * True while the timer is running for a passive window; endScan resets it.
     */
    private boolean gathering;
    /**
     * Created in start, so onRequest and the passive callback depend on start having run first.
     */
    private CountdownTimer scanTimer;

    private BluetoothScanner(Builder builder)
    {
        super(builder.eventBus);
        AppContextHolder.initialize(builder.context);
        context = builder.context.getApplicationContext();
        clock = builder.clock;
        settingsChecker = builder.settingsChecker;
        locationSettings = builder.locationSettings;

        // Each request carries the listener that its answer goes to.
        requestListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<BluetoothScanRequest>(this)
        {
            @Override
            public void onEvent(BluetoothScanRequest request)
            {
                onRequest(request.getListenerAttributes());
            }
        });

        // The platform calls back on its own thread; the callbacks are handled on this module's.
        scanCallback = new ThreadedScanCallback(this);
        scanCallback.setDelegate(new ScanCallback()
        {
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                addResult(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> batch)
            {
                for (ScanResult result : batch)
                {
                    addResult(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode)
            {
                // The timer is cancelled before the error goes out, so it cannot publish again
                // later to the emptied set.
                endScan();
                answerWithError(ServiceError.systemError(10));
            }
        });

        passiveCallback = new ThreadedScanCallback(this);
        passiveCallback.setDelegate(new ScanCallback()
        {
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                // A passive result opens a window only when no active scan is running and no
                // window is open. Inside a window, or during an active scan, it only adds to the
                // shared map.
                if (scanner == null && !gathering)
                {
                    results.clear();
                    gathering = true;
                    scanTimer.start(SCAN_DURATION);
                }
                addResult(result);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start()
    {
        super.start();
        // The timer ends whatever is running, an active scan or a passive window, and publishes
        // the map as it stands at that moment.
        scanTimer = createTimer(new Runnable()
        {
            @Override
            public void run()
            {
                endScan();
                publishResultTo(new BluetoothScanEvent(new ArrayList<>(results.values()), clock.currentTimeMillis()),
                    new ArrayList<>(requesters));
                requesters.clear();
            }
        });
        eventBus.subscribe(BluetoothScanRequest.class, requestListener);
        // Opportunistic mode needs API 23. Bluetooth and permissions are checked only here, so if
        // they fail at start, no passive scan runs until the next start.
        passiveScanner = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getScanner() : null;
        if (passiveScanner != null)
        {
            // A null filter list matches every device.
            passiveScanner.startScan(null,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_OPPORTUNISTIC).build(), passiveCallback);
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(BluetoothScanRequest.class, requestListener);
        // Requests still waiting are dropped without an answer.
        endScan();
        // stopScan skips a null scanner, which is the case below API 23 or when Bluetooth was
        // unavailable at start.
        stopScan(passiveScanner, passiveCallback);
        passiveScanner = null;
        requesters.clear();
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    private void onRequest(ServiceLocationListener<BluetoothScanEvent> requester)
    {
        // Emptiness is read before the add, so only the first request of a batch starts a scan;
        // for example, three requests within 5 s share one scan and receive one event.
        boolean scanning = !requesters.isEmpty();
        requesters.add(requester);
        if (!scanning && !startScan())
        {
            // The set was empty before the add, so this error reaches only the request just added.
            answerWithError(ServiceError.unavailableError(10));
        }
    }

    @SuppressLint("MissingPermission")
    private boolean startScan()
    {
        // Bluetooth and permissions are checked again on every batch, since they can change after
        // start.
        scanner = getScanner();
        if (scanner == null)
        {
            return false;
        }
        // Also drops whatever an open passive window has gathered, so the event covers only what
        // is seen from here on, from either callback.
        results.clear();
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
            scanCallback);
        scanTimer.start(SCAN_DURATION);
        return true;
    }

    /**
     * Null when Bluetooth is off or turning off, or scanning is not allowed.
     */
    private BluetoothLeScanner getScanner()
    {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A null manager or adapter means the device has no Bluetooth.
        if (adapter == null || !adapter.isEnabled() || !isScanAllowed())
        {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private boolean isScanAllowed()
    {
        // From Android 12 the scan permission alone decides. Before that, the admin permission is
        // needed, and location must be on in the device settings and in the location source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            return locationSettings.hasPermission(Manifest.permission.BLUETOOTH_SCAN);
        }
        return locationSettings.hasPermission(Manifest.permission.BLUETOOTH_ADMIN)
            && locationSettings.isDeviceLocationEnabled() && settingsChecker.isGpsOrNetworkEnabled();
    }

    private void endScan()
    {
        // Works whether an active scan, a passive window or nothing is running: stopScan skips a
        // null scanner, and the flags are reset in every case.
        scanTimer.cancel();
        stopScan(scanner, scanCallback);
        scanner = null;
        gathering = false;
    }

    @SuppressLint("MissingPermission")
    private static void stopScan(BluetoothLeScanner scanner, ScanCallback callback)
    {
        if (scanner != null)
        {
            try
            {
                scanner.stopScan(callback);
            }
            catch (IllegalStateException e)
            {
                // Bluetooth was turned off during the scan, which ended it.
            }
        }
    }

    private void answerWithError(ServiceError error)
    {
        // A copy of the set is published, so clearing it afterwards does not affect the delivery.
        publishErrorTo(error, new ArrayList<>(requesters));
        requesters.clear();
    }

    private void addResult(ScanResult result)
    {
        // The address is also the map key below, so one device always maps to one entry.
        BluetoothScanResult.Builder builder = new BluetoothScanResult.Builder()
            .setAddress(result.getDevice().getAddress())
            .setRssi(result.getRssi());
        ScanRecord record = result.getScanRecord();
        if (record != null)
        {
            builder.setName(record.getDeviceName());
            // An iBeacon frame: 0x02 0x15, the 16-byte UUID, then major and minor, big-endian.
            byte[] data = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
            // The frame needs at least 22 bytes: 2 prefix bytes, a 16-byte UUID, 2 bytes of major
            // and 2 of minor. For example, the bytes 0x01 and 0x02 at indexes 18 and 19 give major
            // (1 << 8) | 2 = 258.
            if (data != null && data.length >= 22 && data[0] == 0x02 && data[1] == 0x15)
            {
                builder.setUuid(toUuid(data))
                    .setMajor(((data[18] & 0xFF) << 8) | (data[19] & 0xFF))
                    .setMinor(((data[20] & 0xFF) << 8) | (data[21] & 0xFF));
            }
        }
        results.put(result.getDevice().getAddress(), builder.build());
    }

    private static String toUuid(byte[] data)
    {
        // Bytes 2 to 17 are written as lowercase hex in 8-4-4-4-12 groups; a dash goes before
        // bytes 6, 8, 10 and 12, which gives 32 hex digits plus 4 dashes, 36 characters.
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++)
        {
            if (i == 6 || i == 8 || i == 10 || i == 12)
            {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xFF));
        }
        return uuid.toString();
    }

    /**
     * context and eventBus come through the constructor. clock, settingsChecker and
     * locationSettings are read during scans and publishing, so they must be set before a request
     * arrives.
     */
    public static class Builder
    {
        private final Context context;
        private final EventBus eventBus;
        private Clock clock;
        private ConnectivityProvider carrierProvider;
        private LocationSource settingsChecker;
        private ConnectivityMonitor connectionTracker;
        private LocationSettings locationSettings;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setCarrierProvider(ConnectivityProvider carrierProvider)
        {
            this.carrierProvider = carrierProvider;
            return this;
        }

        public Builder setSettingsChecker(LocationSource settingsChecker)
        {
            this.settingsChecker = settingsChecker;
            return this;
        }

        public Builder setConnectionTracker(ConnectivityMonitor connectionTracker)
        {
            this.connectionTracker = connectionTracker;
            return this;
        }

        public Builder setLocationSettings(LocationSettings locationSettings)
        {
            this.locationSettings = locationSettings;
            return this;
        }

        public BluetoothScanner build()
        {
            return new BluetoothScanner(this);
        }
    }
}
