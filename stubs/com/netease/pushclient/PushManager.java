// Replacement for the push service's client: it makes the device id once and keeps it; the push
// server itself can't be had, so startService and the mode are only kept.
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static String devId = "";
    private static boolean serviceStarted;
    private static int niepushMode;

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    public static void init(Context context, PushManagerCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        String id = prefs.getString("devId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (!prefs.edit().putString("devId", id).commit()) {
                callback.onInitFailed("the device id could not be kept");
                return;
            }
        }
        devId = id;
        callback.onInitSuccess();
    }

    public static void startService() {
        serviceStarted = true;
    }

    public static void setNiepushMode(int mode) {
        niepushMode = mode;
    }

    public static String getDevId() {
        return devId;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
