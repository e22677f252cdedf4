/*
 * Gson target for a created payment order. It holds two order identifiers, an amount and currency
 * kept as strings, and a url, each reached by public field or plain accessor.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PayOrderInfo {
  @SerializedName("merTransNo")
  public String merTransNo;

  @SerializedName("tradeNo")
  public String tradeNo;

  /**
   * Kept as a string, so it holds the server's exact text and any arithmetic needs the caller to
   * parse it.
   */
  @SerializedName("amount")
  public String amount;

  @SerializedName("currency")
  public String currency;

  @SerializedName("url")
  public String url;

  public String getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public String getMerTransNo() {
    return merTransNo;
  }

  public String getTradeNo() {
    return tradeNo;
  }

  public String getUrl() {
    return url;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setMerTransNo(String merTransNo) {
    this.merTransNo = merTransNo;
  }

  public void setTradeNo(String tradeNo) {
    this.tradeNo = tradeNo;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
