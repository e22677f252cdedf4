/*
 * Profile of one user parsed from JSON: id, age and sex as ints, descriptive strings such as
 * country, language, company and state, avatar and video URLs, an introduction object and a list
 * of gifts. The nested IntroductionText holds only the "en" text, and each GiftInfo pairs a count
 * with a URL. Getters and setters pass fields through unchanged, with no copying or checks.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail {

    @SerializedName("userId")
    public int userId;
    @SerializedName("nickName")
    public String nickName;
    /**
     * sex and age are ints; missing keys leave 0, which cannot be told from a real 0.
     */
    @SerializedName("sex")
    public int sex;
    @SerializedName("age")
    public int age;
    @SerializedName("country")
    public String country;
    @SerializedName("language")
    public String language;
    @SerializedName("company")
    public String company;
    /**
     * matchPageAvatar and avatar are separate keys; neither falls back to the other.
     */
    @SerializedName("matchPageAvatar")
    public String matchPageAvatar;
    @SerializedName("state")
    public String state;
    @SerializedName("videoIntroduction")
    public String videoIntroduction;
    /**
     * Maps a JSON object, not a string; null when the key is absent, so check before getEnglish().
     */
    @SerializedName("introduction")
    public IntroductionText introduction;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("videoCoverImg")
    public String videoCoverImg;
    /**
     * Null, not an empty list, when the key is absent; callers should guard before iterating.
     */
    @SerializedName("gifts")
    public List<GiftInfo> gifts;

    public int getAge() {
        return age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return country;
    }

    public void setMatchPageAvatar(String matchPageAvatar) {
        this.matchPageAvatar = matchPageAvatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLanguage() {
        return language;
    }

    public String getMatchPageAvatar() {
        return matchPageAvatar;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public String getState() {
        return state;
    }

    public int getUserId() {
        return userId;
    }

    public String getVideoCoverImg() {
        return videoCoverImg;
    }

    public String getVideoIntroduction() {
        return videoIntroduction;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<GiftInfo> getGifts() {
        return gifts;
    }

    public IntroductionText getIntroduction() {
        return introduction;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVideoCoverImg(String videoCoverImg) {
        this.videoCoverImg = videoCoverImg;
    }

    public void setVideoIntroduction(String videoIntroduction) {
        this.videoIntroduction = videoIntroduction;
    }

    public void setIntroduction(IntroductionText introduction) {
        this.introduction = introduction;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Keeps the caller's list reference without copying, so later edits to that list show here.
     */
    public void setGifts(List<GiftInfo> gifts) {
        this.gifts = gifts;
    }

    /**
     * giftCount is an int that defaults to 0; giftUrl is null when missing.
     */
    public static class GiftInfo {
        @SerializedName("giftCount")
        public int giftCount;
        @SerializedName("giftUrl")
        public String giftUrl;

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }
    }

    public static class IntroductionText {
        /**
         * Only the "en" key is read into english; texts under other keys in the introduction
         * object are dropped by Gson.
         */
        @SerializedName("en")
        public String english;

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }
    }
}
