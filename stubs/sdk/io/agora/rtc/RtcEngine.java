package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Stand-in for the Agora RTC engine (io.agora.rtc.RtcEngine), whose camera, codec and renderer are native
 * device code. It lets the call screens run: create() keeps the handler, CreateRendererView gives a plain
 * SurfaceView, joinChannel reports onJoinChannelSuccess on the main thread, and the other calls record
 * their arguments.
 * <p>
 * Tests: {@link #current()} is the engine created and not yet destroyed; a test plays the remote user
 * through its {@link #getEventHandler()} (onFirstRemoteVideoDecoded, onUserOffline) and reads what the
 * screen set up through the getters.
 */
public class RtcEngine {
    private static volatile RtcEngine current;
    private static int nextUid = 1;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int logFilter;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean previewing;
    private boolean frontCamera = true;
    private VideoEncoderConfiguration configuration;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        current = new RtcEngine(handler);
        return current;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static synchronized void destroy() {
        current = null;
    }

    public int setLogFilter(int filter) {
        logFilter = filter;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        this.configuration = configuration;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    /**
     * Joins channelName as optionalUid (0: the engine picks one) and reports the join to the handler;
     * -2 (invalid argument) without a channel name.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null) {
            return -2;
        }
        synchronized (RtcEngine.class) {
            uid = optionalUid != 0 ? optionalUid : nextUid++;
        }
        channel = channelName;
        int joinedUid = uid;
        mainHandler.post(() -> {
            if (channelName.equals(channel)) {
                handler.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public static RtcEngine current() {
        return current;
    }

    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    /** The channel joined and not left, or null. */
    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }

    public int getLogFilter() {
        return logFilter;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return configuration;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas() {
        return remoteCanvas;
    }
}
