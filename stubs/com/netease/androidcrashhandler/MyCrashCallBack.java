// Replacement for the crash reporting service's callback, called once a crash report is written.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
