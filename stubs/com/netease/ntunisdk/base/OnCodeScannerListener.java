// Replacement for the platform SDK's listener for a scanned QR code.
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String result);
}
