/*
 * Gson target whose "result" is a single string, beside the usual "message" status of code,
 * messageInfo and serverTime.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class StringResponse {

  /**
   * Gson's string adapter turns a JSON number or boolean here into its text. An object or array
   * makes the parse fail, and a missing key leaves null.
   */
  @SerializedName("result")
  public String result;

  @SerializedName("message")
  public StringStatus message;

  public void setResult(String result) {
    this.result = result;
  }

  public String getResult() {
    return this.result;
  }

  public StringStatus getMessage() {
    return this.message;
  }

  public void setMessage(StringStatus message) {
    this.message = message;
  }

  /**
   * Repeats the shared status shape; code and serverTime read as 0 when missing.
   */
  public static class StringStatus {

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
}
