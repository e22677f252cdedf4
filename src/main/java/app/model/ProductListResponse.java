/*
 * Gson target for a reply listing products. "result" becomes a List of RechargeProduct, and
 * "message" becomes the status. Each product is built with its field initializers before JSON
 * values overwrite them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListResponse {

  /**
   * Null when the reply omits "result".
   */
  @SerializedName("result")
  public List<RechargeProduct> result;

  @SerializedName("message")
  public ProductListStatus message;

  public ProductListStatus getMessage() {
    return this.message;
  }

  public List<RechargeProduct> getResult() {
    return this.result;
  }

  public void setMessage(ProductListStatus message) {
    this.message = message;
  }

  public void setResult(List<RechargeProduct> result) {
    this.result = result;
  }

  /**
   * code and serverTime read as 0 when absent.
   */
  public static class ProductListStatus {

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
