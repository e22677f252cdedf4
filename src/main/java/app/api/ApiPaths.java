/*
 * Relative endpoint paths for the backend, grouped by prefix. sh/pay covers payments and currency,
 * and sh/user covers account, profile and session actions. sh/match, sh/baby, sh/config, sh/gift
 * and sh/chat cover the other areas. As interface fields, every constant is implicitly public,
 * static and final.
 */
package app.api;

public interface ApiPaths {

    String PAY_ORDER = "sh/pay/order";

    String USER_VIDEO = "sh/user/video";

    String CLOUD_CONFIG = "sh/config/cloudConfig";

    String COMMON_CONFIG = "sh/config/common";

    /**
     * The three Google paths all nest under sh/pay/google, so a change to that segment means
     * editing each of them.
     */
    String GOOGLE_PAY = "sh/pay/google";

    String GOOGLE_SUBSCRIBE = "sh/pay/google/subscribe";

    String GOOGLE_CURRENT_SUBSCRIPTION = "sh/pay/google/subscription/current";

    String PAY_CONFIG = "sh/pay/config";

    /**
     * MEP_PAY and MIDDLE_EAST_PAY_ORDER share only the sh/pay prefix. In the Coda and Payssion
     * pairs, by contrast, the order path extends the pay path with /order.
     */
    String MEP_PAY = "sh/pay/mep";

    String MIDDLE_EAST_PAY_ORDER = "sh/pay/middleEastPay/order";

    String CODA_PAY = "sh/pay/coda";

    String CODA_PAY_ORDER = "sh/pay/coda/order";

    String PAYSSION_PAY = "sh/pay/payssion";

    String PAYSSION_PAY_ORDER = "sh/pay/payssion/order";

    String REGISTER_RONG_CLOUD = "sh/user/registerRongCloud";

    String GET_MESSAGE = "sh/user/getMsg";

    String FCV_LIST = "sh/user/fcvList";

    String LIKE_MATCH = "sh/match/like";

    String REC_LIST = "sh/user/recList";

    String REC_USER = "sh/user/rec";

    String BABY_LIST = "sh/baby/list";

    String BABY_INFO = "sh/baby/info";

    String USER = "sh/user";

    String USER_INFO = "sh/user/userInfo";

    String COIN_LEFT = "sh/user/coinLeft";

    String USER_LOGIN = "sh/user/login";

    String USER_BASE = "sh/user";

    String USER_NEARBY = "sh/user/nearby";

    String USER_SIGN_OUT = "sh/user/signOut";

    String S3_SESSION_TOKEN = "sh/user/getS3SessionToken";

    String USER_HEARTBEAT = "sh/user/heart";

    String USER_FEEDBACK = "sh/user/feedback";

    String USER_STATUS_LIST = "sh/user/statusList";

    String USER_BIND = "/sh/user/bind";

    String USER_PAID = "sh/user/paid";

    /* ----------------------------------------gift interface----------------------------------------*/
    String GIFT_LIST = "sh/gift/list";

    String GIFT_SEND = "sh/gift/send";

    /**
     * The chat paths share sh/chat and differ only in the final action segment: call, join,
     * validate, accept, cancel or refuse.
     */
    String CHAT_CALL = "sh/chat/call";

    String CHAT_JOIN = "sh/chat/join";

    String CHAT_VALIDATE = "sh/chat/validate";

    String CHAT_ACCEPT = "sh/chat/accept";

    String CHAT_CANCEL = "sh/chat/cancel";

    String CHAT_REFUSE = "sh/chat/refuse";

    /* ----------------------------------------currency interface----------------------------------------*/
    String CURRENCY_LIST = "sh/pay/currency/list";

    /**
     * Currency endpoints sit under sh/pay/currency, alongside the payment paths.
     */
    String CURRENCY_PAY_SCENE = "sh/pay/currency/payScene";

    String CURRENCY_DP = "sh/pay/currency/dp";

}
