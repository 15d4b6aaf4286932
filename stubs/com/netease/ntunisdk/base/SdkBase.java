// Replacement for the platform SDK's base class. The platform instance and each channel are one;
// the platform hands extendFunc calls and lifecycle events on to its second channels. QR codes are
// made and read for real with ZXing. Sign-in, share, billing, ads, the camera and real-name checks
// are services that can't be had here: plain stand-ins, so nothing signs in, shares or pays.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK";
    // The channels a packaged channel list names.
    private static final String[] CHANNELS = {"com.netease.ntunisdk.SdkNgVoiceExtend"};
    private static final int REQUEST_PICK_IMAGE = 0x51C0;
    private static final int SCAN_FAILED = 1;

    protected Context myCtx;
    final List<SdkBase> channels = new ArrayList<>();
    private final Map<String, String> props = new HashMap<>();
    private OnExtendFuncListener extendFuncListener;
    private OnWebViewListener webViewListener;
    private OnShareListener shareListener;
    private OnQRCodeListener qrCodeListener;
    private OnCodeScannerListener codeScannerListener;
    private OnQuerySkuDetailsListener querySkuDetailsListener;
    private WebView page;
    private boolean gmPageOpen;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    void loadChannels() {
        for (String name : CHANNELS) {
            try {
                SdkBase channel = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(myCtx);
                if ("1".equals(channel.getPropStr("INNER_MODE_SECOND_CHANNEL"))) {
                    channels.add(channel);
                }
            } catch (ReflectiveOperationException e) {
                UniSdkUtils.i(TAG, "channel " + name + " not loaded: " + e);
            }
        }
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    @Override
    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        String value = props.get(key);
        return value == null ? "" : value;
    }

    // Only a sign-in sets UIN and SESSION, and sign-in is a service that nothing here starts.
    public boolean hasLogin() {
        return !getPropStr("UIN").isEmpty() && !getPropStr("SESSION").isEmpty();
    }

    protected void resetCommonProp() {
        props.remove("UIN");
        props.remove("SESSION");
    }

    public String getChannel() {
        return "platform";
    }

    public String getSDKVersion() {
        return "";
    }

    public String getUniSDKVersion() {
        return "";
    }

    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    protected void doSepcialConfigVal(JSONObject configJson) {
    }

    public void login() {
    }

    public void guestBind() {
    }

    public void logout() {
    }

    public void switchAccount() {
    }

    public void checkOrder(OrderInfo info) {
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    public String getLoginUid() {
        return getPropStr("UIN");
    }

    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    public void exit() {
        UniSdkUtils.i(TAG, getChannel() + " exit");
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void extendFunc(String jsonStr) {
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall " + json);
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    @Override
    public void ntExtendFunc(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String methodId = jo.optString("methodId");
            if ("ntSetRoleId".equals(methodId)) {
                setPropStr("ROLE_ID", jo.optString("roleId"));
            } else if ("ntSetGenTokenResponse".equals(methodId)) {
                setPropStr("GEN_TOKEN_RESPONSE", jo.optString("response"));
            } else if ("ntSetFloatBtnVisible".equals(methodId)) {
                setPropStr("FLOAT_BTN_VISIBLE", jo.optString("visible"));
            } else if ("ntOpenGMPage".equals(methodId)) {
                UniSdkUtils.i(TAG, "GM page open, refer: " + jo.optString("refer"));
                gmPageOpen = true;
            } else if ("showRealnameDialog".equals(methodId)) {
                // Real-name checking is a sign-in service: the stand-in never verifies anyone.
                extendFuncCall(new JSONObject().put("methodId", methodId).put("verified", false).toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.i(TAG, "ntExtendFunc: " + e);
        }
        for (SdkBase channel : channels) {
            channel.extendFunc(json);
        }
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int thread) {
        extendFuncListener = listener;
        for (SdkBase channel : channels) {
            channel.setExtendFuncListener(listener, thread);
        }
    }

    @Override
    public void setWebViewListener(OnWebViewListener listener, int thread) {
        webViewListener = listener;
    }

    @Override
    public void setShareListener(OnShareListener listener, int thread) {
        shareListener = listener;
    }

    @Override
    public void setQRCodeListener(OnQRCodeListener listener, int thread) {
        qrCodeListener = listener;
    }

    @Override
    public void setCodeScannerListener(OnCodeScannerListener listener, int thread) {
        codeScannerListener = listener;
    }

    @Override
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int thread) {
        querySkuDetailsListener = listener;
    }

    @Override
    public void ntCallbackSuccess(String name) {
        UniSdkUtils.i(TAG, "ntCallbackSuccess " + name);
    }

    // The page is Android's WebView over the game; its script calls UniSDK.nativeCall(action, data).
    @Override
    public void ntOpenWebView(String url) {
        Activity activity = (Activity) myCtx;
        activity.runOnUiThread(() -> {
            removePage();
            page = new WebView(activity);
            page.getSettings().setJavaScriptEnabled(true);
            page.addJavascriptInterface(new PageBridge(), "UniSDK");
            page.loadUrl(url);
            activity.addContentView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    @Override
    public void ntCloseWebView() {
        ((Activity) myCtx).runOnUiThread(() -> {
            removePage();
            if (gmPageOpen) {
                gmPageOpen = false;
                extendFuncCall("{\"methodId\":\"onWebClose\"}");
            }
        });
    }

    private void removePage() {
        if (page != null) {
            ((ViewGroup) page.getParent()).removeView(page);
            page.destroy();
            page = null;
        }
    }

    private class PageBridge {
        @JavascriptInterface
        public void nativeCall(String action, String data) {
            if (webViewListener != null) {
                webViewListener.OnWebViewNativeCall(action, data);
            }
        }
    }

    @Override
    public void ntCreateQRCode(String content, int width, int height, String fileName) {
        ntCreateQRCode(content, width, height, fileName, null);
    }

    // A bare fileName goes to the app's files dir; the logo, when given, is drawn at the centre.
    @Override
    public void ntCreateQRCode(String content, int width, int height, String fileName, String logoPath) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % width, i / width) ? Color.BLACK : Color.WHITE;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Bitmap logo = logoPath == null ? null : BitmapFactory.decodeFile(logoPath);
            if (logo != null) {
                new Canvas(bitmap).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
            }
            File file = new File(fileName);
            if (file.getParent() == null) {
                file = new File(myCtx.getFilesDir(), fileName);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (qrCodeListener != null) {
                qrCodeListener.createQRCodeDone(file.getPath());
            }
        } catch (WriterException | IOException e) {
            UniSdkUtils.i(TAG, "ntCreateQRCode failed: " + e);
        }
    }

    // UNISDK_QRCODE_FILE "unisdk:recognize" reads a picked image; otherwise the camera is asked,
    // and a camera is a device that isn't here.
    @Override
    public void ntPresentQRCodeScanner(String refer, int mode) {
        if ("unisdk:recognize".equals(getPropStr("UNISDK_QRCODE_FILE"))) {
            ((Activity) myCtx).startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
        } else {
            scanFinished(SCAN_FAILED, "");
        }
    }

    private void recognize(Intent data) {
        if (data == null || data.getData() == null) {
            scanFinished(SCAN_FAILED, "");
            return;
        }
        try (InputStream in = myCtx.getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            scanFinished(0, new QRCodeReader().decode(image).getText());
        } catch (IOException | ReaderException e) {
            UniSdkUtils.i(TAG, "no QR code read: " + e);
            scanFinished(SCAN_FAILED, "");
        }
    }

    private void scanFinished(int code, String result) {
        if (codeScannerListener != null) {
            codeScannerListener.codeScannerFinish(code, result);
        }
    }

    // The ad-tracking service is a stand-in that only logs.
    @Override
    public void ntTrackCustomEvent(String eventName, String eventJson) {
        UniSdkUtils.i(TAG, "ntTrackCustomEvent " + eventName + " " + eventJson);
    }

    @Override
    public void handleOnStart() {
        forward("handleOnStart", SdkBase::sdkOnStart);
    }

    @Override
    public void handleOnResume() {
        forward("handleOnResume", SdkBase::sdkOnResume);
    }

    @Override
    public void handleOnPause() {
        forward("handleOnPause", SdkBase::sdkOnPause);
    }

    @Override
    public void handleOnStop() {
        forward("handleOnStop", SdkBase::sdkOnStop);
    }

    @Override
    public void handleOnRestart() {
        forward("handleOnRestart", SdkBase::sdkOnRestart);
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
        forward("handleOnNewIntent", channel -> channel.sdkOnNewIntent(intent));
    }

    private void forward(String event, Consumer<SdkBase> call) {
        UniSdkUtils.d(TAG, event);
        for (SdkBase channel : channels) {
            call.accept(channel);
        }
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            recognize(data);
        }
        forward("handleOnActivityResult " + requestCode, channel -> channel.sdkOnActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void handleOnSaveInstanceState(Bundle bundle) {
        UniSdkUtils.d(TAG, "handleOnSaveInstanceState");
    }

    @Override
    public void handleOnBackPressed() {
        UniSdkUtils.d(TAG, "handleOnBackPressed");
    }

    @Override
    public void handleOnConfigurationChanged(Configuration config) {
        UniSdkUtils.d(TAG, "handleOnConfigurationChanged");
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        UniSdkUtils.d(TAG, "handleOnWindowFocusChanged " + hasFocus);
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UniSdkUtils.d(TAG, "handleOnRequestPermissionsResult " + requestCode);
    }
}
