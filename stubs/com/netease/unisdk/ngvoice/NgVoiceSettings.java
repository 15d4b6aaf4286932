// Replacement for the voice SDK's settings: the voice server's address and the recording limits.
package com.netease.unisdk.ngvoice;

public class NgVoiceSettings {
    public String url = "";
    public String useragent = "";
    public String uid = "";
    public int maxDuration = 60000;
    public String host = "";
    public String tousers = "";
    public String keep_type = "";
}
