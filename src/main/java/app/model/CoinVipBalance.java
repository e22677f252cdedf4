/*
 * Gson target pairing an int "coin" count with a long "vip" value; both read as 0 when their key
 * is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class CoinVipBalance {
  @SerializedName("coin")
  public int coin;

  @SerializedName("vip")
  public long vip;

  public int getCoin() {
    return coin;
  }

  public long getVip() {
    return vip;
  }

  public void setCoin(int coin) {
    this.coin = coin;
  }

  public void setVip(long vip) {
    this.vip = vip;
  }
}
