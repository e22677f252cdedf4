/*
 * String type tags MATCH, GIFT, VIDEO_CHAT and TORNENIX, plus integer codes in the 1000, 2000,
 * 3000 and 7000 ranges. Each integer constant is named after its own value, so the name says
 * nothing about what the code means.
 */
package app.tornenix;

public class MessageType {

    public static final String MATCH_TYPE = "MATCH";

    public static final String GIFT_TYPE = "GIFT";

    public static final String VIDEO_CHAT_TYPE = "VIDEO_CHAT";

    public static final String TORNENIX_TYPE = "TORNENIX";

    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;

    public static final int CODE_2001 = 2001;

    public static final int CODE_2002 = 2002;

    public static final int CODE_3001 = 3001;

    public static final int CODE_3003 = 3003;

    public static final int CODE_3012 = 3012;

    public static final int CODE_3013 = 3013;

    public static final int CODE_3014 = 3014;

    public static final int CODE_7001 = 7001;

    public static final int CODE_7002 = 7002;

    public static final int CODE_7003 = 7003;

    public static final int CODE_7004 = 7004;

    public static final int CODE_7005 = 7005;

}
