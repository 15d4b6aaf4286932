// Replacement for the platform SDK's listener for a channel's finished init.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
