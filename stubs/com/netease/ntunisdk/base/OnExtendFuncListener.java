// Replacement for the platform SDK's listener for extendFunc replies.
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
