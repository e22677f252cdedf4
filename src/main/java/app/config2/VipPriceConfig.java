/*
 * Loads one boolean switch from CloudConfig. It is true by default, both from the field and from
 * the fresh instance returned when getPipe gives null.
 */
package app.config2;

import com.google.gson.annotations.SerializedName;

import app.cloudconfig.CloudConfig;

public class VipPriceConfig {
    @SerializedName("vip_show_total_price")
    public boolean showVipTotalPrice = true;

    public static VipPriceConfig load() {
        VipPriceConfig config = CloudConfig.getPipe("100002", VipPriceConfig.class);
        if (config == null) {
            return new VipPriceConfig();
        } else {
            return config;
        }
    }
}
