/*
 * Bridges a JSON command channel to NgVoiceManager for voice recording, upload, download,
 * speech-to-text, playback and cache clearing, and sends results back as JSON through
 * extendFuncCall. init must run first, because it obtains the manager, creates the shared settings
 * object and registers VoiceCallback. extendFunc parses each request and dispatches on methodId.
 * Setup calls and synchronous queries reply at once, while asynchronous operations reply later
 * from VoiceCallback. Every reply has the form {"methodId": name, "result": ...}. The login,
 * account and order hooks only log.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgVoiceExtend extends SdkBase {

    private static final String TAG = "SdkNgVoiceExtend";

    /**
     * Created in init and filled in by the ngVoiceInit and ngVoiceSetProp commands; ngVoiceInit
     * hands it to the manager through setVoiceSettings.
     */
    private NgVoiceSettings settings;
    /**
     * Obtained from NgVoiceManager.getInstance in init and null before that; extendFunc uses it
     * without a null check, so init must have run first.
     */
    private NgVoiceManager mVoiceManager;
    /**
     * Written only by the ntStartPlayback command and read by onPlaybackFinish; a second playback
     * started before the first one finishes overwrites it, so the callback reports the latest
     * path.
     */
    private String globalVoiceFilePath; // 当前语音播放路径

    public SdkNgVoiceExtend(Context _ctx) {
        super(_ctx);
        // Both flags are stored as 1 in the property store inherited from SdkBase at construction,
        // before init runs.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getChannel() {
        return "ngvoice_extend";
    }

    @Override
    public String getSDKVersion() {
        return "1.1.0";
    }

    @Override
    public String getUniSDKVersion() {
        return "1.1.0";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // Order matters here: the manager must exist before setCallback, and finishInit(0) is sent
        // only after the callback is in place.
        mVoiceManager = NgVoiceManager.getInstance(myCtx);
        settings = new NgVoiceSettings();
        mVoiceManager.setCallback(new VoiceCallback());
        listener.finishInit(0);
    }

    @Override
    protected void doSepcialConfigVal(JSONObject configJson) {
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login, myCtx:" + myCtx);
        if (myCtx == null) {
            return;
        }
    }

    @Override
    public void guestBind() {
    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout, myCtx:" + myCtx);
        if (myCtx == null) {
            return;
        }
    }

    @Override
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount, myCtx:" + myCtx);
        if (myCtx == null) {
            return;
        }
    }

    @Override
    public void checkOrder(OrderInfo info) {
        UniSdkUtils.i(TAG, "checkOrder, myCtx:" + myCtx);
        if (myCtx == null) {
            return;
        }
    }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit");
        // Common properties are reset before the call is passed on to the base exit.
        resetCommonProp();
        super.exit();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void sdkOnNewIntent(Intent intent) {
        UniSdkUtils.i(TAG, "sdkOnNewIntent");
        UniSdkUtils.d(TAG, "myCtx:" + myCtx);
        UniSdkUtils.d(TAG, "intent:" + intent);
    }

    @Override
    public void sdkOnRestart() {
    }

    @Override
    public void sdkOnStart() {
        UniSdkUtils.i(TAG, "sdkOnStart, myCtx:" + myCtx);
    }

    @Override
    public void sdkOnResume() {
        super.sdkOnResume();
    }

    @Override
    public void sdkOnPause() {
    }

    @Override
    public void sdkOnStop() {
        Log.e(TAG, "onStop");
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginUid() {
        // Returns the stored UIN only after login and the empty string otherwise, whereas
        // getLoginSession returns "not_login" in the same case.
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }
    
    @Override
    public void extendFunc(final String jsonStr) {
        // An unknown or missing methodId (optString gives "") matches no branch and produces no
        // reply. Parameters read with optString default to "" when absent and are passed on
        // unchecked.
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
        try {
            JSONObject jo = new JSONObject(jsonStr);
            String methodId = jo.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // Recording, upload, download, translation and playback are only started here; their
            // outcome arrives later in the matching VoiceCallback method.
            if ("ntStartRecord".equals(methodId)) {
                String voiceFileName = jo.optString("voiceFileName");
                mVoiceManager.ntStartRecord(voiceFileName);
            } else if ("ntStopRecord".equals(methodId)) {
                mVoiceManager.ntStopRecord();
            } else if ("ntCancelRecord".equals(methodId)) {
                mVoiceManager.ntCancelRecord();
            } else if ("ntUploadVoiceFile".equals(methodId)) {
                String filePath = jo.optString("filePath");
                mVoiceManager.ntUploadVoiceFile(filePath);
            } else if ("ntDownloadVoiceFile".equals(methodId)) {
                String key = jo.optString("key");
                // The download destination is read from the voiceFileName key, the same key
                // ntStartRecord uses, and not from voiceFilePath.
                String voiceFilePath = jo.optString("voiceFileName");
                mVoiceManager.ntDownloadVoiceFile(key, voiceFilePath);
            } else if ("ntGetTranslation".equals(methodId)) {
                String key = jo.optString("key");
                mVoiceManager.ntGetTranslation(key);
            } else if ("ntStartPlayback".equals(methodId)) {
                // Playback reads the voiceFilePath key, unlike the download branch above.
                String voiceFilePath = jo.optString("voiceFilePath");
                globalVoiceFilePath = voiceFilePath; // 记下正在播放的语音，播放结束回调时带回
                mVoiceManager.ntStartPlayback(voiceFilePath);
            } else if ("ntStopPlayback".equals(methodId)) {
                mVoiceManager.ntStopPlayback();
            } else if ("ntClearVoiceCache".equals(methodId)) {
                String time = jo.optString("time");
                // "time" must hold a decimal integer string. A missing key gives "", and
                // Long.valueOf then throws NumberFormatException, which the handler below catches.
                mVoiceManager.ntClearVoiceCache(Long.valueOf(time));
            } else if ("ntGetVoiceAmplitude".equals(methodId)) {
                // Answered synchronously, with the amplitude placed directly in result instead of
                // being wrapped in an object like the other replies, e.g.
                // {"methodId":"ntGetVoiceAmplitude","result":0.5}.
                float amplitude = mVoiceManager.ntGetVoiceAmplitude();
                JSONObject jb = new JSONObject();
                try {
                    jb.put("methodId", "ntGetVoiceAmplitude");
                    jb.put("result", amplitude);
                    extendFuncCall(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("hasPermissions".equals(methodId)) {
                // Reports the current permission state at once; requestPermissions below answers
                // later through onRequestPermissions instead.
                boolean success = mVoiceManager.hasPermissions();
                JSONObject jb = new JSONObject();
                JSONObject joResult = new JSONObject();
                try {
                    joResult.put("success", success);
                    jb.put("methodId", "hasPermissions");
                    jb.put("result", joResult);
                    extendFuncCall(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("requestPermissions".equals(methodId)) {
                mVoiceManager.requestPermissions();
            } else if ("clear".equals(methodId)) {
                // clear is a static call on NgVoiceManager rather than on the instance held in
                // mVoiceManager, and the reply always reports success as true.
                NgVoiceManager.clear();
                JSONObject jb = new JSONObject();
                JSONObject joResult = new JSONObject();
                try {
                    joResult.put("success", true);
                    jb.put("methodId", "clear");
                    jb.put("result", joResult);
                    extendFuncCall(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ngVoiceInit".equals(methodId)) {
                String url = jo.optString("url");
                String useragent = jo.optString("useragent");
                String uid = jo.optString("uid");
                // Absent keys set these fields to "", overwriting earlier values, unlike
                // ngVoiceSetProp, which skips absent keys.
                settings.url = url;
                settings.useragent = useragent;
                settings.uid = uid;
                mVoiceManager.setVoiceSettings(settings);
                JSONObject jb = new JSONObject();
                JSONObject joResult = new JSONObject();
                try {
                    joResult.put("success", true);
                    jb.put("methodId", "ngVoiceInit");
                    jb.put("result", joResult);
                    extendFuncCall(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ngVoiceSetProp".equals(methodId)) {
                // An absent or zero value keeps the current setting. MAX_DURATION is given in
                // seconds and stored in milliseconds, so 60 becomes 60000, and values above
                // 2147483 overflow the int product.
                int maxDuration = jo.optInt("MAX_DURATION", 0);
                String host = jo.optString("SERVER_HOST", "");
                // The SERVER_PATH value is stored in the tousers field.
                String tousers = jo.optString("SERVER_PATH", "");
                String keepType = jo.optString("KEEP_TYPE", "");
                if (maxDuration != 0) {
                    settings.maxDuration = maxDuration * 1000;
                }
                if (!"".equals(host)) {
                    settings.host = host;
                }
                if (!"".equals(tousers)) {
                    settings.tousers = tousers;
                }
                if (!"".equals(keepType)) {
                    settings.keep_type = keepType;
                }
                // This branch only updates the shared settings object and does not call
                // setVoiceSettings itself; the reply always reports success.
                JSONObject jb = new JSONObject();
                JSONObject joResult = new JSONObject();
                try {
                    joResult.put("success", true);
                    jb.put("methodId", "ngVoiceSetProp");
                    jb.put("result", joResult);
                    extendFuncCall(jb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner (non-static) class, so each callback can call extendFuncCall and read
     * globalVoiceFilePath of the enclosing instance. Each method wraps its arguments in the shared
     * reply shape, where errorCode 0 means success and 12 a generic failure.
     */
    class VoiceCallback implements NgVoiceCallback {

        @Override
        public void onRecordFinish(boolean success, String voiceFilePath, float duration, String errMsg) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            try {
                joResult.put("success", success);
                joResult.put("voiceFilePath", voiceFilePath);
                joResult.put("duration", duration);
                // duration and voiceFilePath are sent on both outcomes; errMsg is sent only on
                // failure, taken from the manager.
                if (success) {
                    joResult.put("errorCode", 0);
                } else {
                    joResult.put("errorCode", 12);
                    joResult.put("errMsg", errMsg);
                }
                jb.put("methodId", "onRecordFinish");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadFinish(boolean success, String filePath, String key) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            try {
                joResult.put("success", success);
                joResult.put("filePath", filePath);
                joResult.put("key", key);
                // On failure a fixed message is sent, not one supplied by the manager.
                if (success) {
                    joResult.put("errorCode", 0);
                } else {
                    joResult.put("errorCode", 12);
                    joResult.put("errMsg", "下载失败");
                }
                jb.put("methodId", "onUploadFinish");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTranslateFinish(String key, String translatedText) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            try {
                joResult.put("key", key);
                joResult.put("translatedText", translatedText);
                // Only an empty string counts as failure. A null translatedText takes the else
                // branch and is reported with errorCode 0.
                if ("".equals(translatedText) && translatedText != null) {
                    joResult.put("errorCode", 12);
                    joResult.put("errMsg", "转换失败，内容为空");
                } else {
                    joResult.put("errorCode", 0);
                }
                jb.put("methodId", "onTranslateFinish");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            UniSdkUtils.i(TAG, "success:" + success);
            UniSdkUtils.i(TAG, "voiceFilePath:" + voiceFilePath);
            try {
                joResult.put("success", success);
                joResult.put("key", key);
                // On failure the path field is blanked and the value the manager passed moves to
                // errMsg instead.
                if (success) {
                    joResult.put("voiceFilePath", voiceFilePath);
                } else {
                    joResult.put("voiceFilePath", "");
                }
                if (success) {
                    joResult.put("errorCode", 0);
                } else {
                    // 失败时 voiceFilePath 带回的是错误信息
                    if ("404".equals(voiceFilePath)) {
                        joResult.put("errorCode", 2);
                        joResult.put("errMsg", voiceFilePath);
                    } else if ("400".equals(voiceFilePath)) {
                        joResult.put("errorCode", 1);
                        joResult.put("errMsg", voiceFilePath);
                    } else {
                        joResult.put("errorCode", 12);
                        joResult.put("errMsg", voiceFilePath);
                    }
                }
                jb.put("methodId", "onDownloadFinish");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackFinish(boolean success) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            try {
                joResult.put("success", success);
                // The path comes from the last ntStartPlayback command, not from the manager; it
                // is null if no playback was started through extendFunc.
                joResult.put("voiceFilePath", globalVoiceFilePath);
                if (success) {
                    joResult.put("errorCode", 0);
                } else {
                    joResult.put("errorCode", 12);
                    joResult.put("errMsg", "播放失败");
                }
                jb.put("methodId", "onPlaybackFinish");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestPermissions(boolean success) {
            JSONObject jb = new JSONObject();
            JSONObject joResult = new JSONObject();
            try {
                // Only the success flag is forwarded; unlike the other callbacks, no errorCode is
                // added.
                joResult.put("success", success);
                jb.put("methodId", "onRequestPermissions");
                jb.put("result", joResult);
                extendFuncCall(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
