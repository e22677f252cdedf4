package app.api;

/**
 * A reply whose envelope code is not 200: carries that code and the server's messageInfo.
 */
public class ApiException2 extends Exception {

    private final int code;

    public ApiException2(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
