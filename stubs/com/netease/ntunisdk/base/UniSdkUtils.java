// Replacement for the platform SDK's utilities: logging and the device facts, read from Android.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UniSdkUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getMobileIMEI(Context ctx) {
        try {
            return orEmpty(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMobileIMSI(Context ctx) {
        try {
            return orEmpty(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceUDID(Context ctx) {
        return orEmpty(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getMacAddress(Context ctx) {
        WifiInfo info = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
