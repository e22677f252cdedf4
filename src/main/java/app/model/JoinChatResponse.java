/*
 * Gson target for a reply that carries only a "message" status (code, messageInfo, serverTime) and
 * no result payload. Callers must read success or failure from that status alone.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class JoinChatResponse {
  @SerializedName("message")
  public MessageOnlyStatus message;

  public MessageOnlyStatus getMessage() {
    return this.message;
  }

  public void setMessage(MessageOnlyStatus message) {
    this.message = message;
  }

  /**
   * Uses the same three keys as the other status classes but is a distinct type, so it cannot be
   * passed where another response's status is expected.
   */
  public static class MessageOnlyStatus {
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
