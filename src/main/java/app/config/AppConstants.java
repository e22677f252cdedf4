/*
 * Groups the app's shared constants into static nested classes that act only as namespaces: server
 * response codes, chat message type codes and type strings, server address, decrypted keys, local
 * storage keys and timing values. The SecretKeys getters read an encrypted field from BuildInfo
 * and run it through AesCrypto.decryptString on every call, and they turn any exception into an
 * empty string. Many fields here are public non-final statics, so any code can reassign them at
 * runtime and later readers see the new value. Nothing here holds per-instance state.
 */
package app.config;

import app.velnerio.AesCrypto;

public final class AppConstants {
    
    /**
     * Response Code Constants
     */
    public static class ResponseCode {
        public static final int SUCCESS_CODE = 200;
        /**
         * The value 7001 also appears as MessageType.CODE_7001_MSG, so a bare number does not show
         * which group it came from.
         */
        public static final int CODE_7001 = 7001;
        public static final int CODE_6001 = 6001;
        public static final int CODE_6002 = 6002;
        public static final int CODE_6003 = 6003;
    }



    /**
     * Message Type Constants
     */
    public static class MessageType {
        // Message type codes
        public static final int CODE_3013 = 3013;
        public static final int CODE_3012 = 3012;
        public static final int CODE_3011 = 3011;
        public static final int CODE_3010 = 3010;
        public static final int CODE_3003 = 3003;
        public static final int CODE_3001 = 3001;
        public static final int CODE_3014 = 3014;
        public static final int CODE_1001 = 1001;
        public static final int CODE_1002 = 1002;
        public static final int CODE_2001 = 2001;
        public static final int CODE_5201 = 5201;
        public static final int CODE_5104 = 5104;
        /**
         * Same number as ResponseCode.CODE_7001; the two classes are separate namespaces.
         */
        public static final int CODE_7001_MSG = 7001;
        public static final int CODE_7002 = 7002;
        public static final int CODE_7003 = 7003;
        public static final int CODE_7004 = 7004;
        public static final int CODE_7005 = 7005;
        
        // Message type strings
        public static final String HQ_VC_MSG_TYPE = "RC:HQVCMsg";
        /**
         * String equality in Java is case-sensitive, so incoming type strings must match these
         * exactly, including the lower-case timeout and common and the upper-case VIDEO_CHAT and
         * GIFT.
         */
        public static final String IMG_MSG_TYPE = "RC:ImgMsg";
        public static final String TXT_MSG_TYPE = "RC:TxtMsg";
        public static final String VC_MSG_TYPE = "RC:VcMsg";
        public static final String NEWMEET_IM_TYPE = "newmeet:im";
        public static final String NEWMEET_CUSTOM_TYPE = "newmeet:custom";
        public static final String VIDEO_CHAT_TYPE = "VIDEO_CHAT";
        public static final String CHAT_IN_VIDEO_TYPE = "CHAT_IN_VIDEO";
        public static final String GIFT_TYPE = "GIFT";
        public static final String TIMEOUT_TYPE = "timeout";
        public static final String COMMON_TYPE = "common";
        public static final String MATCH_TYPE = "MATCH";
        public static final String TORNENIX_TYPE = "TORNENIX";
    }

    /**
     * Server Configuration Constants
     */
    public static final class ServerConfig {
        /**
         * These fields are mutable and only start equal to BuildInfo.BASE_URL and SERVICE_NAME.
         * Changing either side does not update the other. The system property sweetme.baseUrl,
         * when set, replaces the default base URL (e.g. a local test server).
         */
        public static String baseUrl = System.getProperty("sweetme.baseUrl", "https://live.samplechat.example/");
        public static String serviceName = "samplechat";
    }

    /**
     * Security Keys Configuration
     */
    public static final class SecretKeys {
        
        // Keys read from BuildInfo with decryption
        public static String getApiKey() {
            // Decryption runs again on every call and nothing is cached. Any exception, including
            // malformed ciphertext, is swallowed and returned as an empty string, so an empty
            // result is the only sign that decryption failed.
            try {
                String encrypted = BuildInfo.PRIMARY_API_KEY;
                return AesCrypto.decryptString(encrypted);
            } catch (Exception e) {
                return "";
            }
        }
        
        /**
         * Same decrypt-or-empty pattern as getApiKey, applied to BuildInfo.SIGN_KEY.
         */
        public static String getSignKey() {
            try {
                String encrypted = BuildInfo.SIGN_KEY;
                return AesCrypto.decryptString(encrypted);
            } catch (Exception e) {
                return "";
            }
        }
        
        /**
         * Same decrypt-or-empty pattern, applied to BuildInfo.ENCRYPT_IV.
         */
        public static String getEncryptIv() {
            try {
                String encrypted = BuildInfo.ENCRYPT_IV;
                return AesCrypto.decryptString(encrypted);
            } catch (Exception e) {
                return "";
            }
        }
        
        /**
         * Same decrypt-or-empty pattern, applied to BuildInfo.TOKEN_SECRET.
         */
        public static String getTokenSecret() {
            try {
                String encrypted = BuildInfo.TOKEN_SECRET;
                return AesCrypto.decryptString(encrypted);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Third-party SDK ids, decrypted like the SecretKeys.
     */
    public static final class SDK {
        /**
         * Delegates to SecretKeys.getTokenSecret, so it yields the decrypted TOKEN_SECRET and
         * shares its empty-string fallback.
         */
        public static String getTenjinAppId() {
            return SecretKeys.getTokenSecret();
        }
    }

    /**
     * Storage Configuration Constants
     */
    public static final class StorageKeys {
        
        /**
         * User Storage Keys
         */
        public static final class UserStorageKeys {
            /**
             * These keys are non-final. If one is reassigned, data already stored under the old
             * string is no longer reached through the field. All the key strings in this class are
             * distinct from one another.
             */
            public static String USER_INFO_KEY = "user_info";
            public static String KEY_AUTH_KEY = "a";
            public static String KEY_RONG_TOKEN = "b";
            public static String KEY_USER_COUNTRY = "c";
            public static String KEY_USER_ID = "d";
            public static String KEY_USER_NAME = "e";
            public static String KEY_USER_PHOTO = "f";
            public static String KEY_USER_PWD = "g";
            public static String KEY_USER_TYPE = "h";
            public static String USER_KEY_J = "i";
            public static String SHARED_USER_KEY = "s_h";
            public static String USER_KEY_L = "k";
            public static String USER_KEY_M = "l";
            public static String USER_KEY_N = "m";
            public static String USER_KEY_O = "p";
            public static String USER_KEY_P = "s";
            public static String FIRST_LAUNCH_KEY = "t";
            public static String USER_GG_KEY = "ugg";
            public static String USER_FB_KEY = "ufb";
            public static String USER_BALANCE_KEY = "k_balance";
            public static String USER_PAID_KEY = "k_paid";


        }
        
        /**
         * Last User Storage Keys
         */
        public static final class LastUserStorageKeys {
            /**
             * The single letters here (q, r, j, n, o) do not overlap with those in
             * UserStorageKeys.
             */
            public static String LAST_USER_INFO_KEY = "last_user_info";
            public static String LAST_KEY_B = "q";
            public static String LAST_KEY_C = "r";
            public static String LAST_KEY_D = "j";
            public static String LAST_KEY_E = "n";
            public static String LAST_KEY_F = "o";
            public static String LAST_EXCHANGE_KEY = "k_e_w_c";
            public static String LAST_CHARGE_KEY = "k_c_c";

        }

        /**
         * Config Storage Keys
         */
        public static final class ConfigStorageKeys {
            public static String DP_CONFIG_KEY = "dpconfig";
            /**
             * The strings a and b are also used by UserStorageKeys (KEY_AUTH_KEY, KEY_RONG_TOKEN),
             * so the two groups stay distinct only when they are kept in separate stores.
             */
            public static String CONFIG_KEY_B = "a";
            public static String CONFIG_KEY_C = "b";
            /**
             * 3 * 60 * 60 = 10800 seconds, which is three hours. It is held in seconds, unlike the
             * millisecond fields below, so convert before comparing it with millisecond
             * timestamps.
             */
            public static long CONFIG_CACHE_SECONDS = 3 * 60 * 60;
        }

    }

    /**
     * 21600000 ms is 6 hours and the heartbeat's 7200000 ms is 2 hours; both are mutable and in
     * milliseconds.
     */
    public static long sessionTimeoutMs = 21600000;
    public static long heartbeatIntervalMs = 7200000;
    public static int retryCount = 3;
    /**
     * String.split takes a regex, and none of the characters in this delimiter is special there,
     * so split matches it literally.
     */
    public static final String SPLIT_DELIMITER = "&==&";
    /**
     * Name of the one query parameter that carries the encrypted request parameters.
     */
    public static final String HTTP_COMMON_PARAMS_KEY = "params";
}
