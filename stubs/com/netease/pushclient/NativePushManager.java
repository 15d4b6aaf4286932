// Replacement for the push client's local alarms: each alarm is kept by its code and set with
// Android's AlarmManager; when it fires, AlarmReceiver shows a notification with its content.
package com.netease.pushclient;

import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NativePushManager {
    private static final String TAG = "NativePushManager";
    private static final String CHANNEL_ID = "niepush_local";
    private static final Map<String, String> contents = new HashMap<>();
    private static final Map<String, Integer> delays = new HashMap<>();

    public static void newAlarm(String code, String iconUrl, String content, String timeZone) {
        contents.put(code, content);
    }

    public static void setOnceLater(String code, int seconds) {
        delays.put(code, seconds);
    }

    public static void startAlarm(String code) {
        if (!contents.containsKey(code)) {
            Log.d(TAG, "startAlarm: no alarm " + code);
            return;
        }
        Context app = ActivityThread.currentApplication();
        Intent intent = new Intent(app, AlarmReceiver.class).putExtra("code", code).putExtra("content", contents.get(code));
        PendingIntent fire = PendingIntent.getBroadcast(app, code.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Integer seconds = delays.get(code);
        long at = System.currentTimeMillis() + (seconds == null ? 0 : seconds) * 1000L;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, fire);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
            Notification notice = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true)
                    .build();
            manager.notify(intent.getStringExtra("code").hashCode(), notice);
        }
    }
}
