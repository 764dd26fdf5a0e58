/*
 * Runs one Wi-Fi scan at a time for any number of waiting requesters. start creates the timeout
 * timer, registers the results receiver and subscribes to requests, and onStop undoes these steps
 * in reverse. The requesters set is the only scan state: when it is non-empty, a scan is
 * outstanding. Each ending (new results, a timeout or a failed start) answers a snapshot of the
 * set and then empties it, so the next request starts a fresh scan.
 */
package com.nornera.android.location.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.util.CountdownTimer;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ScanService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Answers {@link WifiScanRequest}s with the results of a Wi-Fi scan.
 * <br>
 * <br> A request starts a scan unless one is running already. From Android 8.0 on the scan is
 * started by {@link ScanService}, in the foreground, since background apps may scan only a few
 * times an hour. The results come with the platform's SCAN_RESULTS_AVAILABLE broadcast and are
 * published as a {@link WifiScanEvent}, to the bus and to the waiting requesters; results equal
 * to the last ones are no new scan and are dropped. A scan that cannot be started is answered with
 * an unavailable error, and one whose results do not come in time with a timeout error.
 */
public class WifiScanner extends LifecycleComponent
{
    /**
     * Ten seconds, or 10000 ms, from a successful scan start to the timeout error.
     */
    private static final long SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    private final Context context;
    private final Clock clock;
    private final ConnectivityProvider connectivityProvider;
    private final WifiScanCache scanCache = new WifiScanCache();
    /**
     * A requester equal to one already waiting is stored once and answered once.
     */
    private final Set<ServiceLocationListener<WifiScanEvent>> requesters = new HashSet<>();
    private final ServiceLocationListener<WifiScanRequest> requestListener;
    private final BroadcastReceiver resultsReceiver;
    private CountdownTimer scanTimer;

    private WifiScanner(Builder builder)
    {
        super(builder.eventBus);
        AppContextHolder.initialize(builder.context);
        // Kept and used for both registerReceiver and unregisterReceiver, which must be called on
        // the same context.
        context = builder.context.getApplicationContext();
        clock = builder.clock;
        connectivityProvider = builder.connectivityProvider;

        requestListener = new ServiceLocationListener<>(new ServiceEventListenerAdapter<WifiScanRequest>(this)
        {
            @Override
            public void onEvent(WifiScanRequest request)
            {
                onRequest(request.getListenerAttributes());
            }
        });

        resultsReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onResults();
                    }
                });
            }
        };
    }

    @Override
    public void start()
    {
        super.start();
        // The timer exists only after start, so onRequest and onStop depend on start having run.
        scanTimer = createTimer(new Runnable()
        {
            @Override
            public void run()
            {
                // A timeout answers everyone waiting with an error and empties the set, so the
                // next request starts a new scan.
                answerWithError(ServiceError.timeoutError(7));
            }
        });
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // From API 33 a receiver must state whether it is exported. A receiver that is not
        // exported still receives this system broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(resultsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(resultsReceiver, filter);
        }
        eventBus.subscribe(WifiScanRequest.class, requestListener);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
        // Undoes start in reverse: requests stop first, then broadcasts, then any pending timeout.
        eventBus.unsubscribe(WifiScanRequest.class, requestListener);
        context.unregisterReceiver(resultsReceiver);
        scanTimer.cancel();
        // Requests still waiting are dropped without an answer.
        requesters.clear();
        stop();
    }

    @Override
    public void onFinish()
    {
    }

    private void onRequest(ServiceLocationListener<WifiScanEvent> requester)
    {
        // Read before the add. With an empty set, requester A finds scanning false and starts a
        // scan; B, arriving before the results, finds it true and only joins the set.
        boolean scanning = !requesters.isEmpty();
        requesters.add(requester);
        if (!scanning)
        {
            // Short-circuits, so no scan is started when the sensors check fails. The error path
            // then empties the set, A included, and the next request tries again.
            if (connectivityProvider.areWifiSensorsOk() && startScan())
            {
                // Armed only after a successful start, so a failed start leaves no timer running.
                scanTimer.start(SCAN_TIMEOUT);
            }
            else
            {
                answerWithError(ServiceError.unavailableError(7));
            }
        }
    }

    private boolean startScan()
    {
        if (Validator.isAboveOrEqualsAndroid26())
        {
            // Starts ScanService with this action through ForegroundNotification; when that
            // returns true, the scan counts as started.
            Intent intent = new Intent(context, ScanService.class).setAction("com.nornera.android.6T201287QG4NYM8489DO");
            if (ForegroundNotification.startService(context, intent))
            {
                return true;
            }
            // Android 12 lets a background app start no foreground service: the scan is then
            // asked for here, where the platform may throttle it.
        }
        // Below API 26 this is the only path.
        return connectivityProvider.requestScan();
    }

    private void onResults()
    {
        List<ScanResult> results = connectivityProvider.getScanResults();
        // A null list, or one matching the cached list, returns before the timer is cancelled.
        // Waiting requesters then keep waiting until a different list arrives or the timeout
        // fires.
        if (results == null || scanCache.matchesScanResults(results))
        {
            return;
        }
        // Cached before publishing, so a repeated broadcast of the same list is dropped.
        scanCache.setScanResults(results);
        scanTimer.cancel();

        WifiConnectionInfo connection = connectivityProvider.getCurrentConnection();
        Collection<WifiScanResult> scanResults = new ArrayList<>();
        for (ScanResult result : results)
        {
            // BSSIDs are compared ignoring case, so AA:BB:CC:DD:EE:FF matches aa:bb:cc:dd:ee:ff.
            // Every result carrying the connection's BSSID is marked connected, and none is marked
            // when there is no connection.
            boolean connected = connection != null && result.BSSID != null
                && result.BSSID.equalsIgnoreCase(connection.getBssid());
            scanResults.add(WifiScanResult.fromScanResult(result, connected));
        }

        WifiScanEvent event = new WifiScanEvent.Builder()
            .setScanResults(scanResults)
            .setTimestamp(clock.currentTimeMillis())
            .setConnectedInfo(connection)
            .setFiveGHzBandSupported(connectivityProvider.is5GHzBandSupported())
            .build();
        // A scan nobody asked for, started by the platform or another app, is published as well.
        publishResultTo(event, new ArrayList<>(requesters));
        // Emptied after publishing, so the next request starts a new scan.
        requesters.clear();
    }

    private void answerWithError(ServiceError error)
    {
        // The snapshot is taken before the set is cleared, so publishErrorTo gets exactly the
        // requesters that were waiting.
        publishErrorTo(error, new ArrayList<>(requesters));
        requesters.clear();
    }

    /**
     * Only the context and event bus are taken in the constructor. The clock and connectivity
     * provider have no defaults, and build does not check them.
     */
    public static class Builder
    {
        private final Context context;
        private final EventBus eventBus;
        private AppConfig settingsStore;
        private Clock clock;
        private ConnectivityProvider connectivityProvider;

        public Builder(Context context, EventBus eventBus)
        {
            this.context = context;
            this.eventBus = eventBus;
        }

        public Builder setSettingsStore(AppConfig settingsStore)
        {
            this.settingsStore = settingsStore;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setConnectivityProvider(ConnectivityProvider connectivityProvider)
        {
            this.connectivityProvider = connectivityProvider;
            return this;
        }

        public WifiScanner build()
        {
            return new WifiScanner(this);
        }
    }
}
