// Replacement for the platform SDK's listener for share results.
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
