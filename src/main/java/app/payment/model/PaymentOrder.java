/*
 * Holds one payment order as Gson maps it to and from JSON, each field under the key in its
 * @SerializedName annotation. Amounts and currencies stay strings, so nothing in this class parses
 * or rounds them.
 */
package app.payment.model;

import com.google.gson.annotations.SerializedName;

public class PaymentOrder {

    /**
     * 商户交易号
     */
    @SerializedName("merTransNo")
    public String merchantTransNo;

    /**
     * 交易号
     */
    @SerializedName("tradeNo")
    public String tradeNo;

    /**
     * 支付金额
     */
    @SerializedName("amount")
    public String amount;

    /**
     * 支付币种
     */
    @SerializedName("currency")
    public String currency;

    /**
     * 实际扣款金额
     */
    @SerializedName("payAmount")
    public String payAmount;

    /**
     * 实际扣款币种
     */
    @SerializedName("payCurrency")
    public String payCurrency;

    /**
     * Gson leaves this at 0 when the JSON has no status key.
     */
    @SerializedName("status")
    public int status;
    /**
     * This is a String while status is an int, so a comparison must convert one side first, e.g.
     * String.valueOf(status).
     */
    public static final String PAY_SUCCESS_CODE = "1";

}
