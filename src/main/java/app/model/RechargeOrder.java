/*
 * Order record with an int status and string amounts and ids.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class RechargeOrder {

    @SerializedName("amount")
    public String amount;
    @SerializedName("merTransNo")
    public String merTransNo;
    @SerializedName("payAmount")
    public String payAmount;
    @SerializedName("status")
    public int status;
    @SerializedName("tradeNo")
    public String tradeNo;

    /**
     * Equals the int default, so a missing "status" key reads as this value.
     */
    public static final int STATUS_PENDING = 0;

}
