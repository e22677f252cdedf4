package app.api;

/**
 * A reply whose envelope code is not 200: carries the server's messageInfo. Its callers hand in the
 * code too; nothing reads it back.
 */
public class ApiException2 extends Exception {

    public ApiException2(int code, String message) {
        super(message);
    }
}
