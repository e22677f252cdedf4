package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongCloud IM SDK's user info (see io.rong.imlib.RongIMClient), carried by a message content.
 * Only the user id is read.
 */
public class UserInfo {
    private final String userId;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
