/*
 * Maps a user's profile to and from JSON with Gson, each field under the key in its annotation,
 * and gives a getter and a setter for every field. userId is a boxed Long, so it stays null when
 * the JSON lacks it, while age and sex are ints that fall back to 0.
 */
package app.videochat.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("userId")
    public Long userId;

    @SerializedName("chatId")
    public String chatId;

    /**
     * A missing key and a real age of zero both end up as 0 here, so the two cases cannot be told
     * apart.
     */
    @SerializedName("age")
    public int age;

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("sex")
    public int sex;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("country")
    public String country;

    @SerializedName("videoUrl")
    public String videoUrl;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Returns the boxed value, so assigning it to a long throws NullPointerException when it is
     * null.
     */
    public Long getUserId() {
        return userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getChatId() {
        return chatId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
