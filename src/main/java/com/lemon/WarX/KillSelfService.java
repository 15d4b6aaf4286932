/*
 * A started service that waits on the main looper for the "Delayed" extra, in milliseconds, then
 * starts the launch intent of the package named by "PackageName" as a new task and stops itself.
 */
package com.lemon.WarX;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Runs in a process of its own, so it outlives ReStartApp's kill: after "Delayed" ms it starts
 * the launch activity of "PackageName" again, then stops itself.
 */
public class KillSelfService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String packageName = intent.getStringExtra("PackageName");
		// With no "Delayed" extra the delay is 0, so the relaunch runs on the next turn of the
		// main looper.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
				stopSelf();
			}
		}, intent.getIntExtra("Delayed", 0));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
