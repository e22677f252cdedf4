/*
 * Gson fills message from the JSON "message" key and drops any other key, including "result",
 * since no field names it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status-only reply holding just the "message" block.
 */
public class MessageOnlyResponse {

    /**
     * Null when the reply has no "message" key, so read getMessage() with a null check before
     * getCode().
     */
    @SerializedName("message")
    public MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * serverTime is a long; code and serverTime default to 0 when their keys are absent.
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
}
