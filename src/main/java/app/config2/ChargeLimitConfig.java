/*
 * Holds remotely configured charge-limit settings, keeping the field initializers as defaults, and
 * converts the minute and hour values to milliseconds.
 */
package app.config2;

import com.google.gson.annotations.SerializedName;

import app.cloudconfig.CloudConfig;

public class ChargeLimitConfig {
    @SerializedName("enable")
    public boolean enabled = false;

    @SerializedName("time_limit")
    public long timeLimitMinutes = 120L; // minute

    @SerializedName("charge_index")
    public int chargeIndex = 2;

    @SerializedName("wallet_index")
    public int walletIndex = 2;

    @SerializedName("app_start_show_limit")
    public int appStartShowLimit = 3;

    @SerializedName("app_start_show_interval")
    public float appStartShowInterval= 3; // hour

    public static ChargeLimitConfig load() {
        return CloudConfig.getPipe("100005", ChargeLimitConfig.class);
    }

    public long getTimeLimitMillis() {
        // Long arithmetic: the default 120 minutes gives 120 * 60 * 1000 = 7,200,000 ms.
        return timeLimitMinutes * 60 * 1000;
    }

    public float getShowIntervalMillis() {
        // Computed in float, so the default 3 hours gives 10,800,000.0.
        return appStartShowInterval * 60 * 60 * 1000;
    }

    public int getChargeIndex() {
        // Only negative values fall back to 1; zero and positive values, such as the default 2,
        // pass through unchanged.
        return chargeIndex < 0 ? 1 : chargeIndex;
    }

    public int getWalletIndex() {
        return walletIndex < 0 ? 1 : walletIndex;
    }
}
