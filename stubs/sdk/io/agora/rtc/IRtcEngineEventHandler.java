package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's event handler (see RtcEngine). The engine reports the join; a test plays
 * the remote user by calling the other callbacks on {@link RtcEngine#getEventHandler()}.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
