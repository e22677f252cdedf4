/*
 * Loads login client identifiers from CloudConfig. When getPipe returns null it returns a new
 * instance with empty strings, so callers never receive null.
 */
package app.config2;

import com.google.gson.annotations.SerializedName;

import app.cloudconfig.CloudConfig;

public class LoginKeysConfig {

    @SerializedName("gp_server_client_id")
    public String gpServerClientId = "";

    @SerializedName("fb_app_id")
    public String fbAppId = "";

    public static LoginKeysConfig load() {
        LoginKeysConfig config = CloudConfig.getPipe("100004", LoginKeysConfig.class);
        if (config == null) {
            return new LoginKeysConfig();
        } else {
            return config;
        }
    }
}
