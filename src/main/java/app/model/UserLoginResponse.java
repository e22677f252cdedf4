/*
 * Login reply parsed with Gson into a "message" status block and a UserInfo under "result" holding
 * country, avatar, lang, nickName, password, rongCloudTk, status, authKey, an int userId and a vip
 * flag. Each field maps one key through @SerializedName, and keys missing from the reply leave
 * null, 0 or false. Methods only move values in and out of fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UserLoginResponse {

    @SerializedName("message")
    public MessageBean message;
    /**
     * Null when the reply lacks "result"; check it before reading user fields.
     */
    @SerializedName("result")
    public UserInfo result;

    public void setResult(UserInfo result) {
        this.result = result;
    }

    public UserInfo getResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Own copy of the status block, not assignable to LoginResponse.MessageBean despite the same
     * keys.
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
    /**
     * Same fields as LoginResponse.UserInfo minus userType. The two are distinct types and do not
     * convert into each other.
     */
    public static class UserInfo {

        @SerializedName("country")
        public String country;
        @SerializedName("avatar")
        public String avatar;
        /**
         * int id; a missing key gives 0, indistinguishable from an id of 0.
         */
        @SerializedName("userId")
        public int userId;
        @SerializedName("lang")
        public String lang;
        /**
         * Password text is kept exactly as received; this class neither hashes nor hides it.
         */
        @SerializedName("password")
        public String password;
        @SerializedName("nickName")
        public String nickName;
        /**
         * Primitive boolean, so an absent key reads false.
         */
        @SerializedName("vip")
        public boolean vip;
        /**
         * rongCloudTk is an opaque string passed through as sent.
         */
        @SerializedName("rongCloudTk")
        public String rongCloudTk;
        @SerializedName("status")
        public String status;
        /**
         * authKey is stored and returned unchanged; nothing here checks it.
         */
        @SerializedName("authKey")
        public String authKey;

        /**
         * Setters overwrite one field each with no validation, so null is accepted.
         */
        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCountry() {
            return country;
        }

        public String getLang() {
            return lang;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPassword() {
            return password;
        }

        public String getRongCloudTk() {
            return rongCloudTk;
        }

        public String getStatus() {
            return status;
        }

        public int getUserId() {
            return userId;
        }

        public boolean getVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRongCloudTk(String rongCloudTk) {
            this.rongCloudTk = rongCloudTk;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * With no field for it, a "userType" key in the JSON is dropped when parsing into this
         * type.
         */
        public String getAuthKey() {
            return authKey;
        }

        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

    }
}
