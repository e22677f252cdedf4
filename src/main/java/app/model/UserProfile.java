/*
 * Serializable user summary whose values, userId and age included, are all Strings.
 */
package app.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @SerializedName("userId")
    public String userId;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("age")
    public String age;
    @SerializedName("country")
    public String country;

    public String avatarStr;

    /**
     * Lazily caches the text before the first comma of avatar: "a.jpg,b.jpg" gives "a.jpg"; null,
     * "" or ",,," give "". Once avatarStr is set, later changes to avatar are not seen.
     */
    public String getAvatar() {
        if (avatarStr == null) {
            if (!TextUtils.isEmpty(avatar)) {
                String[] split = avatar.split(",");
                if (split.length != 0)
                    avatarStr = split[0];
                else
                    avatarStr = "";
            } else {
                avatarStr = "";
            }
        }
        return avatarStr;
    }
}
