/*
 * Reads a set of integer switches and one boolean from CloudConfig. When getPipe returns null it
 * returns a fresh instance, so every switch keeps its initializer value.
 */
package app.config2;

import com.google.gson.annotations.SerializedName;

import app.cloudconfig.CloudConfig;

public class VerifyCodeConfig {
    /**
     * These switches are ints rather than booleans, so the JSON carries numbers; each defaults to
     * 0.
     */
    @SerializedName("vercode_hide_paytm")
    public int hidePaytm = 0;
    @SerializedName("vercode_show_gp")
    public int showGpVerify = 0;
    @SerializedName("vercode_hide_middlepay")
    public int hideMiddlePay = 0;
    @SerializedName("vercode_hide_codapay")
    public int hideCodaPay = 0;
    @SerializedName("vercode_hide_payssion")
    public int hidePayssion  = 0;
    @SerializedName("show_calling_video")
    public boolean showCallingVideo = true;

    public static VerifyCodeConfig load() {
        VerifyCodeConfig config = CloudConfig.getPipe("100001", VerifyCodeConfig.class);
        if (config == null) {
            return new VerifyCodeConfig();
        } else {
            return config;
        }
    }
}
