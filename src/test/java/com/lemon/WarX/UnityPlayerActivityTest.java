/*
 * Tests what UnityPlayerActivity hands to the platform, Unity, Android and the helper services.
 * Every test starts from an activity that GameTestBase has already created, started and resumed.
 * Most checks read the outcome where Robolectric's shadows record it: log lines, started intents,
 * scheduled alarms, broadcasts, notifications, toasts, the clipboard and files in getFilesDir().
 */
package com.lemon.WarX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class UnityPlayerActivityTest extends GameTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used as a filter key: getReceiversForIntent(battery) counts the receivers registered for
	 * battery changes.
	 */
	private final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);

	@Test
	public void onCreateShowsUnityTakesTheSdkAndStartsTheServices() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertNotNull(field(platform(), "querySkuDetailsListener"));
		assertEquals(1, shadowOf(app).getReceiversForIntent(battery).size());
		// A 0 shows the text check was set up in onCreate, since the EnvManager stub answers 203
		// until initSDK has set a project id.
		assertEquals(0, activity.checkNickname("player"));
	}

	@Test
	public void lifecycleAndInputReachTheSdkAndUnity() {
		controller.pause().stop().restart().start().resume();
		activity.onNewIntent(new Intent("next"));
		activity.onActivityResult(7, 0, null);
		activity.onSaveInstanceState(new Bundle());
		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(true);
		// RUNNING_CRITICAL is expected to reach Unity as lowMemory, just as onLowMemory does.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
		controller.pause().stop().destroy();
		assertLogged("UniSDK: handleOnPause", "UniSDK: handleOnStop", "UniSDK: handleOnRestart",
				"UniSDK: handleOnStart", "UniSDK: handleOnResume", "UniSDK: handleOnNewIntent",
				"UniSDK: handleOnActivityResult 7", "UniSDK: handleOnSaveInstanceState",
				"UniSDK: handleOnConfigurationChanged", "UniSDK: handleOnWindowFocusChanged true",
				"UnityPlayer: pause", "UnityPlayer: resume", "UnityPlayer: configurationChanged",
				"UnityPlayer: windowFocusChanged true", "UnityPlayer: lowMemory", "UnityPlayer: injectEvent KeyEvent",
				"UnityPlayer: injectEvent MotionEvent", "UnityPlayer: destroy");
		// After pause, stop and destroy, the float button property reads "false" and the battery
		// receiver is unregistered.
		assertEquals("false", platform().getPropStr("FLOAT_BTN_VISIBLE"));
		assertTrue(shadowOf(app).getReceiversForIntent(battery).isEmpty());
	}

	@Test
	public void backAndLowMemoryReachTheSdkAndUnity() {
		activity.onLowMemory();
		activity.onBackPressed();
		assertLogged("UnityPlayer: lowMemory", "UniSDK: handleOnBackPressed");
	}

	@Test
	public void initRunsTheChannelsAndOnlyTheFirstStartsAndResumesThem() throws Exception {
		Field first = UnityPlayerActivity.class.getDeclaredField("isFirstInit");
		first.setAccessible(true);
		// isFirstInit is static and outlives earlier tests, so it is set back to true to make this
		// the first init.
		first.set(null, true);
		// Cleared so the checks see only this call's logs; idleFor(0) then runs what init posted.
		ShadowLog.clear();
		UnityPlayerActivity.init();
		idleFor(0);
		// The middle string spans two log entries, so the voice channel's sdkOnStart must come
		// right after handleOnStart.
		assertLogged("SdkU3d: ngvoice_extend finishInit 0", "UniSDK: handleOnStart\nSdkNgVoiceExtend: sdkOnStart",
				"UniSDK: handleOnResume");
		ShadowLog.clear();
		UnityPlayerActivity.init();
		idleFor(0);
		assertLogged("finishInit 0");
		// The second init finishes again but does not start or resume the channels.
		assertFalse(logs().contains("handleOnStart"));
	}

	@Test
	public void initCallBackRoleIdAndTokenReachTheSdk() {
		activity.uniSdkInitCallBack();
		activity.ntSetRoleId("42");
		activity.gmSdkSetToken("token-1");
		assertLogged("UniSDK: ntCallbackSuccess finishInit");
		assertEquals("42", platform().getPropStr("ROLE_ID"));
		assertEquals("token-1", platform().getPropStr("GEN_TOKEN_RESPONSE"));
	}

	@Test
	public void pushDeviceIdIsMadeOnceAndKept() {
		activity.initPushManager();
		String devId = activity.getPushManagerDevId();
		// The id is 32 characters, and a second initPushManager keeps it rather than making a new
		// one.
		assertEquals(32, devId.length());
		activity.initPushManager();
		assertEquals(devId, activity.getPushManagerDevId());
	}

	@Test
	public void localPushShowsItsNotificationAfterTheDelay() {
		long now = System.currentTimeMillis();
		activity.setLocalNiePushDelay("daily", "", "Your energy is full", 3600);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// A delay of 3600 seconds becomes 3 600 000 ms after now; the 1000 ms tolerance covers the
		// time between reading now and scheduling.
		assertEquals(now + 3600000, alarm.getTriggerAtMs(), 1000);
		shadowOf(alarms).fireAlarm(alarm);
		// Firing the alarm delivers its broadcast, and idleFor(0) lets the receiver's work run up
		// to the notification.
		idleFor(0);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Your energy is full", shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void permissionResultsReachPushAndSdk() {
		activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
		// The same request code 5 reaches both the push manager and the SDK.
		assertLogged("PushManager: onRequestPermissionsResult 5", "UniSDK: handleOnRequestPermissionsResult 5");
	}

	@Test
	public void batteryLevelComesFromTheBroadcastAndStaysWithoutAScale() {
		// Before any battery broadcast the level reads -0.01.
		assertEquals(-0.01f, activity.GetBatteryLevel(), 0.0001f);
		app.sendBroadcast(new Intent(battery).putExtra("level", 45).putExtra("scale", 50));
		idleFor(0);
		// 45 / 50 = 0.9.
		assertEquals(0.9f, activity.GetBatteryLevel(), 0.0001f);
		app.sendBroadcast(new Intent(battery).putExtra("level", 10).putExtra("scale", 0));
		idleFor(0);
		// A scale of 0 leaves the last level in place rather than dividing by zero.
		assertEquals(0.9f, activity.GetBatteryLevel(), 0.0001f);
	}

	@Test
	public void toastsAndValue() {
		activity.U3D_ShowToast1();
		assertEquals("U3D_ShowToast1", ShadowToast.getTextOfLatestToast());
		activity.U3D_ShowToast2("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// U3D_ShowToast1 shows its own name, and U3D_GetValue answers 99999.
		assertEquals(99999, activity.U3D_GetValue());
	}

	@Test
	public void downloadApkOpensTheUrl() {
		activity.DownloadAPK("https://example.invalid/game.apk");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.invalid/game.apk", view.getDataString());
	}

	@Test
	public void installApkHandsAFileProviderUriToTheInstaller() {
		File apk = new File(activity.getFilesDir(), "Game.apk");
		activity.InstallAPK(apk.getPath());
		// Started on the application, not the activity. The FileProvider URI is the authority,
		// then the "root" path, then the file's absolute path, and the file need not exist.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("content://com.lemon.WarX.provider/root" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The extension is matched without regard to case.
		assertEquals("application/vnd.android.package-archive", activity.getMIMEType(new File("Game.APK")));
	}

	@Test
	public void deviceFactsComeFromAndroid() {
		assertEquals(Build.VERSION.RELEASE, activity.getMobileVersion());
		assertEquals("com.lemon.WarX", activity.getAppPackageName());
		assertNotNull(activity.getDeviceUDID());
		assertNotNull(activity.getMacAddress());
		assertEquals("", activity.getMobileIMEI());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Values given to the shadow TelephonyManager come back unchanged as IMEI and IMSI.
		shadowOf(phone).setImei("358240051111110");
		shadowOf(phone).setSubscriberId("460001234567890");
		assertEquals("358240051111110", activity.getMobileIMEI());
		assertEquals("460001234567890", activity.getMobileIMSI());
	}

	@Test
	public void reviewPassesCleanTextAndRefusesListedAndEmptyText() {
		// Through the EnvManager stub, "good game" holds no listed word and gives 0. The nickname
		// lower-cases to text holding a listed word and gives 201, and blank text gives 202, so
		// the two refusals differ.
		assertEquals(0, activity.checkWords("good game", "chat", "42"));
		int listed = activity.checkNickname("xXHackerXx");
		int empty = activity.checkWords("", "chat", "42");
		assertNotEquals(0, listed);
		assertNotEquals(0, empty);
		assertNotEquals(listed, empty);
	}

	@Test
	public void lightSensorIsLookedUp() {
		assertTrue(activity.notHasLightSensorManager());
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// With no light sensor the answer is true; once one is added it turns false.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		assertFalse(activity.notHasLightSensorManager());
	}

	@Test
	public void saveImageToGalleryAsksForAMediaScan() {
		activity.SaveImageToGallery("/sdcard/shot.png");
		// The last broadcast sent is the media scan, with the path turned into a file URI.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/shot.png", scan.getDataString());
	}

	@Test
	public void reStartAppStartsTheAppAgainAfterTheDelay() {
		activity.ReStartApp();
		Intent restart = shadowOf(app).getNextStartedService();
		// Robolectric doesn't run a started service by itself, so the test builds KillSelfService
		// from the intent ReStartApp sent and starts it by hand.
		KillSelfService service = Robolectric.buildService(KillSelfService.class, restart).create().startCommand(0, 1).get();
		idleFor(999);
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Nothing starts at 999 ms and the activity starts at 1000 ms, so ReStartApp asks for a
		// 1000 ms delay.
		idleFor(1);
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void copyTextToClipboard() {
		activity.CopyTextToClipboard("invite-code");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void crashIsReportedToAFileAndTheCallBack() throws Exception {
		// Calls the default handler the crash reporter installed. It writes crash_<millis>.txt to
		// getFilesDir(), prints the stack trace after the project line, and runs the callback
		// whose log line is checked last.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] reports = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("crash_"));
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report.contains("project: YOUR_PROJECT_ID"));
		assertTrue(report.contains("java.lang.IllegalStateException: boom"));
		assertLogged("CHU3D: CHU3D CallBack");
	}
}
