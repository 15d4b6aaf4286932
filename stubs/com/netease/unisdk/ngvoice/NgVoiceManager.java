// Replacement for the voice SDK's manager. The microphone and the speaker are devices, so they are
// plain stand-ins: a recording is silence of the recorded length, written as 16-bit mono WAV, and
// playback lasts as long as the file. The voice server is replaced by a folder that stands for it.
// Speech-to-text, which no package here can do, answers an empty text.
package com.netease.unisdk.ngvoice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class NgVoiceManager {
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTE_RATE = SAMPLE_RATE * 2;
    private static final int REQUEST_RECORD_AUDIO = 0x4E56;
    private static NgVoiceManager instance;

    private final Context ctx;
    private final File voiceDir;
    private final File serverDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NgVoiceCallback callback;
    private NgVoiceSettings settings = new NgVoiceSettings();
    private File recording;
    private long recordStart;
    private boolean playing;

    private final Runnable autoStop = this::ntStopRecord;
    private final Runnable playbackEnd = () -> {
        playing = false;
        callback.onPlaybackFinish(true);
    };

    private NgVoiceManager(Context ctx) {
        this.ctx = ctx;
        voiceDir = new File(ctx.getCacheDir(), "ngvoice");
        serverDir = new File(ctx.getFilesDir(), "ngvoice_server");
    }

    // One manager for the activity that asks; a new activity gets a new one.
    public static synchronized NgVoiceManager getInstance(Context ctx) {
        if (instance == null || instance.ctx != ctx) {
            instance = new NgVoiceManager(ctx);
        }
        return instance;
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        this.settings = settings;
    }

    // A name without a folder lies in the voice folder.
    private File voiceFile(String name) {
        File file = new File(name);
        if (file.getParent() != null) {
            return file;
        }
        voiceDir.mkdirs();
        return new File(voiceDir, name);
    }

    public void ntStartRecord(String voiceFileName) {
        if (!hasPermissions()) {
            callback.onRecordFinish(false, voiceFileName, 0, "RECORD_AUDIO is not granted");
        } else if (recording != null) {
            callback.onRecordFinish(false, voiceFileName, 0, "a recording is running");
        } else {
            recording = voiceFile(voiceFileName);
            recordStart = SystemClock.uptimeMillis();
            handler.postDelayed(autoStop, settings.maxDuration);
        }
    }

    public void ntStopRecord() {
        if (recording == null) {
            return;
        }
        handler.removeCallbacks(autoStop);
        File file = recording;
        recording = null;
        long millis = Math.min(SystemClock.uptimeMillis() - recordStart, settings.maxDuration);
        int size = (int) (BYTE_RATE * millis / 1000);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(ascii("RIFF")).putInt(36 + size).put(ascii("WAVEfmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(BYTE_RATE)
                .putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        } catch (IOException e) {
            callback.onRecordFinish(false, file.getPath(), 0, e.toString());
            return;
        }
        callback.onRecordFinish(true, file.getPath(), millis / 1000f, "");
    }

    public void ntCancelRecord() {
        handler.removeCallbacks(autoStop);
        recording = null;
    }

    // The input level of the silent microphone.
    public float ntGetVoiceAmplitude() {
        return 0f;
    }

    public void ntStartPlayback(String voiceFilePath) {
        handler.removeCallbacks(playbackEnd);
        long millis = wavMillis(voiceFile(voiceFilePath));
        playing = millis >= 0;
        if (playing) {
            handler.postDelayed(playbackEnd, millis);
        } else {
            callback.onPlaybackFinish(false);
        }
    }

    public void ntStopPlayback() {
        if (playing) {
            handler.removeCallbacks(playbackEnd);
            playbackEnd.run();
        }
    }

    // The length of a 16-bit WAV file as ntStopRecord writes it, or -1 when it can't be read.
    private static long wavMillis(File file) {
        byte[] header = new byte[44];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(header) != header.length) {
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        boolean riff = new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(header, 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
        int byteRate = wav.getInt(28);
        return riff && byteRate > 0 ? wav.getInt(40) * 1000L / byteRate : -1;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    // Needs the server's url from ngVoiceInit and an existing file.
    public void ntUploadVoiceFile(String filePath) {
        File file = voiceFile(filePath);
        String key = UUID.randomUUID().toString();
        boolean stored = false;
        if (!settings.url.isEmpty() && file.isFile()) {
            try {
                serverDir.mkdirs();
                Files.copy(file.toPath(), new File(serverDir, key).toPath());
                stored = true;
            } catch (IOException e) {
                stored = false;
            }
        }
        callback.onUploadFinish(stored, file.getPath(), stored ? key : "");
    }

    // Fails with "400" for an empty key and "404" for a key that the server doesn't hold.
    public void ntDownloadVoiceFile(String key, String voiceFileName) {
        File stored = new File(serverDir, key);
        if (key.isEmpty()) {
            callback.onDownloadFinish(false, key, "400");
        } else if (!stored.isFile()) {
            callback.onDownloadFinish(false, key, "404");
        } else {
            File file = voiceFile(voiceFileName);
            try {
                Files.copy(stored.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                callback.onDownloadFinish(false, key, e.toString());
                return;
            }
            callback.onDownloadFinish(true, key, file.getPath());
        }
    }

    public void ntGetTranslation(String key) {
        callback.onTranslateFinish(key, "");
    }

    // Deletes the voice files older than the given seconds.
    public void ntClearVoiceCache(long seconds) {
        long before = System.currentTimeMillis() - seconds * 1000;
        File[] files = voiceDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() < before) {
                files[i].delete();
            }
        }
    }

    // Stops recording and playback and deletes the voice folder.
    public static void clear() {
        NgVoiceManager manager = instance;
        if (manager != null) {
            manager.ntCancelRecord();
            manager.handler.removeCallbacks(manager.playbackEnd);
            manager.playing = false;
            manager.ntClearVoiceCache(-1);
            manager.voiceDir.delete();
        }
    }

    public boolean hasPermissions() {
        return ctx.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    // Android's dialog asks the player; the answer given here is the permission's state now.
    public void requestPermissions() {
        ((Activity) ctx).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        callback.onRequestPermissions(hasPermissions());
    }
}
