/*
 * Drives the voice channel both through the activity's voice methods and through JSON sent to the
 * platform's ntExtendFunc. Every reply reaching the platform's extend-function listener is kept in
 * order. Recordings and playback are timed by moving the main looper's clock.
 */
package com.lemon.WarX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The voice calls as scripts and the platform send them, read from SdkNgVoiceExtend's replies. */
public class VoiceTest extends GameTestBase {
	private final List<String> replies = new ArrayList<>();

	@Before
	public void initVoice() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		UnityPlayerActivity.init();
		idleFor(0);
		// Registered after init and idleFor(0), so replies starts with what InitVoice sends.
		platform().setExtendFuncListener(replies::add, 1);
		activity.InitVoice();
	}

	private JSONObject reply(String methodId) throws JSONException {
		// Walks back from the newest reply and returns the "result" object of the first one with
		// this methodId. When none has it the answer is null, which the tests use to show that a
		// reply never came.
		for (int i = replies.size() - 1; i >= 0; i--) {
			JSONObject reply = new JSONObject(replies.get(i));
			if (reply.optString("methodId").equals(methodId)) {
				return reply.optJSONObject("result");
			}
		}
		return null;
	}

	private void send(String json) {
		platform().ntExtendFunc(json);
	}

	private String record(String name, long millis) throws JSONException {
		activity.StatVoiceRecord(name);
		idleFor(millis);
		activity.EndVoiceRecord();
		// idleFor moves the main looper's clock by millis, which is the length the recording then
		// reports.
		return reply("onRecordFinish").optString("voiceFilePath");
	}

	@Test
	public void recordingWritesTheRecordedLengthAndCancelDropsIt() throws JSONException {
		assertTrue(reply("ngVoiceInit").optBoolean("success"));
		String path = record("hello.wav", 2000);
		JSONObject done = reply("onRecordFinish");
		assertEquals(0, done.optInt("errorCode"));
		assertEquals(2.0, done.optDouble("duration"), 0.001);
		// 2000 ms give a duration of 2.0 and a file of 44 + 2 × 8000 × 2 = 32 044 bytes, so each
		// recorded second adds 16 000 bytes.
		assertEquals(44 + 2 * 8000 * 2, new File(path).length());
		replies.clear();
		activity.StatVoiceRecord("dropped.wav");
		activity.CancelVoiceRecord();
		activity.EndVoiceRecord();
		assertEquals(null, reply("onRecordFinish"));
		assertFalse(new File(new File(path).getParent(), "dropped.wav").exists());
	}

	@Test
	public void recordingFailsWithoutPermissionOrWhileRecording() throws JSONException {
		activity.StatVoiceRecord("a.wav");
		activity.StatVoiceRecord("b.wav");
		// A second start while recording fails with 12, as does a start after the permission is
		// denied.
		assertEquals(12, reply("onRecordFinish").optInt("errorCode"));
		activity.CancelVoiceRecord();
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		activity.StatVoiceRecord("c.wav");
		assertEquals(12, reply("onRecordFinish").optInt("errorCode"));
		send("{\"methodId\":\"hasPermissions\"}");
		assertFalse(reply("hasPermissions").optBoolean("success"));
		send("{\"methodId\":\"requestPermissions\"}");
		assertFalse(reply("onRequestPermissions").optBoolean("success"));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void maxDurationArrivesInSecondsStopsTheRecordingAndZeroKeepsIt() throws JSONException {
		send("{\"methodId\":\"ngVoiceSetProp\",\"MAX_DURATION\":1}");
		// MAX_DURATION is in seconds, and the later 0 leaves the 1-second limit in place. The
		// recording therefore stops by itself at 1000 ms without EndVoiceRecord.
		send("{\"methodId\":\"ngVoiceSetProp\",\"MAX_DURATION\":0,\"SERVER_HOST\":\"\"}");
		assertTrue(reply("ngVoiceSetProp").optBoolean("success"));
		activity.StatVoiceRecord("long.wav");
		idleFor(1000);
		assertEquals(1.0, reply("onRecordFinish").optDouble("duration"), 0.001);
	}

	@Test
	public void uploadedVoiceDownloadsTranslatesAndFailsForBadKeys() throws JSONException {
		String path = record("up.wav", 500);
		activity.TransLateVoiceFile(path);
		String key = reply("onUploadFinish").optString("key");
		assertFalse(key.isEmpty());
		send("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"" + key + "\",\"voiceFileName\":\"down.wav\"}");
		JSONObject down = reply("onDownloadFinish");
		assertEquals(0, down.optInt("errorCode"));
		// The download is a copy of the same length as the uploaded recording.
		assertEquals(new File(path).length(), new File(down.optString("voiceFilePath")).length());
		// The two bad keys below give different codes, 1 and 2; a missing file fails upload with
		// 12, and so does translating the key.
		send("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"\",\"voiceFileName\":\"x.wav\"}");
		assertEquals(1, reply("onDownloadFinish").optInt("errorCode"));
		send("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"nokey\",\"voiceFileName\":\"x.wav\"}");
		assertEquals(2, reply("onDownloadFinish").optInt("errorCode"));
		activity.TransLateVoiceFile("missing.wav");
		assertEquals(12, reply("onUploadFinish").optInt("errorCode"));
		send("{\"methodId\":\"ntGetTranslation\",\"key\":\"" + key + "\"}");
		assertEquals(12, reply("onTranslateFinish").optInt("errorCode"));
	}

	@Test
	public void playbackLastsTheFileAndStopEndsItEarly() throws JSONException {
		String path = record("play.wav", 1500);
		activity.PlayVoice(path);
		idleFor(1499);
		assertEquals(null, reply("onPlaybackFinish"));
		// A 1500 ms recording plays for 1500 ms: at 1499 ms no finish has come, and one more ms
		// brings it.
		idleFor(1);
		assertEquals(path, reply("onPlaybackFinish").optString("voiceFilePath"));
		replies.clear();
		activity.PlayVoice(path);
		activity.StopPlayVoice();
		assertTrue(reply("onPlaybackFinish").optBoolean("success"));
		activity.PlayVoice("missing.wav");
		assertFalse(reply("onPlaybackFinish").optBoolean("success"));
	}

	@Test
	public void cacheClearDeletesOldVoicesAndClearDeletesAll() throws JSONException {
		File old = new File(record("old.wav", 100));
		File fresh = new File(record("fresh.wav", 100));
		old.setLastModified(System.currentTimeMillis() - 120000);
		// The old file was dated 120 s back, so a "60" limit deletes it and keeps the fresh one.
		// Without a time nothing is deleted, while "clear" removes the whole folder.
		send("{\"methodId\":\"ntClearVoiceCache\",\"time\":\"60\"}");
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		send("{\"methodId\":\"ntClearVoiceCache\"}");
		assertTrue(fresh.exists());
		send("{\"methodId\":\"clear\"}");
		assertTrue(reply("clear").optBoolean("success"));
		assertFalse(fresh.getParentFile().exists());
	}

	@Test
	public void amplitudeOfTheSilentMicrophone() throws JSONException {
		send("{\"methodId\":\"ntGetVoiceAmplitude\"}");
		// The amplitude result is a bare number, not an object, so it is read from the raw reply
		// instead of through reply().
		assertEquals(0.0, new JSONObject(replies.get(replies.size() - 1)).optDouble("result"), 0.0);
	}
}
