// Replacement for the platform SDK's entry point: the one platform instance, as SdkU3d makes it.
package com.netease.ntunisdk.base;

public class SdkMgr {
    public static GamerInterface getInst() {
        try {
            return SdkU3d.getInst();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
