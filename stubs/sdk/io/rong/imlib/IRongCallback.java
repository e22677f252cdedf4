package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the RongCloud IM SDK's send callback (see RongIMClient).
 */
public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message has its id (when stored) and is about to go out. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
