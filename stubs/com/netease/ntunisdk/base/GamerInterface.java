// Replacement for the platform SDK's interface: the calls the game shell makes on the platform.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GamerInterface {
    void ntExtendFunc(String json);

    void setExtendFuncListener(OnExtendFuncListener listener, int thread);

    void setWebViewListener(OnWebViewListener listener, int thread);

    void setShareListener(OnShareListener listener, int thread);

    void setQRCodeListener(OnQRCodeListener listener, int thread);

    void setCodeScannerListener(OnCodeScannerListener listener, int thread);

    void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int thread);

    void setPropStr(String key, String value);

    void ntCallbackSuccess(String name);

    void ntOpenWebView(String url);

    void ntCloseWebView();

    void ntCreateQRCode(String content, int width, int height, String fileName);

    void ntCreateQRCode(String content, int width, int height, String fileName, String logoPath);

    void ntPresentQRCodeScanner(String refer, int mode);

    void ntTrackCustomEvent(String eventName, String eventJson);

    void handleOnStart();

    void handleOnResume();

    void handleOnPause();

    void handleOnStop();

    void handleOnRestart();

    void handleOnNewIntent(Intent intent);

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnSaveInstanceState(Bundle bundle);

    void handleOnBackPressed();

    void handleOnConfigurationChanged(Configuration config);

    void handleOnWindowFocusChanged(boolean hasFocus);

    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
