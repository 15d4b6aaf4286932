// Replacement for the crash reporting service: an uncaught exception is written as a crash report
// to the app's files dir, the callback is told, and the crash goes on to the handler before it.
package com.netease.crashhunter;

import android.content.Context;

import com.netease.androidcrashhandler.MyCrashCallBack;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class CrashHunter4U3D {
    private static String projectId;
    private static String appKey;

    public static void setProjectInfo(String projectId, String appKey) {
        CrashHunter4U3D.projectId = projectId;
        CrashHunter4U3D.appKey = appKey;
    }

    public static void start(Context context, MyCrashCallBack callBack) {
        File dir = context.getApplicationContext().getFilesDir();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            long now = System.currentTimeMillis();
            try (PrintWriter report = new PrintWriter(new FileWriter(new File(dir, "crash_" + now + ".txt")))) {
                report.println("time: " + new Date(now));
                report.println("thread: " + thread.getName());
                report.println("project: " + projectId);
                error.printStackTrace(report);
            } catch (IOException e) {
                e.printStackTrace();
            }
            callBack.crashCallBack();
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
