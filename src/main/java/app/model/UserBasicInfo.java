/*
 * Gson model of a user's basic profile: each field is filled from the JSON key named in its
 * @SerializedName, and a key missing from the reply leaves its field null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * userId is a String here but an int in UserInfoResponse.UserInfo, so moving values between them
 * needs conversion.
 */
public class UserBasicInfo {

  /**
   * Gson reads a JSON number here as its decimal text, so a numeric userId still arrives as a
   * String.
   */
  @SerializedName("userId")
  public String userId;

  @SerializedName("avatar")
  public String avatar;

  @SerializedName("country")
  public String country;

  @SerializedName("nickName")
  public String nickName;

  public String getAvatar() {
    return avatar;
  }

  public String getCountry() {
    return country;
  }

  public String getNickName() {
    return nickName;
  }

  public String getUserId() {
    return userId;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
