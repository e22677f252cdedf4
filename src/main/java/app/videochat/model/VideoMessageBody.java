/*
 * Holds the sender details of a video message (babyId, nickName and avatar), which Gson maps to
 * JSON under those same key names.
 */
package app.videochat.model;

import com.google.gson.annotations.SerializedName;

public class VideoMessageBody {

    @SerializedName("babyId")
    public String babyId;

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("avatar")
    public String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getBabyId() {
        return babyId;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes, so a null field prints as the text null inside them,
        // e.g. babyId='null'.
        return "VideoMessageBody{" +
                "babyId='" + babyId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
