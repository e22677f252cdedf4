/*
 * Gson target pairing an int balance with a long vipExpires value.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class WalletInfo {
  @SerializedName("balance")
  public int balance;

  @SerializedName("vipExpires")
  public long vipExpires;
}
