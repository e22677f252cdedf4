/*
 * Generic reply envelope parsed with Gson: the "message" key fills a status block of code,
 * messageInfo and serverTime, and the "result" key fills a payload of type T. Gson can only build
 * T when it is given the full parameterized type, such as through a TypeToken. The class itself
 * does no parsing or checks.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("message")
    public MessageBean message;
    @SerializedName("result")
    public T result;

    public MessageBean getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints with the label "BaseBean" and nests MessageBean.toString, e.g.
        // BaseBean{message=MessageBean{code=0, messageInfo='ok', serverTime=0}, result=null}.
        return "BaseBean{" +
                "message=" + message +
                ", result=" + result +
                '}';
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Absent keys leave code and serverTime at 0 and messageInfo null.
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

        public String getMessageInfo() {
            return messageInfo;
        }

        public long getServerTime() {
            return serverTime;
        }

        @Override
        public String toString() {
            return "MessageBean{" +
                    "code=" + code +
                    ", messageInfo='" + messageInfo + '\'' +
                    ", serverTime=" + serverTime +
                    '}';
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessageInfo(String messageInfo) {
            this.messageInfo = messageInfo;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }
    }
}
