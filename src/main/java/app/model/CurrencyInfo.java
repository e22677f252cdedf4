/*
 * Holds a payment kind and icon rebuilt from JSON saved in preferences under "k_currency_info".
 * The isPay methods each compare payKind against one fixed string.
 */
package app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.util.PrefsUtil;

public class CurrencyInfo {
  @SerializedName("payKind")
  public String payKind;

  @SerializedName("icon")
  public String icon;

  /**
   * The constant comes first in the equals call, so a null payKind gives false instead of
   * throwing.
   */
  public boolean isPayPayssion() {

    return "PAY_PAYSSION".equals(payKind);
  }

  public boolean isPayCoda() {

    return "PAY_CODA".equals(payKind);
  }
  public boolean isPayMiddleEast() {

    return "PAY_MIDDLE_EAST".equals(payKind);
  }

  /**
   * Never returns null: empty prefs, a parse exception or a null parse result each yield a new
   * instance whose isPay checks all return false.
   */
  public static CurrencyInfo load() {
    String json = PrefsUtil.getString("k_currency_info", "");
    if (TextUtils.isEmpty(json)) {
      return new CurrencyInfo();
    }
    CurrencyInfo currencyInfo = null;
    try {
      currencyInfo = new Gson().fromJson(json, CurrencyInfo.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return currencyInfo == null ? new CurrencyInfo() : currencyInfo;
  }
}
