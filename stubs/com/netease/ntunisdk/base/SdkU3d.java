// Replacement for the platform SDK's Unity entry point: makes the platform instance with Unity's
// current activity, inits its channels and ends them.
package com.netease.ntunisdk.base;

import android.content.Context;

public class SdkU3d {
    private static final String TAG = "SdkU3d";
    private static SdkBase inst;

    public static synchronized GamerInterface getInst()
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        if (inst == null) {
            Context activity = (Context) Class.forName("com.unity3d.player.UnityPlayer")
                    .getField("currentActivity").get(null);
            inst = new SdkBase(activity);
            inst.loadChannels();
        }
        return inst;
    }

    public static void init() {
        for (SdkBase channel : ((SdkBase) SdkMgr.getInst()).channels) {
            channel.init(code -> UniSdkUtils.i(TAG, channel.getChannel() + " finishInit " + code));
        }
    }

    public static synchronized void destroyInst() {
        if (inst != null) {
            for (SdkBase channel : inst.channels) {
                channel.exit();
            }
            inst = null;
        }
    }
}
