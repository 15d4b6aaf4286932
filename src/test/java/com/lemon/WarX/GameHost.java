/*
 * Each script line is matched by name and argument count to a public method of
 * UnityPlayerActivity. Its words are converted to the parameter types, and the call goes to the
 * static method or to UnityPlayer.currentActivity, with results and failures printed. Between
 * lines the main looper's clock follows real elapsed time, so delays the game posts run as they
 * would on a device.
 */
package com.lemon.WarX;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host, not a test: starts UnityPlayerActivity under Robolectric as Android would, then plays
 * the game's scripts from standard input, one call a line, "Method arg ...". Started by
 * `mvn -q test-compile exec:java`; surefire doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	@Test
	public void run() throws Exception {
		// The device: its battery, as Android's sticky broadcast tells it, and the microphone
		// permission, as the player grants it when Android asks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Sent sticky before the activity starts, so the battery receiver it registers receives
		// it; a GetBatteryLevel line then prints 0.8 (80 / 100).
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		ActivityController<UnityPlayerActivity> controller =
				Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().visible();
		BufferedReader script = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		long last = System.nanoTime();
		for (String line; (line = script.readLine()) != null; ) {
			// The main looper's clock follows the time that passed while the script was read.
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
			// A blank line splits to one empty word; it and a line starting with # make no call,
			// but the looper still runs.
			String[] words = line.trim().split("\\s+");
			if (!words[0].isEmpty() && !words[0].startsWith("#")) {
				call(words);
			}
			// Runs whatever the call posted for now, so its replies are printed before the next
			// line is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	private static void call(String[] words) throws IllegalAccessException {
		for (Method method : UnityPlayerActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// The first match in getMethods() order wins, so overloads with the same argument
			// count can't be told apart.
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words[i + 1];
					// Only int, boolean and float words are converted, and others pass as Strings;
					// Boolean.valueOf is true only for "true" in any case, so "M 5 yes" gives 5
					// and false.
					args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class
							? Boolean.valueOf(word) : types[i] == float.class ? Float.valueOf(word) : word;
				}
				Object target = Modifier.isStatic(method.getModifiers()) ? null : UnityPlayer.currentActivity;
				try {
					Object result = method.invoke(target, args);
					if (method.getReturnType() != void.class) {
						System.out.println(words[0] + " -> " + result);
					}
				} catch (InvocationTargetException e) {
					// The game's exception is printed and the script goes on; a number word that
					// fails to parse throws before this try and ends the run.
					System.out.println(words[0] + " failed: " + e.getCause());
				}
				return;
			}
		}
		System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}
}
