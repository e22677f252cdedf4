/*
 * Order record parsed from JSON; every field is a String.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PaymentOrder {

    /**
     * Starts as "", so a missing key leaves "" rather than null; amount, merTransNo and tradeNo
     * stay null.
     */
    @SerializedName("state")
    public String state = "";
    @SerializedName("amount")
    public String amount;
    @SerializedName("currency")
    public String currency = "";
    @SerializedName("merTransNo")
    public String merTransNo;
    @SerializedName("paid")
    public String paid = "";
    @SerializedName("tradeNo")
    public String tradeNo;

    public static final String STATUS_COMPLETED = "completed";

}
