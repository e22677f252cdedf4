/*
 * Collects the string identifiers used for analytics: page names, event names, parameter keys, and
 * the values allowed for the payment-type parameter. Every value is a compile-time String constant
 * beginning with wk_, and the class has no state or methods. Field names exist only in source,
 * while the string values are what callers pass on. Renaming a field therefore changes nothing
 * that is recorded, but editing a value changes the reported name.
 */
package app.config;

public final class AnalyticsEvents {

    // Page views

    public static final String PAGE_BABY = "wk_baby_fragment";

    public static final String PAGE_NEARBY = "wk_nearby_fragment";

    public static final String PAGE_USER_INFO = "wk_userinfo";

    public static final String PAGE_CHAT = "wk_chat_fragment";

    public static final String EVENT_M_IM = "wk_m_im";

    public static final String EVENT_CLICK_IM_BTN = "wk_click_im_btn";

    public static final String EVENT_CLICK_IM_VIDEO_BTN = "wk_click_im_video_btn";

    public static final String EVENT_CLICK_WALLET = "wk_click_wallet";
    public static final String EVENT_PAY_SUCCESS_WALLET = "wk_paysuccesswallet";
    public static final String EVENT_CLICK_VIP = "wk_click_vip";
    public static final String EVENT_PAY_SUCCESS_VIP = "wk_paysuccessvip";
    public static final String EVENT_SEDU_MSG = "wk_sedumsg";
    public static final String EVENT_PAY_SUCCESS_RECHARGE = "wk_paysuccess_rechargedialog";
    
    /**
     * Event names that end in _p sit beside ones without that suffix, so match the exact string
     * rather than assuming a pattern when querying recorded data.
     */
    public static final String EVENT_CLICK_VIP_PAY_NOW = "wk_click_vip_paynow";
    public static final String EVENT_SHOW_BABY_DETAIL = "wk_show_baby_detail_p";
    public static final String EVENT_SHOW_VIP = "wk_show_vip";
    public static final String EVENT_SHOW_WALLET = "wk_show_wallet";
    public static final String EVENT_SHOW_BABY = "wk_show_baby_p";
    public static final String EVENT_CLICK_BABY = "wk_click_baby_p";
    public static final String EVENT_SHOW_MESSAGE = "wk_show_message_p";
    public static final String EVENT_SHOW_IMCHAT = "wk_show_imchat_p";
    /**
     * Holds the same string as EVENT_SHOW_IMCHAT, so events logged through either constant carry
     * an identical name and cannot be told apart by value.
     */
    public static final String EVENT_SHOW_IMCHAT_PAGE = "wk_show_imchat_p";
    public static final String EVENT_SHOW_NEARBY = "wk_show_nearby_p";
    public static final String EVENT_CLICK_NEARBY_ITEM = "wk_click_nearby_item";
    public static final String EVENT_CLICK_NEARBY_BTN = "wk_click_nearby_btn";
    public static final String EVENT_CLICK_BD_MESSAGE_BTN = "wk_click_btn_bd_message";
    /**
     * Same string as EVENT_CLICK_BD_MESSAGE_BTN, so either field yields the identical event name.
     */
    public static final String EVENT_CLICK_BTN_BD_MESSAGE = "wk_click_btn_bd_message";
    public static final String EVENT_CLICK_BTN_BD_VIDEO = "wk_click_btn_bd_video";
    public static final String EVENT_SHOW_REC_LIST = "wk_show_rec_list";
    public static final String EVENT_CLICK_REC_LIST = "wk_click_rec_list";
    public static final String EVENT_CANCEL_REC_LIST = "wk_cancel_rec_list";

    // parameter keys
    public static final String PARAM_FROM = "wk_k_from";
    /**
     * The payment-type key pairs with the two value constants below (PAY_GOOGLE, PAY_PAYTM).
     */
    public static final String PARAM_BABY_ID = "wk_baby_id";
    public static final String PARAM_PAY_TYPE = "wk_paytype";
    
    // Payment type values
    public static final String PAY_GOOGLE = "wk_gppay";
    public static final String PAY_PAYTM = "wk_paytm";

    /**
     * Its string differs from EVENT_CLICK_WALLET, so the two fields name separate events.
     */
    public static final String EVENT_CLICK_BTN_WALLET = "wk_click_btn_wallet";
}
