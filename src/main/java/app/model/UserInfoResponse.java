/*
 * Gson target for a user record reply: "result" becomes a UserInfo and "message" a status.
 * UserInfo holds an int userId and the strings avatar, country, lang, nickName, status, userType,
 * password, rongCloudTk, tk and authKey. Each is exposed by a public field plus a getter and
 * setter. Nothing here validates any field, and every string is null when its key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

  /**
   * Null when the reply omits "result", so callers of getResult must check for null.
   */
  @SerializedName("result")
  public UserInfo result;

  @SerializedName("message")
  public UserInfoStatus message;

  public UserInfo getResult() {
    return this.result;
  }

  public UserInfoStatus getMessage() {
    return this.message;
  }

  public void setMessage(UserInfoStatus message) {
    this.message = message;
  }

  public void setResult(UserInfo result) {
    this.result = result;
  }

  public static class UserInfoStatus {

    @SerializedName("code")
    public int code;

    @SerializedName("messageInfo")
    public String messageInfo;

    @SerializedName("serverTime")
    public long serverTime;

    public int getCode() {
      return code;
    }

    public String getMessageInfo() {
      return messageInfo;
    }

    public long getServerTime() {
      return serverTime;
    }

    public void setCode(int code) {
      this.code = code;
    }

    public void setMessageInfo(String messageInfo) {
      this.messageInfo = messageInfo;
    }

    public void setServerTime(long serverTime) {
      this.serverTime = serverTime;
    }

  }

  /**
   * userId is an int, so a non-numeric or out-of-range value makes Gson throw and the whole reply
   * fails to parse; a missing key leaves 0.
   */
  public static class UserInfo {

    @SerializedName("userId")
    public int userId;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("country")
    public String country;

    @SerializedName("lang")
    public String lang;

    @SerializedName("nickName")
    public String nickName;

    /**
     * Stored and returned exactly as received; this class does no hashing or masking.
     */
    @SerializedName("password")
    public String password;

    @SerializedName("rongCloudTk")
    public String rongCloudTk;

    @SerializedName("status")
    public String status;

    @SerializedName("tk")
    public String tk;

    /**
     * Sits among the field declarations. Member order has no effect on Gson, which maps each field
     * by its annotated key.
     */
    public void setUserId(int userId) {
      this.userId = userId;
    }

    @SerializedName("userType")
    public String userType;

    /**
     * Like the other strings, this is copied straight from its JSON key and returned unchanged by
     * getAuthKey.
     */
    @SerializedName("authKey")
    public String authKey;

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

    public String getTk() {
      return tk;
    }

    public int getUserId() {
      return userId;
    }

    public String getUserType() {
      return userType;
    }

    public String getAuthKey() {
      return this.authKey;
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

    public void setTk(String tk) {
      this.tk = tk;
    }

    public void setUserType(String userType) {
      this.userType = userType;
    }

    public void setAuthKey(String authKey) {
      this.authKey = authKey;
    }
  }
}
