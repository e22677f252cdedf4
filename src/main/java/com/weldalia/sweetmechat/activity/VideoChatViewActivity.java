/*
 * Runs a one-to-one paid video call screen. It reads the peer's details from the launching intent
 * and checks audio, camera and storage permissions. It then creates the RTC engine, shows local
 * and remote video, joins the channel named by chatId and tells the server about the join. Billing
 * runs on one handler: a charge message every 60 s deducts price from a local coin count, and when
 * less than two minutes' worth remains, a one-second countdown takes over and at zero reports the
 * end and opens the wallet. When a videoUrl is passed, a clip plays instead of remote video, with
 * a zero balance and a 20 s countdown.
 */
package com.weldalia.sweetmechat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.adpter.VideoGiftAdapter;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;
import com.weldalia.sweetmechat.view.FullScreenVideoView;
import com.weldalia.sweetmechat.view.gift.GiftItemLayout;
import com.weldalia.sweetmechat.view.gift.GiftRootLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants;
import app.config.AppConstants.SecretKeys;
import session.UserSession;
import app.model.CoinVipBalance;
import app.model.ItemListResponse;
import app.model.ItemListResponse.PayItem;
import app.model.MessageEnvelope;
import app.model.JoinChatResponse;
import app.model.UserBasicInfo;
import app.model.WalletResponse;
import app.util.SoftKeyboardWatcher;
import app.util.ToastUtils;
import app.core.ui.widget.gift.GiftMessage;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.uikit.logger.LoggerRecyclerView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives the clicks for the chat, gift, send and close icons that initViews registers on
 * it.
 */
public class VideoChatViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VideoChatViewActivity.class.getSimpleName();
    /**
     * All three permissions are requested under this one code, so onRequestPermissionsResult
     * reacts to this code and ignores any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 22;
    /**
     * Created in initRtcEngine once every permission is granted, and null until then.
     */
    private RtcEngine rtcEngine;

    // UI elements
    private SurfaceView localSurfaceView;
    private LoggerRecyclerView logView;
    private ImageView btnCall;
    private ImageView btnMute;
    private ImageView btnSwitchCamera;
    private RelativeLayout remoteVideoContainer;
    private FrameLayout localVideoContainer;
    private SurfaceView remoteSurfaceView;
    private boolean isDestroyed;

    // Call settings
    private int cutDownSeconds = 60;
    /**
     * chatId is also the RTC channel name. When it holds ':', its second ':'-separated piece is
     * used as the peer id for the profile cache.
     */
    private String chatId, userName, userId, userCountry, avatarUrl, videoUrl, peerAvatar;
    /**
     * price is the coin amount each 60 s charge check deducts, and price * 2 is the low-balance
     * threshold.
     */
    private int userAge, price;
    private RecyclerView giftRecyclerView;
    private VideoGiftAdapter giftAdapter;
    private PopupWindow giftPopup;
    private TextView balanceText, tipText;
    private static final int MAX_COINS = 99999;
    /**
     * MAX_COINS works as a "balance not loaded yet" marker. fetchBalance uses it to start the
     * per-minute charge loop on the first load.
     */
    private int remainingCoins = MAX_COINS;
    private ImageView cutDownIcon;
    private RelativeLayout rootLayout;
    private FullScreenVideoView videoView;
    /**
     * The adapter gets this same list object, so fetchGiftList refills it in place and then
     * notifies the adapter.
     */
    List<PayItem> giftList = new ArrayList<>();
    private boolean hasPendingRequest;
    /**
     * Set at the end of onCreate, and endCall turns the elapsed time into the duration it reports
     * for a clip.
     */
    private long callStartTime = 0L;

    private static final String EXTRA_NEED_BACK_HOME = "needBackHome";
    private static final String EXTRA_CHAT_ID = "chatId";
    private static final String EXTRA_USER_NAME = "userName";
    private static final String EXTRA_USER_AGE = "userAge";
    private static final String EXTRA_PRICE = "price";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_USER_COUNTRY = "userCountry";
    private static final String EXTRA_AVATAR = "avatar";
    private static final String EXTRA_VIDEO_URL = "videoUrl";

    private static final String EXTRA_CHAT_ID_KEY = "chatId";
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_COMMON = "common";
    private static final String REASON_NO_BALANCE = "balance_no_enouth";

    private static final String PARAM_USER_ID = "userId";
    private static final String PARAM_TO_USER_ID = "toUserId";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_SCENE = "scene";
    private static final String SCENE_VIDEO = "VIDEO";

    private static final int MSG_CHARGE_CHECK = 1001;
    private static final int MSG_CUT_DOWN_TICK = 1002;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0..2] against this array, and
     * onCreate checks the entries by index.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @BindView(R.id.firstItemLayout)
    GiftItemLayout firstItemLayout;
    @BindView(R.id.giftRoot)
    GiftRootLayout giftRoot;

    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.iv_gift)
    ImageView ivGift;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_photo)
    CircleImageView ivPhoto;
    @BindView(R.id.iv_send)
    ImageView ivSend;
    @BindView(R.id.lastItemLayout)
    GiftItemLayout lastItemLayout;
    @BindView(R.id.ll_actions)
    LinearLayout llActions;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.rl_input)
    RelativeLayout rlInput;
    @BindView(R.id.tv_country_age)
    TextView tvCountryAge;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rv_im)
    RecyclerView rvIm;
    @BindView(R.id.tv_cut_down_time)
    TextView tvCutDownTime;
    @BindView(R.id.ll_cut_down_time)
    LinearLayout llCutDownTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        ButterKnife.bind(this);
        // Set now, because finish hands the result to the caller before onDestroy runs endCall.
        setResult(1001);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatId = extras.getString(EXTRA_CHAT_ID);
            userName = extras.getString(EXTRA_USER_NAME);
            userAge = extras.getInt(EXTRA_USER_AGE);
            price = extras.getInt(EXTRA_PRICE);
            userId = extras.getString(EXTRA_USER_ID);
            // When chatId holds ':', the peer's profile is read from the session cache if present.
            // Otherwise it is fetched, and fetchUserInfo fills peerAvatar later.
            if (chatId.contains(":")) {
                if (TextUtils.isEmpty(UserSession.getSettings().getUserInfo(chatId.split(":")[1]))) {
                    fetchUserInfo(chatId.split(":")[1]);
                } else {
                    // The cache value is "nickname&==&avatar&==&country", so index 1 is the avatar;
                    // the limit -1 keeps an empty one, as in "Ann&==&&==&".
                    peerAvatar = UserSession.getSettings().getUserInfo(chatId.split(":")[1]).split("&==&", -1)[1];
                }
            }
            userCountry = extras.getString(EXTRA_USER_COUNTRY);
            avatarUrl = extras.getString(EXTRA_AVATAR);
            videoUrl = extras.getString(EXTRA_VIDEO_URL, "");
        }
        // initViews must run before fetchGiftList, because it builds the gift popup and adapter
        // that the gift list callback notifies.
        initViews();
        fetchGiftList();
        // The && chain stops at the first missing permission, which requests all three at once. In
        // that case the call starts from onRequestPermissionsResult instead.
        if (checkAndRequestPermission(requiredPermissions[0], PERMISSION_REQUEST_CODE)
                && checkAndRequestPermission(requiredPermissions[1], PERMISSION_REQUEST_CODE)
                && checkAndRequestPermission(requiredPermissions[2], PERMISSION_REQUEST_CODE)) {
            startCall();
        }
        callStartTime = System.currentTimeMillis();
    }

    /**
     * Returns true when the permission is already granted. Otherwise it requests the whole
     * requiredPermissions set, not only the one checked, and returns false.
     */
    private boolean checkAndRequestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // All three must be granted. Any denial, or a cancelled request (empty results), closes
            // the screen.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startCall();
            } else {
                ToastUtils.showToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
            }
        }
    }


    /**
     * Order matters: the engine must exist before video is enabled and the local canvas is bound,
     * and the local preview is set up before the channel is joined.
     */
    private void startCall() {
        initRtcEngine();
        configureVideoEncoder();
        setupLocalVideo();
        joinChannel();
    }


    private void initViews() {
        videoView = findViewById(R.id.vv);
        cutDownIcon = findViewById(R.id.iv_cut_down);
        rootLayout = findViewById(R.id.activity_video_chat_view);
        tipText = findViewById(R.id.tv_tip_20s_charge);
        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        btnCall = findViewById(R.id.btn_call);
        btnMute = findViewById(R.id.btn_mute);
        btnSwitchCamera = findViewById(R.id.btn_switch_camera);
        logView = findViewById(R.id.log_recycler_view);
        // A non-empty videoUrl switches to clip mode: the remote container is hidden and the clip
        // plays in the full-screen view.
        if (!TextUtils.isEmpty(videoUrl)) {
            tipText.setVisibility(View.VISIBLE);
            // Swaps the literal %d in the resource text for the per-minute price, so with price 30
            // each %d becomes 30.
            String tipPrice = getString(R.string.tip_after_20s_recharge).replace("%d", String.valueOf(price));
            tipText.setText(tipPrice);
            remoteVideoContainer.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Fills the view and crops the overflow, so the clip is not letterboxed.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
            });
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
        tvName.setText(userName);
        ivChat.setOnClickListener(this);
        ivGift.setOnClickListener(this);
        ivSend.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // An age of 0, which is also what getInt returns when the extra is absent, shows the
        // country alone. Otherwise the text reads like "US | 24".
        if (userAge == 0) {
            tvCountryAge.setText(userCountry);
        } else {
            tvCountryAge.setText(userCountry + " | " + userAge);
        }
        Glide.with(this).load(avatarUrl).into(ivPhoto);
        registerKeyboardListener();
        initGiftPopup();
        // Tapping the background closes an open input box together with its keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlInput.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    rlInput.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the small local preview switches between the front and back cameras.
        localVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtcEngine.switchCamera();
            }
        });
    }

    private void initRtcEngine() {
        // Any failure to create the engine is rethrown unchecked with its stack trace text, so the
        // call never goes on without an engine. The engine's logging is switched off.
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), SecretKeys.getApiKey(), rtcEventHandler);
            rtcEngine.setLogFilter(Constants.LOG_FILTER_OFF);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends 640x360 video at 15 fps with the standard bitrate, locked to portrait so the frame
     * does not rotate with the device.
     */
    private void configureVideoEncoder() {
        rtcEngine.enableVideo();
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    private void setupLocalVideo() {
        localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        // Draws the local surface above the remote surface that shares the screen behind it.
        localSurfaceView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localSurfaceView);
        // uid 0 binds the canvas to the local camera, and hidden render mode fills the view by
        // cropping.
        rtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void joinChannel() {
        // No token is passed, and chatId serves as the channel name, so both ends meet in the
        // channel that carries that chatId.
        rtcEngine.joinChannel(null, chatId, "Extra Optional Data", 0);
        // Right after joining, the server is told of the join, and the balance fetch starts the
        // billing.
        loadChatInfo();
        fetchBalance();
    }


    private void addRemoteView(int uid) {
        boolean exist = false;
        // Checks the tags set below, so a repeated first-frame callback for the same uid does not
        // add a second surface.
        for (int i = 0, size = remoteVideoContainer.getChildCount(); i < size; i++) {
            View view = remoteVideoContainer.getChildAt(i);
            if (view.getTag() instanceof Integer && ((Integer) view.getTag()) == uid) {
                exist = true;
            }
        }
        if (exist) {
            return;
        }
        // remoteSurfaceView keeps only the most recently added surface, and that is the one
        // removeRemoteView takes out.
        remoteSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteSurfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteSurfaceView.setTag(uid);
    }

    /**
     * Drops both video surfaces and leaves the channel. For a clip, it also sends the peer a
     * CODE_3014 event with the whole seconds since onCreate.
     */
    private void endCall() {
        removeLocalView();
        removeRemoteView();
        leaveChannel();
        if (!TextUtils.isEmpty(videoUrl)) {
            // The cast applies to the millisecond difference before the division, so 95,400 ms is
            // sent as {"duration":95}.
            sendChatMessage(AppConstants.MessageType.VIDEO_CHAT_TYPE, AppConstants.MessageType.CODE_3014, "{\"duration\":" + (int) (System.currentTimeMillis() - callStartTime) / 1000 + "}");
        }
    }

    private void removeLocalView() {
        // The field is nulled afterwards, so a second call does nothing.
        if (localSurfaceView != null)
            localVideoContainer.removeView(localSurfaceView);
        localSurfaceView = null;
    }

    private void removeRemoteView() {
        if (remoteSurfaceView != null)
            remoteVideoContainer.removeView(remoteSurfaceView);
        remoteSurfaceView = null;
    }

    private void leaveChannel() {
        if (rtcEngine != null)
            rtcEngine.leaveChannel();
    }

    /**
     * Holds the activity weakly, so delayed charge and countdown messages do not keep a closed
     * screen in memory. A message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<VideoChatViewActivity> activityRef;

        ActivityHandler(VideoChatViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            VideoChatViewActivity videoChatViewActivity = activityRef.get();
            if (videoChatViewActivity == null) {
                return;
            }
            switch (msg.what) {
                // Deducts one minute's price and shows the new balance. With price 30 and 100
                // coins, 70 remains, and since 70 >= 60 the next charge is queued in 60 s. The
                // charge after that leaves 40 < 60, so charging stops and a 60 s countdown starts
                // one second later.
                case MSG_CHARGE_CHECK: {
                    videoChatViewActivity.remainingCoins -= videoChatViewActivity.price;
                    videoChatViewActivity.balanceText.setText("" + videoChatViewActivity.remainingCoins);
                    if (videoChatViewActivity.remainingCoins < videoChatViewActivity.price * 2) {
                        videoChatViewActivity.cutDownSeconds = 60;
                        videoChatViewActivity.handler4.sendEmptyMessageDelayed(MSG_CUT_DOWN_TICK, 1000);
                    } else {
                        videoChatViewActivity.handler4.sendEmptyMessageDelayed(MSG_CHARGE_CHECK, 60000);
                    }
                    break;
                }
                // Each tick shows the countdown layout and the remaining seconds, then counts
                // down. Starting from 60, it shows 60s down to 1s and ends on the next tick, about
                // 61 s after it began.
                case MSG_CUT_DOWN_TICK: {
                    videoChatViewActivity.llCutDownTime.setVisibility(View.VISIBLE);
                    if (videoChatViewActivity.cutDownSeconds <= 0) {
                        // At zero, the server is told the call ended for lack of balance, the
                        // wallet opens (flagged to go back home after a clip), and the screen
                        // finishes.
                        videoChatViewActivity.reportCallEnd(REASON_NO_BALANCE);
                        Intent intent = new Intent(videoChatViewActivity, MyWalletActivity.class);
                        if (!TextUtils.isEmpty(videoChatViewActivity.videoUrl)) {
                            intent.putExtra(EXTRA_NEED_BACK_HOME, true);
                        }
                        videoChatViewActivity.startActivity(intent);
                        videoChatViewActivity.finish();
                    } else {
                        videoChatViewActivity.tvCutDownTime.setText(videoChatViewActivity.cutDownSeconds + "s");
                        videoChatViewActivity.cutDownSeconds--;
                        videoChatViewActivity.handler4.sendEmptyMessageDelayed(MSG_CUT_DOWN_TICK, 1000);
                    }
                    // The check runs after the decrement. So in a 60 s countdown the icon turns
                    // red on the tick that shows 21s, and a 20 s clip countdown turns it red on
                    // its first tick.
                    if (videoChatViewActivity.cutDownSeconds <= 20) {
                        videoChatViewActivity.cutDownIcon.setImageResource(R.drawable.icon_cutdown_red);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The one queue for both message kinds: fetchBalance, sendGift and handleMessage add and
     * remove messages on it, and onDestroy clears it.
     */
    private final ActivityHandler handler4 = new ActivityHandler(this);

    /**
     * The engine calls these from its own thread, so each callback moves to the UI thread before
     * it touches views.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A remote surface is added only once video from that uid has been decoded.
                    addRemoteView(uid);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the peer leaves, the call screen closes, and onDestroy then leaves the
                    // channel.
                    removeRemoteView();
                    finish();
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        // Teardown order: drop the surfaces and leave the channel, clear the queued charge and
        // countdown messages so none fires on a closed screen, then release the engine.
        super.onDestroy();
        endCall();
        handler4.removeCallbacksAndMessages(null);
        isDestroyed = true;
        RtcEngine.destroy();
        UserSession.fetchUserInfo(500L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_chat:
                showInputBox();
                break;
            case R.id.iv_gift:
                // The action bar stays hidden while the gift popup is open, and the popup's
                // dismiss listener shows it again.
                llActions.setVisibility(View.GONE);
                if (giftPopup != null) {
                    giftPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_close:
                hideKeyboard();
                rlInput.setVisibility(View.GONE);
                // Reports a normal end before finishing. For a clip, the wallet opens on top of
                // the screen that is closing.
                reportCallEnd(REASON_COMMON);
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent intent = new Intent(this, MyWalletActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.iv_send:
                // Blank input is ignored, and the box is cleared only after the IM send succeeds.
                if (!TextUtils.isEmpty(etInput.getText().toString())) {
                    sendChatMessage(AppConstants.MessageType.CHAT_IN_VIDEO_TYPE, AppConstants.MessageType.CODE_2001, etInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swallows the back key without calling super, so the call is left through the close icon, the
     * countdown or the other finish paths instead.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    private void showInputBox() {
        llActions.setVisibility(View.GONE);
        rlInput.setVisibility(View.VISIBLE);
        rlInput.requestFocus();
        showKeyboardDelayed();
    }

    private void registerKeyboardListener() {
        // Keeps the chat log scrolled to its newest line as the keyboard opens and closes. Hiding
        // the keyboard also brings back the action bar in place of the input box.
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                logView.scrollToLast();
            }

            @Override
            public void onKeyboardHidden(int height) {
                llActions.setVisibility(View.VISIBLE);
                rlInput.setVisibility(View.GONE);
                logView.scrollToLast();
            }
        });
    }

    /**
     * Called after joining and again on every activity result, so a recharge made in the wallet is
     * picked up here and can cancel a running countdown.
     */
    public void fetchBalance() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getCoinLeft(RequestParams.create())
                .enqueue(new NetCallback<CoinVipBalance>() {
                    @Override
                    public void onSuccess(CoinVipBalance coinVipBalance) {
                        if (isActivityDead(VideoChatViewActivity.this)) {
                            return;
                        }
                        if (TextUtils.isEmpty(videoUrl)) {
                            // On the first load only, the MAX_COINS placeholder still stands, so
                            // the first charge is queued a minute after the balance arrives. The
                            // hasMessages check below then sees it and queues no second one.
                            if (remainingCoins == MAX_COINS) {
                                handler4.sendEmptyMessageDelayed(MSG_CHARGE_CHECK, 60000);
                            }
                            remainingCoins = coinVipBalance.getCoin();
                            // The fresh figure is also stored in the session settings.
                            UserSession.getSettings().setCoin(remainingCoins);
                            // It checks against the fresh server balance. With enough coins, any
                            // countdown is cancelled and a charge loop that the countdown stopped
                            // starts again. Otherwise charging stops and the countdown ticks at
                            // once, going on from the current cutDownSeconds value.
                            if (coinVipBalance.getCoin() >= (price * 2)) {
                                handler4.removeMessages(MSG_CUT_DOWN_TICK);
                                llCutDownTime.setVisibility(View.GONE);
                                if (!handler4.hasMessages(MSG_CHARGE_CHECK)) {
                                    handler4.sendEmptyMessageDelayed(MSG_CHARGE_CHECK, 60000);
                                }
                            } else {
                                handler4.removeMessages(MSG_CHARGE_CHECK);
                                handler4.removeMessages(MSG_CUT_DOWN_TICK);
                                handler4.sendEmptyMessageDelayed(MSG_CUT_DOWN_TICK, 0);
                            }
                        } else {
                            // Clip mode ignores the server balance: it shows 0 and starts a 20 s
                            // countdown at once.
                            remainingCoins = 0;
                            cutDownSeconds = 20;
                            handler4.sendEmptyMessageDelayed(MSG_CUT_DOWN_TICK, 0);
                        }
                        balanceText.setText("" + remainingCoins);
                    }

                    @Override
                    public void onNetworkError(String msg2) {

                    }

                    @Override
                    public void onApiError(int code2, String msg2) {
                        if (isActivityDead(VideoChatViewActivity.this)) {
                            return;
                        }
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }
                });
    }

    /**
     * Tells the server why the call in chatId ended. The reply is not read, and only a transport
     * failure shows a toast. The request is enqueued, so finish does not wait for it.
     */
    public void reportCallEnd(String reason) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        final HashMap<String, String> paramsMap = RequestParams.create();
        paramsMap.put(EXTRA_CHAT_ID_KEY, chatId);
        paramsMap.put(EXTRA_REASON, reason);
        apiService.cancelChat(paramsMap).enqueue(new Callback<MessageEnvelope>() {
            @Override
            public void onResponse(Call<MessageEnvelope> call, Response<MessageEnvelope> response) {

            }

            @Override
            public void onFailure(Call<MessageEnvelope> call, Throwable t) {
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    /**
     * A failed, empty or null response leaves the current gifts in place. Otherwise the shared
     * list is replaced and the adapter redraws the grid.
     */
    public void fetchGiftList() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getGiftList(RequestParams.create())
                .enqueue(new Callback<ItemListResponse>() {
                    @Override
                    public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                        if (isActivityDead(VideoChatViewActivity.this)) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            List<PayItem> gifts = response.body().getResult();
                            if (gifts != null && gifts.size() > 0) {
                                giftList.clear();
                                giftList.addAll(gifts);
                                giftAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ItemListResponse> call, Throwable t) {
                        if (isActivityDead(VideoChatViewActivity.this)) {
                            return;
                        }
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }
                });
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    private void showKeyboardDelayed() {
        // The 100 ms delay lets the input box become visible and take focus before the keyboard
        // is asked for.
        etInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The posted task can run after the screen has closed, so it returns early in that
                // case.
                if (isActivityDead(VideoChatViewActivity.this)) {
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
            }

        }, 100);
    }

    /**
     * Any returning activity triggers a fresh balance read, including the wallet opened from the
     * balance text with request code 1001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fetchBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must run before any balance update, because balanceText is created here and both
     * fetchBalance and the charge handler write to it.
     */
    public void initGiftPopup() {
        View contentView = View.inflate(this, R.layout.popup_gift_video, null);
        giftPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside dismisses the popup, which runs the dismiss listener that brings back
        // the action bar.
        giftPopup.setOutsideTouchable(true);
        giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llActions.setVisibility(View.VISIBLE);
            }
        });

        giftRecyclerView = contentView.findViewById(R.id.rv_gift);
        TextView sendButton = contentView.findViewById(R.id.tv_gift);
        balanceText = contentView.findViewById(R.id.tv_balance);
        // Tapping the balance opens the wallet for a result, and onActivityResult refetches the
        // balance on return.
        balanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoChatViewActivity.this, MyWalletActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        giftAdapter = new VideoGiftAdapter(this, giftList);
        giftAdapter.setOnItemClickListener(new VideoGiftAdapter.GiftClickListener() {
            @Override
            public void onGiftClick(int position, PayItem item) {
                // Only redraws the grid; the selected gift is read back from the adapter through
                // getSelectedGift.
                giftAdapter.notifyDataSetChanged();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until a gift has been picked.
                if (giftAdapter.getSelectedGift() != null) {
                    sendGift(giftAdapter.getSelectedGift());
                }
            }
        });

        // Shows four gifts per row.
        giftRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        giftRecyclerView.setAdapter(giftAdapter);
    }

    /**
     * Tells the server this client has joined chatId. The reply body is not read, and only a
     * transport failure shows a toast.
     */
    public void loadChatInfo() {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        final HashMap<String, String> paramsMap = RequestParams.create();
        paramsMap.put(EXTRA_CHAT_ID_KEY, chatId);
        apiService.joinChat(paramsMap).enqueue(new Callback<JoinChatResponse>() {
            @Override
            public void onResponse(Call<JoinChatResponse> call, Response<JoinChatResponse> response) {

            }

            @Override
            public void onFailure(Call<JoinChatResponse> call, Throwable t) {
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyMessage myMessage) {
        switch (myMessage.getSubType()) {
            // Both the busy subtype (3003) and the timeout subtype (3001) show a toast and then
            // close the screen.
            case AppConstants.MessageType.CODE_3003:
                ToastUtils.showToastRes(R.string.toast_baby_is_busy_now);
                finish();
                break;
            case AppConstants.MessageType.CODE_3001:
                ToastUtils.showToastRes(R.string.toast_time_out);
                finish();
                break;
            case AppConstants.MessageType.CODE_1002: {
                // An incoming gift: the JSON body is parsed into MessageBody and animated under
                // the peer's name and the avatar from the intent.
                MessageBody giftBody = new Gson().fromJson(myMessage.getBody(), MessageBody.class);
                GiftMessage giftMessage = new GiftMessage();
                giftMessage.setGroup(1);
                giftMessage.setSortNum(giftBody.getCode());
                giftMessage.setGiftImage(giftBody.getIcon());
                giftMessage.setGiftName(giftBody.getName());
                giftMessage.setUserName(userName);
                giftMessage.setUserAvatar(avatarUrl);
                giftRoot.onGiftReceived(giftMessage);
            }
            break;
            case AppConstants.MessageType.CODE_2001: {
                // A chat line from the peer uses peerAvatar when chatId carries a peer id, and the
                // intent's avatar otherwise. peerAvatar stays null until the cache or
                // fetchUserInfo fills it.
                if (chatId.contains(":")) {
                    logView.logE(myMessage.getBody(), peerAvatar);
                } else {
                    logView.logE(myMessage.getBody(), avatarUrl);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Asks the server to send the gift to userId in the VIDEO scene. On a 200 code, it updates the
     * balance and plays the gift animation under the user's own name and photo.
     */
    public void sendGift(final PayItem item) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        final HashMap<String, String> paramsMap = RequestParams.create();
        paramsMap.put(PARAM_TO_USER_ID, userId);
        paramsMap.put(PARAM_CODE, String.valueOf(item.getCode()));
        paramsMap.put(PARAM_SCENE, SCENE_VIDEO);
        apiService.sendGift(paramsMap).enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                if (isActivityDead(VideoChatViewActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    WalletResponse walletResponse = response.body();
                    // Code 7001 shows the server's message text; any other code shows nothing.
                    switch (walletResponse.getMessage().getCode()) {
                        case 200:
                            // On success, the gift price is deducted locally right away. Clip mode
                            // keeps its 0 balance and its fixed 20 s countdown.
                            if (TextUtils.isEmpty(videoUrl)) {
                                remainingCoins -= item.getPrice();
                            }
                            balanceText.setText("" + remainingCoins);
                            // If the gift leaves less than two minutes' worth, charging stops and
                            // a fresh 60 s countdown starts now. For example, with 100 coins and
                            // price 30, a 50-coin gift leaves 50 < 60.
                            if (TextUtils.isEmpty(videoUrl) && remainingCoins < (price * 2)) {
                                handler4.removeMessages(MSG_CHARGE_CHECK);
                                handler4.removeMessages(MSG_CUT_DOWN_TICK);
                                cutDownSeconds = 60;
                                handler4.sendEmptyMessage(MSG_CUT_DOWN_TICK);
                            }
                            GiftMessage giftMessage = new GiftMessage();
                            giftMessage.setGroup(1);
                            giftMessage.setSortNum(item.getCode());
                            giftMessage.setGiftImage(item.getIcon());
                            giftMessage.setGiftName(item.getName());
                            giftMessage.setUserName(UserSession.getSettings().getUserName());
                            giftMessage.setUserAvatar(UserSession.getSettings().getUserPhoto());
                            giftRoot.onGiftReceived(giftMessage);
                            // The sent gift also appears as the user's own line in the chat log.
                            logView.logI("Send a " + item.getName(), item.getIcon());
                            break;
                        case 7001:
                            ToastUtils.showToast(walletResponse.getMessage().getMessageInfo());
                            break;
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<WalletResponse> call, Throwable t) {
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    /**
     * Chat text (CODE_2001) is wrapped in MyMessage and other call events in IMMessage, and both
     * go to userId as a private conversation.
     */
    public void sendChatMessage(String type, int subType, String content) {
        Message message;
        if (subType == AppConstants.MessageType.CODE_2001) {
            MyMessage chatLine = new MyMessage(type, subType, content);
            message = Message.obtain(userId, Conversation.ConversationType.PRIVATE, chatLine);
        } else {
            IMMessage imMessage = new IMMessage(type, subType, content);
            message = Message.obtain(userId, Conversation.ConversationType.PRIVATE, imMessage);
        }

        RongIMClient.getInstance().sendMessage(message, null, null,
                new IRongCallback.ISendMessageCallback() {

                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Only chat text clears the input box and is echoed into the log with the
                        // user's own photo, so the duration event from endCall gets no echo.
                        if (subType == AppConstants.MessageType.CODE_2001) {
                            etInput.setText("");
                            logView.logI(content, UserSession.getSettings().getUserPhoto());
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // A failed send of either kind shows the same error toast.
                        ToastUtils.showToast(getString(R.string.toast_send_msg_error));
                    }
                });
    }

    public void fetchUserInfo(final String userId) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        final HashMap<String, String> paramsMap = RequestParams.create();
        paramsMap.put(PARAM_USER_ID, userId);
        apiService.getUserInfo(paramsMap).enqueue(new NetCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo userInfo) {
                if (isActivityDead(VideoChatViewActivity.this)) {
                    return;
                }
                // Stores the profile in the "nickname&==&avatar&==&country" form that onCreate
                // splits; a missing part is stored as " ", as the conversation list caches it.
                UserSession.getSettings().putUserInfo(userInfo.getUserId(), Objects.toString(userInfo.getNickName(), " ") + "&==&"
                        + Objects.toString(userInfo.getAvatar(), " ") + "&==&" + Objects.toString(userInfo.getCountry(), " "));
                // Later CODE_2001 lines from the peer use this avatar.
                peerAvatar = userInfo.getAvatar();
            }

            @Override
            public void onNetworkError(String msg) {

            }

            @Override
            public void onApiError(int code, String msg) {
                if (isActivityDead(VideoChatViewActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }
}
