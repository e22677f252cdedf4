/*
 * Exposes five numeric result codes as public string constants, so callers can compare codes as
 * text.
 */
package app.cloudconfig;

public class ResultCodes {
    public static final String CODE_100001 = "100001";
    public static final String CODE_100002 = "100002";
    public static final String CODE_100003 = "100003";
    public static final String CODE_100004 = "100004";
    public static final String CODE_100005 = "100005";
}
