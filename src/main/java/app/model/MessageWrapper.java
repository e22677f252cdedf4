/*
 * Holds only the "message" status block of a reply; keys other than "message" in the JSON are
 * ignored when Gson parses into this type.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MessageWrapper {

    @SerializedName("message")
    public MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Its own copy of the code, messageInfo and serverTime triple; it shares no type with the
     * matching blocks in other classes, and absent keys leave 0 or null.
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
