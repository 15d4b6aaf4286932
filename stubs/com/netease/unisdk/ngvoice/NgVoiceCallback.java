// Replacement for the voice SDK's callback: what recording, upload, download, translation,
// playback and the permission request report.
package com.netease.unisdk.ngvoice;

public interface NgVoiceCallback {
    void onRecordFinish(boolean success, String voiceFilePath, float duration, String errMsg);

    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success);

    void onRequestPermissions(boolean success);
}
