/*
 * Runs a timed free video preview screen for one remote user whose name, country, age, avatar and
 * video URL come from the fragment arguments. A prerecorded video plays full screen, an Agora
 * engine shows the local camera in an overlay, and a price tip is fetched from the server.
 * startCall starts playback and a CountDownHandler that ticks once per second from 20. When it
 * reaches zero, or close is tapped, the code posts a CallEvent and records a call-end message with
 * the elapsed seconds. The views, pending ticks and the engine are released in onDestroyView.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.FreeVideoActivity;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.view.FullScreenVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.config.AppConstants;
import app.model.VideoPriceResponse;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.im.IMHelper;
import app.im.MessageType;
import session.UserSession;
import app.util.ImageLoader;
import app.util.SoftKeyboardWatcher;
import app.util.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.uikit.logger.LoggerRecyclerView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeVideoFragment extends Fragment implements View.OnClickListener {
    public static final String PLACEHOLDER_ID = "666666";
    /**
     * Argument keys read by setupViews. Age is read with getInt, so a missing age becomes 0 and is
     * left off the country line.
     */
    public static final String KEY_CHAT_ID = "chatId";
    public static final String KEY_NAME = "name";
    public static final String KEY_AGE = "age";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_VIDEO_URL = "videoUrl";
    public Activity activity;
    @BindView(R.id.vv)
    public FullScreenVideoView vv;
    @BindView(R.id.local_video_view_container)
    public FrameLayout localVideoViewContainer;
    @BindView(R.id.iv_cut_down)
    public ImageView ivCutDown;
    @BindView(R.id.tv_cut_down_time)
    public TextView tvCutDownTime;
    @BindView(R.id.ll_cut_down_time)
    public LinearLayout llCutDownTime;
    @BindView(R.id.log_recycler_view)
    public LoggerRecyclerView logRecyclerView;
    @BindView(R.id.iv_photo)
    public CircleImageView ivPhoto;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.tv_country_age)
    public TextView tvCountryAge;
    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.tv_tip_20s_charge)
    public TextView tvTip20sCharge;
    @BindView(R.id.iv_chat)
    public ImageView ivChat;
    @BindView(R.id.ll_actions)
    public LinearLayout llActions;
    @BindView(R.id.et_input)
    public EditText etInput;
    @BindView(R.id.iv_send)
    public ImageView ivSend;
    @BindView(R.id.rl_input)
    public RelativeLayout rlInput;
    @BindView(R.id.rl_root)
    public RelativeLayout rlRoot;
    /**
     * Holds an empty string when the argument is absent, because setupViews reads it with a
     * default of "".
     */
    public String videoUrl;
    public String chatId;
    public String name;
    public int age;
    public String country;
    public String avatar;
    public String userId;
    public RtcEngine rtcEngine;
    public SurfaceView localSurfaceView;
    /**
     * Set by startCall and read by the video's prepared listener. If preparation finishes before
     * the call starts, playback stays paused; after that, it starts.
     */
    public boolean callStarted = false;
    /**
     * Seconds left in the free preview. startCall resets it to 20 and each tick shows it and then
     * decrements it, so any value below 20 means the countdown has begun.
     */
    public int countDown = 20;
    /**
     * Created in onCreate, so it outlives the view. Its pending ticks are removed in
     * onDestroyView.
     */
    public CountDownHandler countDownHandler;
    /**
     * Wall-clock milliseconds taken at startCall. Used both for the call duration in seconds and
     * for re-seeking the video in onStart.
     */
    public long callStartTime;
    public Unbinder unbinder;

    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        }

        @Override
        public void onUserOffline(int uid, int reason) {
        }

    };

    /**
     * Uses the etInput window token, so it must run before unbind clears etInput, as it does in
     * onDestroyView.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // Runs on a Timer thread 100 ms after the input row is made visible. The task checks that
        // the activity is still alive, because the screen may close in the meantime.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(rlInput, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 100);
    }

    private void listenKeyboardVisibility() {
        SoftKeyboardWatcher.attach(activity, new SoftKeyboardWatcher.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // This callback can fire after the views are unbound, hence the null check.
                if (rlInput != null)
                    rlInput.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity is kept for system services, view inflation and RTC engine
        // creation.
        activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                EventBus.getDefault().post(new FreeVideoActivity.CallEvent(2));
                // The cast applies before the division, giving whole seconds: for example, 12,345
                // ms elapsed becomes 12.
                sendCallEndMessage((int) (System.currentTimeMillis() - callStartTime) / 1000);
                break;
            case R.id.iv_chat:
                rlInput.setVisibility(View.VISIBLE);
                rlInput.requestFocus();
                showKeyboard();
                break;
            case R.id.iv_send:
                // Blank input is ignored. Otherwise the text is only appended to the on-screen log
                // list under the logged-in user's name, and the field is cleared.
                if (!TextUtils.isEmpty(etInput.getText().toString())) {
                    logRecyclerView.logI(etInput.getText().toString(), UserSession.INSTANCE.getSettings().getUserName());
                    etInput.setText("");
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds the fragment weakly, so a queued tick does not keep a dead fragment
        // alive.
        countDownHandler = new CountDownHandler(this);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. Binding has to happen before setupViews, which reads every
        // bound field.
        View view = View.inflate(activity, R.layout.fragment_free_video, null);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs bound views and the handler from onCreate. Calling it again restarts the count from 20
     * with a new start time.
     */
    public void startCall() {
        callStarted = true;
        vv.start();

        countDown = 20;
        callStartTime = System.currentTimeMillis();
        // A zero delay shows "20s" at once. Ticks then show 19s down to 1s. At about 20 s,
        // countDown is 0 and the call ends.
        countDownHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard();
        // Pending ticks must go before unbind, because each tick writes to bound views.
        countDownHandler.removeCallbacksAndMessages(null);
        if (vv != null && vv.isPlaying()) {
            vv.pause();
        }

        if (localVideoViewContainer != null && localSurfaceView != null) {
            localVideoViewContainer.removeView(localSurfaceView);
        }
        localSurfaceView = null;

        // Leaves the channel and stops the preview before the static RtcEngine.destroy below.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.stopPreview();
        }
        // After this, every bound view field is null, so any late callback must null-check it.
        unbinder.unbind();

        RtcEngine.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the video with wall-clock time on return: for example, 7,500 ms after startCall
        // the video seeks to 7500 ms.
        if (countDown < 20) {
            int startTime = (int) (System.currentTimeMillis() - callStartTime);
            vv.seekTo(startTime);
        }
    }

    private void loadRechargeTip() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getCommonConfig(RequestParams.create())
                .enqueue(new Callback<VideoPriceResponse>() {
                    @Override
                    public void onResponse(Call<VideoPriceResponse> call, Response<VideoPriceResponse> response) {
                        // The request can finish after the screen is gone, so results are dropped
                        // in that case.
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        VideoPriceResponse res = response.body();
                        if (res == null || res.getResult() == null) {
                            ToastUtils.showToastRes(R.string.request_server_failed);
                            return;
                        }

                        // The price is stored in the session settings and replaced into the "%d"
                        // of the string by plain text replacement: a price of 30 turns "%d" into
                        // "30".
                        int price = res.getResult().getVideoChatPrice();
                        UserSession.INSTANCE.getSettings().setPricePerMin(price);
                        String point = getString(R.string.tip_after_20s_recharge).replace("%d", String.valueOf(price));
                        if (tvTip20sCharge != null) {
                            tvTip20sCharge.setText(point);
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoPriceResponse> call, Throwable t) {
                        // On network failure only a toast is shown, and the tip text keeps its
                        // layout value.
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }
                });
    }

    private void initRtcEngine() {
        try {
            // Any creation exception is rethrown unchecked with its stack trace in the message, so
            // setup cannot continue with a null engine.
            rtcEngine = RtcEngine.create(activity, AppConstants.SecretKeys.getApiKey(), rtcEventHandler);
            rtcEngine.setLogFilter(0);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        // Video only, with audio off: 640x360 at 15 fps, fixed portrait.
        rtcEngine.enableVideo();
        rtcEngine.disableAudio();

        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        rtcEngine.setVideoEncoderConfiguration(configuration);

        // The renderer goes into the container with media-overlay z-order, so its surface draws
        // above the full-screen video surface.
        localSurfaceView = RtcEngine.CreateRendererView(activity);
        localSurfaceView.setZOrderMediaOverlay(true);
        localVideoViewContainer.addView(localSurfaceView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, 1, 0));
        rtcEngine.startPreview();
    }

    private void setupViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            chatId = bundle.getString(KEY_CHAT_ID);
            name = bundle.getString(KEY_NAME);
            age = bundle.getInt(KEY_AGE);
            userId = bundle.getString(KEY_USER_ID);
            country = bundle.getString(KEY_COUNTRY);
            avatar = bundle.getString(KEY_AVATAR);
            videoUrl = bundle.getString(KEY_VIDEO_URL, "");

            tvName.setText(name);
            // For example, "Canada" with age 25 gives "Canada | 25", while age 0 gives just
            // "Canada".
            tvCountryAge.setText(country + (age != 0 ? " | " + age : ""));
            ImageLoader.loadImage(activity, avatar, ivPhoto);
            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Crops the video to fill the view instead of letterboxing it.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    if (!callStarted) {
                        vv.pause();
                    } else {
                        vv.start();
                    }
                }
            });
            // Setting the URI starts preparation, and the pause keeps playback stopped until
            // startCall.
            vv.setVideoURI(Uri.parse(videoUrl));
            vv.pause();
        }
        // The tip request, click listeners and engine setup run even when there are no arguments.
        loadRechargeTip();

        ivClose.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivSend.setOnClickListener(this);
        initRtcEngine();

        listenKeyboardVisibility();
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes the input row only while it is shown.
                if (rlInput.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    rlInput.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Records the end of the call as a local message whose JSON payload holds the duration in
     * seconds, for example {"duration":20}.
     */
    public void sendCallEndMessage(int duration) {
        String data = "{\"duration\":" + duration + "}";
        IMMessage message = new IMMessage("VIDEO_CHAT", 3014, data);
        Message rongMessage = Message.obtain(userId, Conversation.ConversationType.PRIVATE, message);
        rongMessage.setSenderUserId(userId);
        // Sender and target are both userId and the direction is RECEIVE, so the message appears
        // as received from the remote user.
        rongMessage.setMessageDirection(Message.MessageDirection.RECEIVE);
        rongMessage.setReceivedStatus(new Message.ReceivedStatus(0));
        // When logged in, the message is inserted into the Rong local store; otherwise it is saved
        // through IMHelper with the same payload.
        if (UserSession.isLoggedIn()) {
            RongIMClient.getInstance().insertIncomingMessage(
                    rongMessage.getConversationType(),
                    rongMessage.getTargetId(),
                    rongMessage.getSenderUserId(),
                    rongMessage.getReceivedStatus(),
                    rongMessage.getContent(), null);
        } else {
            IMHelper.INSTANCE.saveLocalMessage(MessageType.TORNENIX_VIDEO_END, false, userId, data);
        }
        // Posted in both branches, so listeners get the message however it was stored.
        EventBus.getDefault().post(new MessagesFragment.MessageEvent(rongMessage));
    }

    // Ticks the free-preview countdown once per second and ends the call when it runs out.
    public static class CountDownHandler extends Handler {
        /**
         * Weak, so the handler never keeps the fragment alive; ticks whose fragment is gone are
         * dropped.
         */
        public WeakReference<FreeVideoFragment> fragmentRef;

        public CountDownHandler(FreeVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            FreeVideoFragment fragment = fragmentRef.get();
            // Only what 0 is handled, which is the value startCall and the reschedule below send.
            if (fragment == null || message.what != 0) {
                return;
            }

            fragment.llCutDownTime.setVisibility(View.VISIBLE);
            // At zero no new tick is queued, so the countdown stops after ending the call.
            if (fragment.countDown <= 0) {
                EventBus.getDefault().post(new FreeVideoActivity.CallEvent(2));
                fragment.sendCallEndMessage((int) (System.currentTimeMillis() - fragment.callStartTime) / 1000);
            } else {
                fragment.tvCutDownTime.setText(fragment.countDown + "s");
                fragment.countDown--;
                // Each tick queues the next one, 1 s later.
                fragment.countDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
