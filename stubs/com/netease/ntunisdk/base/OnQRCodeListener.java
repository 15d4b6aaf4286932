// Replacement for the platform SDK's listener for a created QR code.
package com.netease.ntunisdk.base;

public interface OnQRCodeListener {
    void createQRCodeDone(String filePath);
}
