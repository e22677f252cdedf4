/*
 * Gson-mapped entry for a free video, pairing a chat id and user details with a video URL and an
 * interval. Every field is a string, age and interval included, so numeric use needs parsing. An
 * absent JSON key leaves its field null.
 */
package app.tornenix;

import com.google.gson.annotations.SerializedName;

public class FreeVideoInfo {
    @SerializedName("chatId")
    public String chatId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("sex")
    public String sex;

    @SerializedName("age")
    public String age;

    @SerializedName("videoUrl")
    public String videoUrl;

    @SerializedName("country")
    public String country;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("interval")
    public String interval;


    /**
     * Single-quotes each field value, so an absent field prints as the literal null.
     */
    @Override
    public String toString() {
        return "FreeVideoInfo{" +
                "chatId='" + chatId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", country='" + country + '\'' +
                ", avatar='" + avatar + '\'' +
                ", interval='" + interval + '\'' +
                '}';
    }
}
