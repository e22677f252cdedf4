/*
 * Gson target for replies that hold only a "message" status: an int code, a messageInfo string and
 * a long serverTime, each reached by public field or matching accessor.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {

  @SerializedName("message")
  public MessageStatus message;

  public MessageStatus getMessage() {
    return this.message;
  }

  public void setMessage(MessageStatus message) {
    this.message = message;
  }

  /**
   * serverTime is a long, so large time values fit without overflow; a missing key leaves it 0.
   */
  public static class MessageStatus {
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
