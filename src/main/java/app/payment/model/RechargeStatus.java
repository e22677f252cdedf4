/*
 * Wraps one boolean that Gson reads and writes under the JSON key isRecharged; the constructor
 * sets it and the accessors read or replace it.
 */
package app.payment.model;

import com.google.gson.annotations.SerializedName;

public class RechargeStatus {
    public RechargeStatus(boolean recharged) {
        this.recharged = recharged;
    }

    @SerializedName("isRecharged")
    public boolean recharged;

    public boolean isRecharged() {
        return recharged;
    }

    public void setRecharged(boolean recharged) {
        this.recharged = recharged;
    }
}
