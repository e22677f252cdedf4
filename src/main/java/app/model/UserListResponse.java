/*
 * Reply listing users: "message" fills the status block and "result" fills a list of NearbyUser
 * entries, each with an int userId, age and distance plus nickName, avatar and userStatus strings.
 * The list keeps the order Gson reads from the JSON array, and no code here sorts or filters it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {

    @SerializedName("message")
    public MessageBean message;
    /**
     * Null when "result" is absent; an empty JSON array gives an empty list instead.
     */
    @SerializedName("result")
    public List<NearbyUser> result;

    public MessageBean getMessage() {
        return message;
    }

    /**
     * Returns the stored list, not a copy, so edits by the caller change this response.
     */
    public List<NearbyUser> getResult() {
        return result;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public void setResult(List<NearbyUser> result) {
        this.result = result;
    }

    /**
     * Separate status type for this reply; absent keys leave code and serverTime 0.
     */
    public static class MessageBean {
        @SerializedName("code")
        public int code;
        @SerializedName("messageInfo")
        public String messageInfo;
        @SerializedName("serverTime")
        public long serverTime;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessageInfo() {
            return messageInfo;
        }

        public void setMessageInfo(String messageInfo) {
            this.messageInfo = messageInfo;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }
    }

    public static class NearbyUser {
        @SerializedName("age")
        public int age;
        @SerializedName("avatar")
        public String avatar;
        /**
         * distance is an int with no unit stated here; absent means 0.
         */
        @SerializedName("distance")
        public int distance;
        @SerializedName("nickName")
        public String nickName;
        @SerializedName("userId")
        public int userId;
        /**
         * userStatus is free text as sent; nothing here limits its values.
         */
        @SerializedName("userStatus")
        public String userStatus;

        /**
         * Accessors read or write one field each, with no checks.
         */
        public int getAge() {
            return age;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserStatus() {
            return userStatus;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getDistance() {
            return distance;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setUserStatus(String userStatus) {
            this.userStatus = userStatus;
        }
    }
}
