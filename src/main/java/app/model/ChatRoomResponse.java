/*
 * Gson target for a chat-room reply, shaped as an envelope. Its "result" object is read into
 * ChatRoomInfo and its "message" object into ChatRoomStatus. Both are public fields with matching
 * getters and setters, so callers can use either. Nothing here checks the status before the result
 * is read.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ChatRoomResponse {
  /**
   * Stays null when the reply has no "result" key, so callers must null-check before reading chat
   * details.
   */
  @SerializedName("result")
  public ChatRoomInfo result;

  @SerializedName("message")
  public ChatRoomStatus message;

  public void setResult(ChatRoomInfo result) {
    this.result = result;
  }

  public ChatRoomInfo getResult() {
    return this.result;
  }

  public ChatRoomStatus getMessage() {
    return this.message;
  }

  public void setMessage(ChatRoomStatus message) {
    this.message = message;
  }

  /**
   * Has the same three keys as the other status blocks; code and serverTime read as 0 when they
   * are absent.
   */
  public static class ChatRoomStatus {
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

  public static class ChatRoomInfo {
    /**
     * Held as an int, so a JSON true or false here makes Gson throw and the whole reply fails to
     * parse.
     */
    @SerializedName("isExchange")
    public int isExchange;

    @SerializedName("chatId")
    public String chatId;

    /**
     * Kept as a string, not a number, so any arithmetic on it needs the caller to parse it first.
     */
    @SerializedName("maxDuration")
    public String maxDuration;

    @SerializedName("peerStatus")
    public String peerStatus;

    public void setIsExchange(int isExchange) {
      this.isExchange = isExchange;
    }

    public int getIsExchange() {
      return this.isExchange;
    }

    public String getMaxDuration() {
      return this.maxDuration;
    }

    public String getPeerStatus() {
      return this.peerStatus;
    }

    public String getChatId() {
      return this.chatId;
    }

    public void setMaxDuration(String maxDuration) {
      this.maxDuration = maxDuration;
    }

    public void setPeerStatus(String peerStatus) {
      this.peerStatus = peerStatus;
    }

    public void setChatId(String chatId) {
      this.chatId = chatId;
    }
  }
}
