/*
 * Reply whose "result" key carries a single boolean, read through getSuccess, next to the same
 * "message" status block of code, messageInfo and serverTime used by the other replies.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BooleanResponse {

    @SerializedName("message")
    public MessageBean message;
    /**
     * The Java name success maps to the JSON key "result"; the annotation, not the field name,
     * decides the match, and a missing key leaves false.
     */
    @SerializedName("result")
    public boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Own nested type, not interchangeable with the MessageBean of BaseResponse.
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
