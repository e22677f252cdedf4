/*
 * Gson-mapped response envelope that pairs a status object with a typed result. Each isX check
 * compares the status code with one constant and returns false when the status is absent.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1005 = 1005;
    public static final int CODE_NEG_1024 = -1024;
    public static final int CODE_3002 = 3002;

    /**
     * The JSON key is message, but it holds the whole status object: code, messageInfo and
     * serverTime.
     */
    @SerializedName("message")
    public ResponseStatus status;

    @SerializedName("result")
    public T result;

    /**
     * An absent status yields code 0 and an empty message, and 0 matches none of the constants
     * above.
     */
    public int getCode() {
        return status != null ? status.statusCode : 0;
    }

    public String getMessage() {
        return status != null ? status.messageInfo : "";
    }

    public boolean isSessionExpired() {
        return status != null && status.statusCode == CODE_3002;
    }

    public boolean isLoggedOut() {
        return status != null && status.statusCode == CODE_1001;
    }

    public boolean isForbidden() {
        return status != null && status.statusCode == CODE_1005;
    }

    public boolean isDuplicateLogin() {
        return status != null && status.statusCode == CODE_1002;
    }

    /**
     * Only code 200 counts as success, so a 400 or 500 carried in the body still fails here.
     */
    public boolean isSuccess() {
        return status != null && status.statusCode == CODE_OK;
    }

    public static class ResponseStatus {
        @SerializedName("code")
        public int statusCode;
        @SerializedName("messageInfo")
        public String messageInfo;
        @SerializedName("serverTime")
        public String serverTime;
    }

}
