/*
 * Gson target whose "result" is a flat JSON object read into a HashMap of string keys to string
 * values, beside the usual status block in "message".
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MapResponse {

  /**
   * Gson's string adapter turns number and boolean values into their text form, but a nested
   * object or array value makes the parse fail; a missing key leaves null.
   */
  @SerializedName("result")
  public HashMap<String, String> result;

  @SerializedName("message")
  public MapStatus message;

  public void setResult(HashMap<String, String> result) {
    this.result = result;
  }

  public HashMap<String, String> getResult() {
    return this.result;
  }

  public MapStatus getMessage() {
    return this.message;
  }

  public void setMessage(MapStatus message) {
    this.message = message;
  }

  /**
   * code and serverTime read as 0 when their keys are missing.
   */
  public static class MapStatus {
    @SerializedName("code")
    public int code;

    @SerializedName("messageInfo")
    public String messageInfo;

    @SerializedName("serverTime")
    public long serverTime;

    public int getCode() {
      return this.code;
    }

    public String getMessageInfo() {
      return this.messageInfo;
    }

    public long getServerTime() {
      return this.serverTime;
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
