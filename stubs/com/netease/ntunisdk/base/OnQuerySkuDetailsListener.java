// Replacement for the platform SDK's listener for billing SKU details.
package com.netease.ntunisdk.base;

import java.util.List;

public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> skuList);
}
