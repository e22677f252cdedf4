/*
 * Two consecutive request codes: REQUEST_CODE_SECOND is 1110 + 1 = 1111.
 */
package app.util;

public class RequestCodes {

    /**
     * 第一个目的的界面请求码
     */
    public static final int REQUEST_CODE_FIRST = 1110;
    /**
     * 第二个目的的界面请求码
     */
    public static final int REQUEST_CODE_SECOND = REQUEST_CODE_FIRST + 1;
}
