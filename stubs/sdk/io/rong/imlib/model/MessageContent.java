package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Stand-in for the RongCloud IM SDK's message content (see io.rong.imlib.RongIMClient). A content class
 * carries a {@link io.rong.imlib.MessageTag}, goes on the wire as {@link #encode()} and comes back through
 * its public (byte[]) constructor.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
