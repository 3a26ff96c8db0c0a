/*
 * Foreground service that keeps the app running with an ongoing notification; tapping the
 * notification opens MainMenuActivity. Every onStartCommand puts the service in the foreground. On
 * API 26 and up this goes through startChannelForeground, which first creates the notification
 * channel and posts with notification id 2. On older releases it posts directly with id 1. The
 * service holds no state besides an empty binder returned to clients that bind.
 */
package com.dallatra.callernamespeaker.listener;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dallatra.callernamespeaker.MainMenuActivity;
import com.dallatra.callernamespeaker.R;

public class AppHeadService extends Service {

    /**
     * Empty binder handed to every client in onBind; it offers no methods.
     */
    private IBinder binder = new ServiceBinder();

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Called only on API 26 and up, where a channel must exist before a notification can be posted
     * on it; creating a channel whose id already exists is allowed.
     */
    @TargetApi(26)
    private void startChannelForeground() {

        String NOTIFICATION_CHANNEL_ID = "com.dallatra.callernamespeaker";
        String channelName = "Caller Name Speaker";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setDescription("Running in Background");
        chan.enableLights(true);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);


        Intent notificationIntent = new Intent(getApplicationContext(), MainMenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
        // replaces it with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("App is running in background")
                .setContentText("Click to Open Settings.")
                .setPriority(3)
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Adds the foreground-service flag on top of the flags set by the builder.
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(2, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    public class ServiceBinder extends Binder {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainMenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("App is running in background");
        mBuilder.setContentText("Click to open settings.");
        mBuilder.setOngoing(true);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(false);
        Notification notification = mBuilder.build();

        // Both branches call startForeground on every start command, so repeated starts refresh
        // the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        } else {
            startForeground(1, notification);
        }

        // Returns a Flag indicating if the Service should
        // Be restarted if Android kill the Service
        return Service.START_STICKY;
    }

}
