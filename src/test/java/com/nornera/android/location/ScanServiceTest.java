/*
 * Checks that starting the scan service with its Wi-Fi action makes the platform scan and puts the
 * service in the foreground. The test grants the needed permissions, registers the scan sources
 * and seeds the shadow WifiManager with one network. It then builds and starts the service, and
 * drains the main looper so that posted work runs. Last, it looks for the scan-results broadcast
 * and reads the foreground notification id.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.TestSetup;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest
{
    @After
    public void tearDown()
    {
        // Empties the shared component registry, so the next test does not find components from
        // this one.
        ComponentAccessor.register(null);
    }

    @Test
    public void theWifiActionStartsAScanInTheForeground()
    {
        final Application application = RuntimeEnvironment.getApplication();
        Environment.initialize(application);
        // These are the location and Wi-Fi permissions a scan needs. Without them the platform
        // would refuse the scan.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        TestSetup.registerScanSources(application);
        // One network for the scan to return: SSID "home", signal -45 dBm, 2412 MHz.
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "24:a4:3c:01:02:03", "[WPA2]", -45, 2412)));

        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class,
                new Intent(application, ScanService.class).setAction("com.nornera.android.6T201287QG4NYM8489DO"));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        service.create().startCommand(0, 1);
        // The scan and the foreground switch are posted to the main looper. Nothing is broadcast
        // until it is drained.
        shadowOf(Looper.getMainLooper()).idle();

        // The platform announces the results of the scan it was asked for.
        boolean announced = false;
        for (Intent broadcast : shadowOf(application).getBroadcastIntents())
        {
            // The OR keeps the flag set once any broadcast matches, whatever other broadcasts come
            // before or after it.
            announced |= WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(broadcast.getAction());
        }
        assertTrue(announced);
        // This is the id the service last passed to startForeground. It proves the service went to
        // the foreground.
        assertEquals(465627, shadowOf(service.get()).getLastForegroundNotificationId());
    }
}
