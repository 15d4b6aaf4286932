/*
 * Before each test, stdout is swapped for a buffer and UnityPlayerActivity is taken through
 * create, start, resume and visible; after it, stdout is restored and the SdkU3d instance is
 * destroyed. Subclasses read the buffer through unity(), match log lines with assertLogged, move
 * the main looper's clock with idleFor, and reach private fields of the platform object by
 * reflection.
 */
package com.lemon.WarX;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts UnityPlayerActivity as Android does and reads what reaches Unity and the logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream stdout;
	protected ActivityController<UnityPlayerActivity> controller;
	protected UnityPlayerActivity activity;

	@Before
	public void startActivity() {
		stdout = System.out;
		// Swapped before the activity is built, so whatever onCreate prints is captured too;
		// autoflush keeps the buffer current.
		System.setOut(new PrintStream(unity, true));
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().visible();
		activity = controller.get();
	}

	@After
	public void endPlatform() {
		System.setOut(stdout);
		SdkU3d.destroyInst();
	}

	/** What UnitySendMessage printed. */
	protected String unity() {
		return unity.toString();
	}

	/** The logs as "tag: message" lines. */
	protected static String logs() {
		// Entries are joined in log order, so one expected string can span two adjacent entries,
		// as "handleOnStart\nSdkNgVoiceExtend: sdkOnStart" does.
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			all.append(item.tag).append(": ").append(item.msg).append('\n');
		}
		return all.toString();
	}

	protected static void assertLogged(String... lines) {
		String logs = logs();
		for (String line : lines) {
			// A plain substring match: the order of the expected lines is not checked.
			assertTrue(line, logs.contains(line));
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static SdkBase platform() {
		return (SdkBase) SdkMgr.getInst();
	}

	@SuppressWarnings("unchecked")
	protected static SdkBase voiceChannel() {
		return ((List<SdkBase>) field(platform(), "channels")).get(0);
	}

	/** A field of the platform, such as the listener that a share or billing reply reaches. */
	protected static Object field(SdkBase owner, String name) {
		try {
			// Looked up on SdkBase itself, so a field declared only in a subclass is not found and
			// the test fails with an AssertionError.
			Field field = SdkBase.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
