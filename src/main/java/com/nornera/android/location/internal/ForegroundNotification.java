/*
 * Shows and removes the notification that keeps a service in the foreground, and starts a service
 * in foreground mode. A service launched through startService is expected to call start with its
 * notification id and later stop. All three methods need API level 26 or higher.
 */
package com.nornera.android.location.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.nornera.android.location.R;

/**
 * Puts a started service in the foreground, as Android 8.0 requires of a service started with
 * startForegroundService, and takes it out again. The notification goes to a low-importance
 * channel of its own.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class ForegroundNotification
{
    private static final String CHANNEL_ID = "com.nornera.android.location.scans";

    private ForegroundNotification()
    {
    }

    public static void start(Service service, int id)
    {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that exists already changes nothing.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
            service.getString(R.string.location_scan_channel), NotificationManager.IMPORTANCE_LOW));

        // The notification carries only a small icon, with no title or text set here.
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
            .setSmallIcon(R.drawable.location_scan_notification)
            .build();
        service.startForeground(id, notification);
    }

    public static void stop(Service service)
    {
        // STOP_FOREGROUND_REMOVE also takes the notification away; the service itself keeps
        // running until it is stopped by other means.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    /**
     * Starts a service with startForegroundService.
     *
     * @return false when the app may not start it, as Android 12 lets a background app start no
     * foreground service.
     */
    public static boolean startService(Context context, Intent intent)
    {
        try
        {
            // Once this succeeds, Android expects the started service to call startForeground
            // within a short time limit, which start does.
            context.startForegroundService(intent);
            return true;
        }
        catch (IllegalStateException | SecurityException e)
        {
            // With false the service was not started, so callers must check the result.
            return false;
        }
    }
}
