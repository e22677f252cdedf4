/*
 * Gson target for a payment order's state, with the six status strings as constants. Every field
 * is a public string with no accessors.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PayOrderStatus {
  /**
   * The constants are lower-case literals. Matching them against tradeStatus is left to callers,
   * and equals is case-sensitive.
   */
  public static final String STATUS_PENDING = "pending";
  public static final String STATUS_PROCESSING = "processing";
  public static final String STATUS_SUCCESS = "success";
  public static final String STATUS_FAILURE = "failure";
  public static final String STATUS_TIMEOUT = "timeout";
  public static final String STATUS_CANCEL = "cancel";
  @SerializedName("tradeNo")
  public String tradeNo;

  @SerializedName("merTransNo")
  public String merTransNo;

  @SerializedName("tradeStatus")
  public String tradeStatus;

  @SerializedName("resultCode")
  public String resultCode;

  @SerializedName("processCurrency")
  public String processCurrency;


  @SerializedName("processAmount")
  public String processAmount;


  @SerializedName("currency")
  public String currency;

  @SerializedName("amount")
  public String amount;

  @SerializedName("createTime")
  public String createTime;

  @SerializedName("updateTime")
  public String updateTime;


  /**
   * Kept as received; nothing in this class checks it.
   */
  @SerializedName("sign")
  public String sign;
}
