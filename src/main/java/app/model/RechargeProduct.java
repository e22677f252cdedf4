/*
 * Holds one product whose type is VIP_SUB, VIP or COIN, with server price fields plus gpPrice and
 * gpOriginalPrice. getPrice and getOriginalPrice use the gp strings when they are set and
 * otherwise build text from server fields. getPriceAmount converts priceAmount from millionths to
 * units.
 */
package app.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Currency;

public class RechargeProduct implements Serializable {
  public static final String PAY_TYPE_VIP_SUB = "VIP_SUB";
  public static final String PAY_TYPE_VIP = "VIP";
  public static final String PAY_TYPE_GOLD = "COIN";
  @SerializedName("icon")
  public String icon = "";

  @SerializedName("price")
  public String price = "";

  @SerializedName("title")
  public String title = "";

  @SerializedName("productId")
  public String productId;

  @SerializedName("period")
  public String period = "";

  @SerializedName("coin")
  public int coin;

  @SerializedName("showPrice")
  public String showPrice = "";

  /**
   * Has no SerializedName, so Gson maps it by its field name. It is empty by default, which makes
   * getPrice fall back.
   */
  public String gpPrice = "";

  @SerializedName("currency")
  public String priceCurrency = "INR";

  @SerializedName("inrOriginalPrice")
  public String inrOriginalPrice = "";
  @SerializedName("originalPrice")
  public String dollarOriginalPrice = "";
  public String gpOriginalPrice = "";

  /**
   * An empty code returns with no change. An unknown code makes Currency.getInstance throw
   * IllegalArgumentException, which leaves this method. The symbol depends on the default locale.
   * Example: 4990000 with symbol "$" gives 4.99 doubled, so "$9.98". The "##.##" pattern drops
   * trailing zeros, so 5000000 gives "$10".
   */
  public void setOriginalPrice(String currencyCode, long microValue) {
    if (TextUtils.isEmpty(currencyCode)) {
      return;
    }
    Currency currency = Currency.getInstance(currencyCode);
    if (currency != null) {
      String currencySymbol = currency.getSymbol();
      if (!TextUtils.isEmpty(currencySymbol)) {
        // microValue is in millionths; the original price shown is twice the amount
        this.gpOriginalPrice = currencySymbol + new DecimalFormat("##.##").format(microValue * 2.0 / 1000000.d);
      }
    }
  }


  @SerializedName("type")
  public String type;

  @SerializedName("hot")
  public int hot;

  @SerializedName("sort")
  public int sort;

  @SerializedName("coinFreeDay")
  public int coinFreeDay;

  @SerializedName("vipDay")
  public int vipDay;
  @SerializedName("give")
  public int give;
  @SerializedName("discount")
  public int discount;

  public int getCoinFreeDay() {
    return coinFreeDay;
  }

  /**
   * Example: gpOriginalPrice "" with priceCurrency "INR" and price "499" returns "INR 499".
   */
  public String getOriginalPrice() {

    if (TextUtils.isEmpty(gpOriginalPrice)) {
      return priceCurrency + " " + price;
    }
    return gpOriginalPrice;

  }

  /**
   * The fallback joins priceCurrency and dollarOriginalPrice with no space, e.g. "INR" and "5.99"
   * give "INR5.99".
   */
  public String getPrice() {
    if (TextUtils.isEmpty(gpPrice)) {
      return priceCurrency + dollarOriginalPrice;
    }
    return gpPrice;
  }

  /**
   * Held in millionths and 0 by default; it is not annotated, so Gson fills it only from a
   * "priceAmount" key.
   */
  public long priceAmount;

  /**
   * Below 1 it returns the coin count instead, e.g. 0 with coin 100 gives 100.0, while 4990000
   * gives 4.99.
   */
  public double getPriceAmount() {
    if (priceAmount < 1) {
      return coin;
    }
    return priceAmount * 1.0 / 1000000;
  }

  public String getSubsPriceDesc() {
    return showPrice;
  }

  /**
   * Only the VIP_SUB type counts; VIP, COIN and a null type all give false.
   */
  public boolean isSubsVip() {
    return PAY_TYPE_VIP_SUB.equals(type);
  }
}
