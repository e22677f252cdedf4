/*
 * Status-only reply with a single "message" key whose MessageBean carries code, messageInfo and
 * serverTime; any "result" key in the JSON is ignored because no field maps it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MessageEnvelope {

    @SerializedName("message")
    public MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Declared separately from the other status blocks, so values must be copied field by field to
     * move between them; missing keys leave 0 or null.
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
