// Replacement for the platform SDK's listener for the calls of a page in its web view.
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String jsAction, String data);
}
