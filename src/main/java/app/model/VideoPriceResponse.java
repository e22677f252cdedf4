/*
 * Gson target for video chat pricing. "result" becomes a VideoChatPrice with two int values, and
 * "message" holds the usual status. Those two values come from upper-case JSON keys, unlike the
 * camel-case keys used in the other fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VideoPriceResponse {
  @SerializedName("result")
  public VideoChatPrice result;

  @SerializedName("message")
  public VideoPriceStatus message;

  public void setResult(VideoChatPrice result) {
    this.result = result;
  }

  public VideoChatPrice getResult() {
    return this.result;
  }

  public VideoPriceStatus getMessage() {
    return this.message;
  }

  public void setMessage(VideoPriceStatus message) {
    this.message = message;
  }

  public static class VideoPriceStatus {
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

  /**
   * The SerializedName strings must match the upper-case keys exactly. A missing key leaves the
   * value 0, which callers cannot tell apart from a real 0.
   */
  public static class VideoChatPrice {
    @SerializedName("VIDEO_CHAT_PRICE")
    public int videoChatPrice;

    @SerializedName("FREE_VIEWS")
    public int freeViews;

    public int getFreeViews() {
      return this.freeViews;
    }

    /**
     * Whole numbers only; a fractional price in the JSON makes Gson throw rather than round.
     */
    public int getVideoChatPrice() {
      return this.videoChatPrice;
    }

    public void setFreeViews(int freeViews) {
      this.freeViews = freeViews;
    }

    public void setVideoChatPrice(int videoChatPrice) {
      this.videoChatPrice = videoChatPrice;
    }
  }
}
