/*
 * Wallet reply: "message" fills the status block and "result" fills a WalletInfo with an int
 * balance and a long vipExpires.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class WalletResponse {

    @SerializedName("message")
    public MessageBean message;
    /**
     * Null when the reply lacks "result"; check before reading balance.
     */
    @SerializedName("result")
    public WalletInfo result;

    public void setResult(WalletInfo result) {
        this.result = result;
    }

    public WalletInfo getResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Its own status type; missing keys leave code and serverTime 0 and messageInfo null.
     */
    public static class MessageBean {
        @SerializedName("code")
        public int code;
        @SerializedName("messageInfo")
        public String messageInfo;
        @SerializedName("serverTime")
        public long serverTime;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessageInfo() {
            return messageInfo;
        }

        public void setMessageInfo(String messageInfo) {
            this.messageInfo = messageInfo;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }
    }
    public static class WalletInfo {

        /**
         * vipExpires is a long whose unit is not set here; a missing key gives 0.
         */
        @SerializedName("vipExpires")
        public long vipExpires;
        /**
         * balance is an int; absent means 0, which looks the same as a real balance of 0.
         */
        @SerializedName("balance")
        public int balance;

        /**
         * Getters and setters pass values through unchanged, with no range checks, so negative
         * numbers are accepted.
         */
        public int getBalance() {
            return balance;
        }

        public long getVipExpires() {
            return vipExpires;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setVipExpires(long vipExpires) {
            this.vipExpires = vipExpires;
        }
    }
}
