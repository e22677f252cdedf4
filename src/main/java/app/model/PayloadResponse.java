/*
 * Gson maps the JSON "message" key onto payload through @SerializedName, so renaming the Java
 * field keeps parsing working while changing the annotation value breaks it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the "message" status block in a field named payload. Its MessageBean is its own type, not
 * shared with other responses.
 */
public class PayloadResponse {

    @SerializedName("message")
    public MessageBean payload;

    /**
     * Returns the status block, or null if the reply had no "message" key.
     */
    public MessageBean getPayload() {
        return payload;
    }

    public void setPayload(MessageBean payload) {
        this.payload = payload;
    }

    /**
     * code and serverTime stay 0 and messageInfo stays null when their keys are absent.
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
