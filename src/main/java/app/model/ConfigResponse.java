/*
 * Reply carrying a duration setting: "message" holds the status block and "result" holds a
 * DurationConfig whose only value is maxDuration. getResult() is null when the "result" key is
 * absent, so it must be checked before reading maxDuration.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("message")
    public MessageBean message;
    @SerializedName("result")
    public DurationConfig result;

    public void setResult(DurationConfig result) {
        this.result = result;
    }

    public DurationConfig getResult() {
        return result;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Absent keys leave code and serverTime at 0.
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

    public static class DurationConfig {
        /**
         * Kept as a String exactly as sent; any unit or number conversion is up to the caller,
         * which must handle null and non-numeric text.
         */
        @SerializedName("maxDuration")
        public String maxDuration;

        public String getMaxDuration() {
            return maxDuration;
        }

        public void setMaxDuration(String maxDuration) {
            this.maxDuration = maxDuration;
        }
    }
}
