/*
 * Gson target for pay configuration. "message" carries the status, and "result" carries a
 * PayConfigResult with an int interval and a data object. The data object holds two switch groups
 * read from the keys "id11111" and "id2222". The first group holds google_pay_switch,
 * payer_max_switch and vercode_hide_paytm; the second holds VIP and wallet flags. Callers walk
 * from result to data to a switch group, and any step can be null when its key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PayConfigResponse {

  @SerializedName("result")
  public PayConfigResult result;

  @SerializedName("message")
  public PayConfigStatus message;

  public void setResult(PayConfigResult result) {
    this.result = result;
  }

  public PayConfigResult getResult() {
    return this.result;
  }

  public PayConfigStatus getMessage() {
    return this.message;
  }

  public void setMessage(PayConfigStatus message) {
    this.message = message;
  }

  public static class PayConfigStatus {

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

  public static class PayConfigResult {

    /**
     * Null when "data" is absent; check it before calling getPaySwitches or getVipSwitches.
     */
    @SerializedName("data")
    public PayConfigData data;

    /**
     * Read as 0 when missing; the class sets no other default.
     */
    @SerializedName("interval")
    public int interval;

    public PayConfigData getData() {
      return data;
    }

    public int getInterval() {
      return interval;
    }

    public void setData(PayConfigData data) {
      this.data = data;
    }

    public void setInterval(int interval) {
      this.interval = interval;
    }

    /**
     * Java field names differ from the JSON keys. Renaming a field leaves parsing unchanged, while
     * editing a SerializedName string changes which key is read.
     */
    public static class PayConfigData {

      @SerializedName("id11111")
      public PaySwitches paySwitches;

      @SerializedName("id2222")
      public VipSwitches vipSwitches;

      public PaySwitches getPaySwitches() {
        return paySwitches;
      }

      public VipSwitches getVipSwitches() {
        return vipSwitches;
      }

      public void setPaySwitches(PaySwitches paySwitches) {
        this.paySwitches = paySwitches;
      }

      public void setVipSwitches(VipSwitches vipSwitches) {
        this.vipSwitches = vipSwitches;
      }

      /**
       * Each of the three flags reads as false when its key is missing.
       */
      public static class VipSwitches {

        @SerializedName("vip_item_switch")
        public boolean vipItemSwitch;

        @SerializedName("vip_show_total_price")
        public boolean vipShowTotalPrice;

        @SerializedName("wallet_item_switch")
        public boolean walletItemSwitch;

        public boolean getVipItemSwitch() {
          return vipItemSwitch;
        }

        public boolean getVipShowTotalPrice() {
          return vipShowTotalPrice;
        }

        public boolean getWalletItemSwitch() {
          return walletItemSwitch;
        }

        public void setVipItemSwitch(boolean vipItemSwitch) {
          this.vipItemSwitch = vipItemSwitch;
        }

        public void setVipShowTotalPrice(boolean vipShowTotalPrice) {
          this.vipShowTotalPrice = vipShowTotalPrice;
        }

        public void setWalletItemSwitch(boolean walletItemSwitch) {
          this.walletItemSwitch = walletItemSwitch;
        }
      }

      /**
       * Mixes types: vercode_hide_paytm is an int while the other two are booleans. A boolean sent
       * for the int, or a number sent for a boolean, makes Gson throw.
       */
      public static class PaySwitches {

        @SerializedName("vercode_hide_paytm")
        public int vercodeHidePaytm;

        @SerializedName("payer_max_switch")
        public boolean payerMaxSwitch;

        @SerializedName("google_pay_switch")
        public boolean googlePaySwitch;

        /**
         * Returns the raw int; how it is compared is left to callers.
         */
        public int getVercodeHidePaytm() {
          return vercodeHidePaytm;
        }

        public void setPayerMaxSwitch(boolean payerMaxSwitch) {
          this.payerMaxSwitch = payerMaxSwitch;
        }

        public boolean getPayerMaxSwitch() {
          return payerMaxSwitch;
        }

        public void setVercodeHidePaytm(int vercodeHidePaytm) {
          this.vercodeHidePaytm = vercodeHidePaytm;
        }

        public boolean getGooglePaySwitch() {
          return googlePaySwitch;
        }

        public void setGooglePaySwitch(boolean googlePaySwitch) {
          this.googlePaySwitch = googlePaySwitch;
        }
      }
    }
  }
}
