/*
 * Search reply built on the raw BaseResponse: the JSON "result" array maps to the users field as a
 * list of SearchUser, and getResult is overridden to return that list. Each SearchUser carries a
 * long userId, an int age, a double otime and string fields such as nickName, avatar,
 * matchPageAvatar, status and babyType.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserSearchResponse extends BaseResponse {

    @SerializedName("result")
    public List<SearchUser> users;

    public void setUsers(List<SearchUser> users) {
        this.users = users;
    }

    /**
     * Returns users, not the inherited result field, so setResult on the base class leaves this
     * return value unchanged; use setUsers instead.
     */
    @Override
    public List<SearchUser> getResult() {
        return users;
    }

    public static class SearchUser {
        /**
         * userId is a long here, unlike the int ids in the other user types, so values moved
         * between them may need narrowing.
         */
        @SerializedName("userId")
        public long userId;
        @SerializedName("nickName")
        public String nickName;
        @SerializedName("age")
        public int age;
        @SerializedName("country")
        public String country;
        @SerializedName("matchPageAvatar")
        public String matchPageAvatar;
        @SerializedName("status")
        public String status;
        @SerializedName("avatar")
        public String avatar;
        /**
         * babyType is a plain string passed through unchanged.
         */
        @SerializedName("babyType")
        public String babyType;
        /**
         * otime is a double read as sent; no unit or conversion is applied here.
         */
        @SerializedName("otime")
        public double otime;

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public double getOtime() {
            return otime;
        }

        public String getStatus() {
            return status;
        }

        public long getUserId() {
            return userId;
        }

        public int getAge() {
            return age;
        }

        public void setBabyType(String babyType) {
            this.babyType = babyType;
        }

        public String getBabyType() {
            return babyType;
        }

        public void setMatchPageAvatar(String matchPageAvatar) {
            this.matchPageAvatar = matchPageAvatar;
        }

        public String getMatchPageAvatar() {
            return matchPageAvatar;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setOtime(double otime) {
            this.otime = otime;
        }
    }

}
