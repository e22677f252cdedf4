/*
 * Gson target for a reply listing pay items. "result" becomes a list of PayItem and "message" an
 * ItemListStatus with a code, text and server time. Callers get the list through getResult and
 * read each PayItem through its getters. The list is built by Gson, so its order is the order of
 * the JSON array.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemListResponse {

  /**
   * Null, not empty, when the reply omits "result".
   */
  @SerializedName("result")
  public List<PayItem> result;

  @SerializedName("message")
  public ItemListStatus message;

  public ItemListStatus getMessage() {
    return this.message;
  }

  public List<PayItem> getResult() {
    return this.result;
  }

  public void setMessage(ItemListStatus message) {
    this.message = message;
  }

  public void setResult(List<PayItem> result) {
    this.result = result;
  }

  public static class ItemListStatus {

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
   * price is an int here, unlike the string prices in RechargeProduct, so a fractional price in
   * the JSON makes Gson throw.
   */
  public static class PayItem {

    @SerializedName("name")
    public String name;

    /**
     * The item's own code, separate from the status code in ItemListStatus.
     */
    @SerializedName("code")
    public int code;

    @SerializedName("price")
    public int price;

    @SerializedName("icon")
    public String icon;


    public int getCode() {
      return code;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }

    public int getPrice() {
      return price;
    }

    public void setCode(int code) {
      this.code = code;
    }

    public void setPrice(int price) {
      this.price = price;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public String getIcon() {
      return icon;
    }
  }
}
