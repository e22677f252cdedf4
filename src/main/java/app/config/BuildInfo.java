/*
 * Fixes build-time values: build flags, app identity and version, service endpoints, and key
 * material stored as encrypted strings. Every field is a static final primitive or String literal,
 * so the compiler inlines each one into the classes that read it. A change here takes effect there
 * only after those classes are recompiled.
 */
package app.config;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sampleappProd";
    public static final String PACKAGE_NAME = "com.sampleapp.chat";
    public static final int VERSION_CODE = 744;
    public static final String VERSION_NAME = "1.0.6";
    public static final String PRODUCT_NAME = "sampleapp";
    public static final String ENVIRONMENT = "prod";
    public static final boolean LOG_ENABLED = false;
    /**
     * Stored encrypted. AppConstants.SecretKeys.getApiKey decrypts it on each call, as the
     * matching getters do for SIGN_KEY, ENCRYPT_IV and TOKEN_SECRET.
     */
    public static final String PRIMARY_API_KEY = "V9AJzFVaCWRQcQvWEooCpShGJ198mBnHWoyUzx8SlEMpVO6b5ILdQphxlMQA56s5";
    public static final String BASE_URL = "https://live.samplechat.example/";
    public static final String SIGN_KEY = "mtPgiwwYS0eLLFto2YkW39hbjbcZDZlX2CWMdGzOskg=";
    public static final String SERVICE_NAME = "samplechat";
    public static final boolean IS_RELEASE = true;
    public static final String SECONDARY_API_KEY = "3L21N1uXY__hg_2Ucaf-9fblIB5GtH6DpA__KgqlbqldIJ5KrByVbm0hdW8tA-pN";
    public static final String EMPTY_SUFFIX = "";
    public static final String RESULT_PAGE_URL = "https://pages.samplechat.example/sampleapp/result.html";
    public static final String ACCESS_ID = "YOUR_ACCESS_ID";
    public static final String ENCRYPT_IV = "refuGmD0-dO-_YURCgvbuQ==";
    public static final String TOKEN_SECRET = "1mEgA72GFvLqOzCyEJ1rqwuTUrAZ6-nzVRmOQBCQw5-yQR8dgPzt5CwJGLO8TawO";
}
