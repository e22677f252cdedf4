/*
 * Gson target carrying a purchase's productId and purchaseToken as public strings.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class GooglePurchaseInfo {
  @SerializedName("productId")
  public String productId;

  @SerializedName("purchaseToken")
  public String purchaseToken;
}
