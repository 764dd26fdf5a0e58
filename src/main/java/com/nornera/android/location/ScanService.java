/*
 * A short-lived started service that handles one scan request per start and then stops itself. On
 * Android 8.0 and above it briefly enters and leaves the foreground. It then checks the intent
 * action and either asks the connectivity provider for a Wi-Fi scan or asks the location source
 * for a single update, which is delivered to a pending intent. Any error reaches
 * uncaughtException, which reports it and also stops the service.
 */
package com.nornera.android.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.ForegroundNotification;

public class ScanService extends Service {

    private static final String TAG = LogTags.forClass( ScanService.class );

    @Override
    public void onCreate(){
        super.onCreate();
        try {
            if(Validator.isAboveOrEqualsAndroid26()) {
                ForegroundNotification.start(this, 465627);
                ForegroundNotification.stop(this);
            }
        } catch (Throwable t){
            uncaughtException(t);
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        try {
            // Repeated here because onCreate runs once per instance, while onStartCommand runs for
            // every start request.
            if (Validator.isAboveOrEqualsAndroid26()) {
                ForegroundNotification.start(this, 465627);
                ForegroundNotification.stop(this);
            }

            // Actions are handled only when location is enabled and an intent was delivered.
            if(LocationConstants.LOCATION.isEnabled() && intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    switch (action) {
                        // Each branch checks for API 26 again because the helper methods require
                        // Android O. If the GPS branch has no provider extra, it does nothing.
                        case "com.nornera.android.6T201287QG4NYM8489DO":
                            if(Validator.isAboveOrEqualsAndroid26()){
                                startWifiScan();
                            }
                            break;
                        case "com.nornera.android.GVAWFFKB1OKC96ERUP83":
                            if (Validator.isAboveOrEqualsAndroid26()
                                    && intent.hasExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2")) {
                                startGpsScan(intent.getStringExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2"));
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            // Runs for every delivered start, including a null intent, an unknown action or
            // disabled location, so no request leaves the service running.
            stopSelf();
        } catch (Throwable t){
            uncaughtException(t);
        }

        // Tells the system not to recreate the service after it kills the process, because each
        // request is handled once.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startWifiScan(){
        try {
            // Keeps the foreground state only while the request is being made. The finally block
            // leaves the foreground even if the request throws, and the failure is swallowed.
            ForegroundNotification.start(this, 465627);
            ComponentAccessor.getConnectivityProvider().requestScan();
        }
        catch (Throwable e){
            // ignore
        }
        finally {
            ForegroundNotification.stop(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startGpsScan(String provider){
        try {
            ForegroundNotification.start(this, 465627);
            // The location result goes to this pending intent, built from the application context,
            // and not to this service, which stops right away.
            PendingIntent pi = LocationIntents.createGpsScanIntent(AppContextHolder.getContext());
            ComponentAccessor.getLocationSource().requestSingleUpdate(provider, pi);
        }
        catch (Throwable e){
            // ignore
        }
        finally {
            ForegroundNotification.stop(this);
        }
    }

    /**
     * If reporting itself fails, the failure is ignored, so stopSelf still runs.
     */
    private void uncaughtException(Throwable t){
        try {
            Environment.getErrorReporter().report(TAG, t, LocationConstants.LOCATION);
        } catch (Throwable throwable){
            // ignore
        }
        stopSelf();
    }

}
