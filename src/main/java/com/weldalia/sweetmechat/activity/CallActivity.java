/*
 * Runs the ringing screen for a one-to-one video call, either incoming (a nonzero caller id in the
 * extras, with answer and decline buttons) or outgoing (target user extras, which at once ask the
 * server for a chat room). Server calls made through Retrofit share the chatId field: callChat
 * sets it for outgoing calls, acceptChat and validateChat move an accepted call on to
 * VideoChatViewActivity, and cancelChat or refuseChat end it. A 40-second timeout message, IM
 * events delivered through EventBus, and server reply codes can each finish the screen. Code 7001
 * opens a recharge dialog whose products are priced through a billing query and bought through
 * PayDialogFragment. A fromId of 0 is the outgoing test used by the timeout, hang-up, user-info
 * cache lookup and the video-chat extras.
 */
package com.weldalia.sweetmechat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.adpter.RechargeCoinAdapter;
import com.weldalia.sweetmechat.bean.GetPayListBean;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;
import com.weldalia.sweetmechat.fragment.MessagesFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import tracking.Analytics;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config2.ChargeLimitConfig;
import app.config2.VerifyCodeConfig;
import app.config.AppConstants;
import app.model.BooleanResponse;
import app.model.ChatRoomResponse;
import app.model.ConfigResponse;
import app.model.MessageEnvelope;
import app.model.MessageOnlyResponse;
import app.model.MessageWrapper;
import app.model.PayFlags;
import app.model.RechargeProduct;
import app.model.UserDetail;
import app.model.VideoPriceResponse;
import app.payment.dialog.NewUserRechargeDialog;
import app.payment.dialog.PayCallbackHelper;
import app.payment.dialog.PayDialogFragment;
import app.payment.dialog.video.ScaleMode;
import app.payment.dialog.video.TextureVideoPlayer;
import app.util.BillingManager;
import app.util.ImageLoader;
import app.util.SoundPlayer;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import session.UserSession;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CallActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CallActivity";

    /**
     * Intent extra key. When true on an incoming call, answering places an outgoing callChat
     * request instead of accepting the room, and hanging up cancels with "common" instead of
     * refusing.
     */
    public static final String KEY_IS_GUIDE_CALLING = "k_is_guide_calling";

    /**
     * Set by purchaseProduct to the product handed to the payment dialog, before that dialog
     * opens.
     */
    public RechargeProduct selectedProduct;
    /**
     * Delay before TimeoutHandler fires: 40000 ms, which is 40 s after onCreate, unless
     * loadRechargeDialog or a 3010 event clears the handler first.
     */
    public static final int CALL_TIMEOUT_MS = 40000;
    /**
     * Request code passed by checkPermission and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 22;
    /**
     * Intent extra keys read in onCreate. A nonzero EXTRA_FROM_ID selects the incoming branch, and
     * the EXTRA_TO_USER_* keys fill the outgoing branch.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_ID = "fromId";
    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    public static final String EXTRA_AGE = "age";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TO_USER_AGE = "toUserAge";
    public static final String EXTRA_TO_USER_ID = "toUserId";
    public static final String EXTRA_TO_USER_NAME = "toUserName";
    public static final String EXTRA_TO_USER_COUNTRY = "toUserCountry";
    /**
     * Parameter names put into the maps from RequestParams.create() for the server calls below.
     */
    public static final String PARAM_BABY_ID = "babyId";
    public static final String PARAM_TO_ID = "toId";
    public static final String PARAM_SCENE = "scene";
    public static final String SCENE_MSG = "msg";
    public static final String PARAM_CHAT_ID = "chatId";
    public static final String PARAM_REASON = "reason";
    public static final String PARAM_PAY_SCENE = "payScene";
    /**
     * What value posted to timeoutHandler. handleMessage does not inspect what, so any message on
     * that handler hangs up.
     */
    public static final int MSG_CALL_TIMEOUT = 1001;
    /**
     * Peer status values, checked only when a code-200 callChat reply carries a chatId without
     * ":".
     */
    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_BUSY = "busy";
    public static final String STATUS_OFFLINE = "offline";
    /**
     * callChat message codes. 6001 toasts the server's own message text and finishes; 6002 and
     * 6003 toast busy or offline and finish.
     */
    public static final int CODE_CALL_ERROR = 6001;
    public static final int CODE_BABY_BUSY = 6002;
    public static final int CODE_BABY_OFFLINE = 6003;
    /**
     * Extra keys passed to VideoChatViewActivity by openVideoChat.
     */
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_COUNTRY = "userCountry";
    public static final String EXTRA_USER_AGE = "userAge";
    public static final String EXTRA_PRICE = "price";
    /**
     * payScene values for getPayScene. The recharge list feeds showRechargeDialog, and the
     * new-charge list feeds loadGuidePayDialog.
     */
    public static final String PAY_SCENE_RECHARGE = "RRECHARGE";
    public static final String PAY_SCENE_NEW_CHARGE = "NEWCHARGE";

    /**
     * Set to true only by the outgoing branch of onCreate. A 3012 reject event finishes the screen
     * only while it is true. It is cleared when callChat fails and in onDestroy.
     */
    public boolean isOutgoing = false;
    public String from;
    public String toUserId;
    /**
     * Caller id on incoming calls. It stays 0 on outgoing ones, and that zero decides the timeout
     * toast, the hang-up path, the cache key and the peer id sent to the video screen.
     */
    public long fromId;
    /**
     * The other side's id as a string: fromId on incoming calls, toUserId on outgoing ones. It is
     * sent as toId to callChat, as userId to getBabyInfo, and as the baby id in payment analytics.
     */
    public String peerId;
    public String userName;
    public int age;
    public String avatar;
    public String country;
    public String videoUrl;

    /**
     * Per-minute price, taken from settings or from fetchPricePerMin. It stays 0 until the fetch
     * returns. It is shown in the recharge dialog and passed to the video screen.
     */
    public int pricePerMin = 0;

    /**
     * Server room id. It comes from the incoming extra or from a code-200 callChat reply. If it is
     * empty when answering, the recharge flow opens instead of acceptChat.
     */
    public String chatId;
    /**
     * Built once by showRechargeDialog. While it is non-null, loadRechargeDialog reuses it and
     * only shows it again.
     */
    public AlertDialog rechargeDialog;//充值dialog
    /**
     * Created by loadGuidePayDialog. It is closed by a successful payment or by
     * markGuideCallingPaid.
     */
    public NewUserRechargeDialog newUserRechargeDialog;//新用户充值dialog
    /**
     * Fetched only in vibrate or normal ringer mode and left null in silent mode, which is why
     * stopRingingVibration checks it.
     */
    public Vibrator vibrator;
    public MediaPlayer mediaPlayer;
    public Ringtone ringtone;
    /**
     * The order is relied on: index 0 is audio, 1 is camera and 2 is storage.
     * requestCallPermissions checks them in that order, and onRequestPermissionsResult reads three
     * results by these indexes.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Views bound by ButterKnife.bind in onCreate, so they are null until setContentView and bind
     * have run.
     */
    @BindView(R.id.iv_bg)
    public ImageView ivBg;
    @BindView(R.id.ll_1)
    public LinearLayout ll1;
    @BindView(R.id.rl_root)
    public RelativeLayout rlRoot;
    @BindView(R.id.tv_tip_free_video)
    public TextView tvTipFreeVideo;
    @BindView(R.id.iv_photo)
    public CircleImageView ivPhoto;
    @BindView(R.id.tv_name_age)
    public TextView tvNameAge;
    @BindView(R.id.tv_country)
    public TextView tvCountry;
    @BindView(R.id.ll_country)
    public LinearLayout llCountry;
    @BindView(R.id.iv_end_call)
    public ImageView ivEndCall;
    @BindView(R.id.iv_call)
    public ImageView ivCall;
    @BindView(R.id.ll_call)
    public LinearLayout llCall;
    @BindView(R.id.ll_end_call)
    public LinearLayout llEndCall;
    /**
     * Surface for the peer's intro video. It is made visible only when shouldPlayVideo passes.
     */
    @BindView(R.id.video_bg_calling)
    public TextureView mTextureView;
    @BindView(R.id.video_overlay)
    public View mVideoOverLayer;

    /**
     * Created in initView, which runs in onCreate before fetchBabyInfo is started, so
     * applyBabyInfo finds it set. It is cleared in onDestroy.
     */
    public TextureVideoPlayer textureVideoPlayer;

    /**
     * Created with the activity on the main thread. It delays the paid-status check after a
     * payment by 1 s.
     */
    public Handler handler2 = new Handler();

    /**
     * Read from KEY_IS_GUIDE_CALLING on incoming calls only. It changes what both buttons do in
     * onClick.
     */
    public boolean isGuideCalling = false;

    /**
     * Holds the activity through a WeakReference so that a pending delayed message does not keep a
     * finished activity reachable. onDestroy also removes every pending message.
     */
    public static class TimeoutHandler extends android.os.Handler {
        public WeakReference<CallActivity> activityRef;

        public TimeoutHandler(CallActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // If the activity has already been collected, the message is dropped with no hang-up.
            CallActivity activity = activityRef.get();
            if (activity != null) {
                // Both roles send cancelChat with reason "timeout" and then finish. Only the
                // outgoing side (fromId 0) also toasts the try-later text.
                if (activity.fromId == 0) {
                    // 加上一个提示
                    activity.hangUpWithReason("timeout");
                    ToastUtils.showToastRes(R.string.toast_time_out_please_try_later);
                } else {
                    activity.hangUpWithReason("timeout");
                }
                activity.finish();
            }
        }
    }

    /**
     * Receives the single timeout message posted in onCreate.
     */
    public TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    //初始化
    private void initView() {
        // The cache is consulted only if name, avatar or country is missing, and it then
        // overwrites all three. The cached value is split on "&==&" into name, avatar and country,
        // in that order, so it must hold at least three parts; the limit -1 keeps empty ones, as in
        // "Ann&==&&==&".
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(avatar) || TextUtils.isEmpty(userName)) {
            String cachedUserInfo;
            // Outgoing calls look up the cache by toUserId, incoming ones by fromId.
            if (fromId == 0) {
                cachedUserInfo = UserSession.INSTANCE.getSettings().getUserInfo(String.valueOf(toUserId));
            } else {
                cachedUserInfo = UserSession.INSTANCE.getSettings().getUserInfo(String.valueOf(fromId));
            }
            // An empty cached string leaves name, avatar and country as they came from the intent.
            if (!"".equals(cachedUserInfo)) {
                userName = cachedUserInfo.split("&==&", -1)[0];
                avatar = cachedUserInfo.split("&==&", -1)[1];
                country = cachedUserInfo.split("&==&", -1)[2];
            }
        }

        // getInt returns 0 for a missing age extra, so the name is shown alone. For example, "Ann"
        // with age 0, but "Ann,23" with age 23.
        if (age == 0) {
            tvNameAge.setText(userName);
        } else {
            tvNameAge.setText(userName + "," + age);
        }

        tvCountry.setText(country);
        // INVISIBLE rather than GONE keeps the country row's space in the layout when no country
        // is known.
        llCountry.setVisibility(TextUtils.isEmpty(country) ? View.INVISIBLE : View.VISIBLE);

        ImageLoader.loadImageWithPlaceholder(
                this,
                avatar,
                R.drawable.icon_defult_photo,
                ivPhoto
        );

        // Clicks reach onClick only once these listeners are set, which is after the intent data
        // is applied.
        ivCall.setOnClickListener(this);
        ivEndCall.setOnClickListener(this);
        textureVideoPlayer = new TextureVideoPlayer(this, mTextureView);
        // CENTER_CROP fills the texture view with the intro video and crops whatever overflows.
        textureVideoPlayer.setScaleMode(ScaleMode.CENTER_CROP);
    }

    /**
     * Loads the per-minute price from the common config and caches it in settings.
     */
    private void fetchPricePerMin() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getCommonConfig(RequestParams.create())
                .enqueue(new retrofit2.Callback<VideoPriceResponse>() {
                    @Override
                    public void onResponse(Call<VideoPriceResponse> call, Response<VideoPriceResponse> response) {
                        // A reply that arrives after the activity is gone is ignored, so neither
                        // the field nor settings change.
                        if (isActivityDead(CallActivity.this)) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            // The cached value lets a later onCreate skip this request. If the
                            // server returns 0, the cache stays 0 and the next screen fetches
                            // again.
                            pricePerMin = response.body().getResult().getVideoChatPrice();
                            UserSession.INSTANCE.getSettings().setPricePerMin(pricePerMin);
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoPriceResponse> call, Throwable t) {
                        if (isActivityDead(CallActivity.this)) {
                            return;
                        }
                        // On failure pricePerMin stays 0, so the recharge dialog and the video
                        // screen receive 0.
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }
                });
    }

    private void fetchBabyInfo() {
        // Requests the peer's profile by peerId and passes it to applyBabyInfo. API and network
        // errors are ignored, so the screen keeps what initView set.
        Map<String, String> params = RequestParams.create();
        params.put("userId", peerId);
        RetrofitClient.getInstance().getApiService(ApiService.class).getBabyInfo(params).enqueue(new NetCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail response) {
                // A null body routes to onNetworkError, which does nothing, so missing baby info leaves
                // the screen as initialised.
                if (response == null || isActivityDead(CallActivity.this)) {
                    onNetworkError("babyinfo response is null ");
                    return;
                }
                applyBabyInfo(response);
            }

            @Override
            public void onApiError(int code, String msg) {

            }

            @Override
            public void onNetworkError(String err) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two call buttons only. Every other view falls through to the empty default.
        switch (v.getId()) {
            case R.id.iv_end_call:
                // Both buttons are disabled before any request, so a second tap cannot send a
                // second hang-up while the first is in flight.
                ivCall.setEnabled(false);
                ivEndCall.setEnabled(false);
                // Outgoing and guide calls are cancelled with reason "common", and a normal
                // incoming call is refused through refuseChat. finish() runs at once without
                // waiting for either reply.
                if (fromId == 0 || isGuideCalling) {
                    hangUpWithReason("common");
                } else {
                    settleCall();
                }
                finish();
                break;
            case R.id.iv_call://被呼叫时：接听电话
                ivCall.setEnabled(false);
                ivEndCall.setEnabled(false);
                // On a guide call, answering hides the answer row, re-enables only hang-up, and
                // places an outgoing callChat to peerId, which here is the caller.
                if (isGuideCalling) {
                    llCall.setVisibility(View.GONE);
                    ivEndCall.setEnabled(true);
                    requestOutgoingCall();
                } else if (TextUtils.isEmpty(videoUrl)) {
                    // With no chatId the recharge flow opens. Otherwise only the incoming side
                    // (fromId nonzero) accepts through acceptChat.
                    if (TextUtils.isEmpty(chatId)) {
                        loadRechargeDialog();//充值
                    } else {
                        if (fromId != 0) {//被呼叫时
                            confirmCall();
                        }

                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this);
        // These window flags let the ringing screen appear over the lock screen, dismiss the
        // keyguard, turn the display on and keep it on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call);
        // bind must follow setContentView so that the @BindView fields resolve against the
        // inflated layout.
        ButterKnife.bind(this);
        ImageLoader.loadResourceImage(this, R.drawable.bg_call, ivBg);
        Bundle bundle = getIntent().getExtras();
        // With no extras neither branch runs, and initView, the permission request, the timeout
        // and the fetches still go ahead with empty fields.
        if (bundle != null) {
            from = bundle.getString(EXTRA_FROM, "");
            // A nonzero caller id marks an incoming call and shows the answer and decline row.
            if (bundle.getLong(EXTRA_FROM_ID, 0L) != 0) {
                llCall.setVisibility(View.VISIBLE);//显示“接听、拒绝”按钮
                fromId = bundle.getLong(EXTRA_FROM_ID);
                peerId = String.valueOf(fromId);
                chatId = bundle.getString(EXTRA_CHAT_ID);
                // Only the first entry of a comma-separated avatar list is kept, so "a.jpg,b.jpg"
                // gives "a.jpg". A missing extra gives "", and split then yields [""].
                avatar = bundle.getString(EXTRA_AVATAR, "").split(",")[0];
                country = bundle.getString(EXTRA_COUNTRY);
                age = bundle.getInt(EXTRA_AGE);
                userName = bundle.getString(EXTRA_NAME);
                videoUrl = bundle.getString(EXTRA_VIDEO_URL, "");
                isGuideCalling = bundle.getBoolean(KEY_IS_GUIDE_CALLING, false);
                // A non-empty videoUrl shows the free-video tip. It also makes the answer button
                // do nothing in onClick.
                if (!TextUtils.isEmpty(videoUrl)) {
                    tvTipFreeVideo.setVisibility(View.VISIBLE);
                }
                startRingingVibration();
            } else {
                // Outgoing branch. requestOutgoingCall is enqueued before initView, but Retrofit
                // delivers its reply on the main thread after onCreate returns, so the views are
                // bound by then.
                age = bundle.getInt(EXTRA_TO_USER_AGE);
                toUserId = bundle.getString(EXTRA_TO_USER_ID);
                userName = bundle.getString(EXTRA_TO_USER_NAME);
                country = bundle.getString(EXTRA_TO_USER_COUNTRY);
                peerId = toUserId;
                isOutgoing = true;
                requestOutgoingCall();//呼叫：呼叫对方
            }
        }

        initView();
        requestCallPermissions();//请求权限
        // A cached price of 0 counts as unset and triggers the network fetch. Any other value is
        // used directly.
        if (UserSession.INSTANCE.getSettings().getPricePerMin() == 0) {
            fetchPricePerMin();//拉取pricePerMin
        } else {
            pricePerMin = UserSession.INSTANCE.getSettings().getPricePerMin();
        }

        // Starts the 40 s ring window. Answering does not clear it; loadRechargeDialog or a 3010
        // event does.
        timeoutHandler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, CALL_TIMEOUT_MS);//倒计时
        // Disabled sessions skip the profile fetch, so neither the video nor the avatar background
        // is loaded.
        if (!UserSession.INSTANCE.isDisabled()) {
            fetchBabyInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops a late timeout from calling cancelChat after the
        // screen is gone.
        isOutgoing = false;
        timeoutHandler.removeCallbacksAndMessages(null);
        stopRingingVibration();
        textureVideoPlayer = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessagesFragment.MessageEvent event) {
        // IM type: 3012 finishes only the outgoing side with a reject toast, and 3013 finishes
        // either side with a cancel toast.
        if (event.getMessage().getObjectName().equals(AppConstants.MessageType.NEWMEET_IM_TYPE)) {
            IMMessage messageContent = (IMMessage) event.getMessage().getContent();
            switch (messageContent.getSubType()) {
                case AppConstants.MessageType.CODE_3012:
                    if (isOutgoing) {
                        ToastUtils.showToastRes(R.string.toast_reject);
                        finish();
                    }
                    break;
                case AppConstants.MessageType.CODE_3013:
                    ToastUtils.showToastRes(R.string.toast_cancel);
                    finish();
                    break;
            }
        } else if (event.getMessage().getObjectName().equals(AppConstants.MessageType.NEWMEET_CUSTOM_TYPE)) {
            MyMessage myMessage = (MyMessage) event.getMessage().getContent();
            // The body is parsed with Gson before the sub-type switch, although only 3010 reads
            // it.
            MessageBody body = new Gson().fromJson(myMessage.getBody(), MessageBody.class);
            switch (myMessage.getSubType()) {
                // 3001 toasts a timeout and finishes without calling cancelChat.
                case AppConstants.MessageType.CODE_3001:
                    ToastUtils.showToastRes(R.string.toast_time_out);
                    finish();

                    break;

                // 3010 stops the timeout and accepts only if the event's chatId equals this
                // screen's chatId. Events for other rooms still clear the timeout.
                case AppConstants.MessageType.CODE_3010:
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (body.getChatId().equals(chatId)) {
                        confirmCall();
                    }
                    break;
                // 3011 goes straight to validateChat and the video screen with no chatId check.
                case AppConstants.MessageType.CODE_3011:
                    openVideoChat();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If any of the three results is denied, the screen ends with a toast naming all three
        // permissions. Reading indexes 0 to 2 relies on checkPermission always requesting the full
        // three-entry PERMISSIONS array.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtils.showToast("Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Silences ringing once the screen is no longer visible. onDestroy repeats the same call.
        stopRingingVibration();
    }

    //关联数据
    private void applyBabyInfo(UserDetail babyInfo) {
        // Applies the fetched profile. The first avatar entry replaces the photo, then either the
        // intro video plays behind the overlay or the first non-empty avatar becomes the
        // background. A null profile changes nothing.
        if (babyInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(babyInfo.getAvatar())) {
            // Keeps the avatar field in step with the profile, so openVideoChat passes this first
            // entry on.
            avatar = babyInfo.getAvatar().split(",")[0];
            ImageLoader.loadImageWithPlaceholder(
                    CallActivity.this,
                    avatar,
                    R.drawable.icon_defult_photo,
                    ivPhoto
            );
        }

        // The intro video is used only when shouldPlayVideo passes. The overlay is made visible in
        // both branches, while the texture view is shown only here.
        if (shouldPlayVideo(babyInfo)) {
            mTextureView.setVisibility(View.VISIBLE);
            mVideoOverLayer.setVisibility(View.VISIBLE);

            textureVideoPlayer.play(
                    Uri.parse(babyInfo.getVideoIntroduction()),
                    true,
                    true
            );
            textureVideoPlayer.start();
        } else {
            mTextureView.setVisibility(View.GONE);
            mVideoOverLayer.setVisibility(View.VISIBLE);

            String avatarList = babyInfo.getAvatar();
            if (!TextUtils.isEmpty(avatarList)) {
                // Empty entries are skipped, so ",b.jpg" puts "b.jpg" in the background. If every
                // entry is empty, ivBg keeps the bg_call image set in onCreate.
                String[] avatars = avatarList.split(",");
                for (String avatar : avatars) {
                    if (!TextUtils.isEmpty(avatar)) {
                        ImageLoader.loadImage(
                                CallActivity.this,
                                avatar,
                                ivBg
                        );
                        break;
                    }
                }
            }
        }
    }

    //请求权限
    private void requestCallPermissions() {
        // Runtime permission prompts exist only from API 23 (M). On older versions the permissions
        // were granted at install, so nothing is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Make sure we have access camera and microphone before call.
        if (!checkPermission(PERMISSIONS[0], PERMISSION_REQUEST_CODE) ||
                !checkPermission(PERMISSIONS[1], PERMISSION_REQUEST_CODE)) {
            return;
        }
        // Storage is checked only after audio and camera are already granted.
        if (!checkPermission(PERMISSIONS[2], PERMISSION_REQUEST_CODE)) {
            return;
        }
    }

    public void hangUpWithReason(String reason) {
        // Sends cancelChat with the current chatId and the given reason ("timeout" or "common").
        // The reply body is ignored, and only a network failure shows a toast.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_CHAT_ID, chatId);
        params.put(PARAM_REASON, reason);
        apiService.cancelChat(params).enqueue(new retrofit2.Callback<MessageEnvelope>() {
            @Override
            public void onResponse(Call<MessageEnvelope> call, Response<MessageEnvelope> response) {

            }

            @Override
            public void onFailure(Call<MessageEnvelope> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    public void confirmCall() {
        // Accepts the incoming room with acceptChat. Code 200 continues to openVideoChat, 7001
        // opens the recharge flow, and any other code finishes the screen silently.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_CHAT_ID, chatId);
        apiService.acceptChat(params).enqueue(new retrofit2.Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {

                    switch (response.body().getMessage().getCode()) {
                        case 200:
                            openVideoChat();
                            break;
                        case 7001:
                            //余额不足
                            loadRechargeDialog();
                            break;
                        default:
                            finish();
                            break;
                    }
                } else {
                    // An unsuccessful HTTP reply or an empty body toasts and leaves the screen
                    // open with both buttons still disabled.
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }


    public void openVideoChat() {
        // validateChat checks that the room is still usable before the video screen opens.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_CHAT_ID, chatId);
        apiService.validateChat(params).enqueue(new retrofit2.Callback<BooleanResponse>() {
            @Override
            public void onResponse(Call<BooleanResponse> call, Response<BooleanResponse> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    switch (response.body().getMessage().getCode()) {
                        case AppConstants.ResponseCode.SUCCESS_CODE:
                            // The video screen opens only when the reply has the success code and
                            // success is true. Otherwise an invalid-chat toast is shown, and the
                            // screen finishes in both cases.
                            if (response.body().getSuccess()) {//打开视频聊天界面
                                Intent intent = new Intent(CallActivity.this, VideoChatViewActivity.class);
                                intent.putExtra(EXTRA_CHAT_ID, chatId);
                                intent.putExtra(EXTRA_USER_NAME, userName);
                                // The peer id extra is toUserId for outgoing calls and fromId as a
                                // string for incoming ones.
                                intent.putExtra(EXTRA_USER_ID, fromId == 0 ? toUserId : String.valueOf(fromId));
                                intent.putExtra(EXTRA_USER_COUNTRY, country);
                                intent.putExtra(EXTRA_AVATAR, avatar);
                                intent.putExtra(EXTRA_USER_AGE, age);
                                intent.putExtra(EXTRA_PRICE, pricePerMin);//每分钟多少钱
                                startActivity(intent);
                            } else {
                                ToastUtils.showToastRes(R.string.toast_chat_id_is_invalid);
                            }
                            finish();
                            break;
                        default:
                            // Any other code toasts and leaves the screen open, so the timeout or
                            // hang-up must still end it.
                            ToastUtils.showToast(getString(R.string.request_server_failed));
                            break;
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<BooleanResponse> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    public void loadGuidePayDialog() {
        // Fetches the new-charge list and shows a NewUserRechargeDialog for the first product
        // only. A null or empty list shows nothing.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_PAY_SCENE, PAY_SCENE_NEW_CHARGE);
        apiService.getPayScene(params).enqueue(new retrofit2.Callback<GetPayListBean>() {
            @Override
            public void onResponse(Call<GetPayListBean> call, Response<GetPayListBean> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    final List<RechargeProduct> products = response.body().getPayList();
                    if (products == null || products.size() <= 0) {
                        return;
                    }
                    newUserRechargeDialog = new NewUserRechargeDialog();
                    newUserRechargeDialog.show(products.get(0), CallActivity.this, true, true);
                    newUserRechargeDialog.setOnPayClickListener(new NewUserRechargeDialog.OnPayClickListener() {
                        @Override
                        public void onPay(RechargeProduct product) {
                            // Paying always buys products.get(0), not the product argument, and
                            // passes isFromRecharge false, so no recharge-dialog analytics are
                            // sent.
                            purchaseProduct(products.get(0), false);
                        }
                    });

                    // The activity is checked again after the dialog is set up, before it is
                    // displayed.
                    if (!isActivityDead(CallActivity.this) && newUserRechargeDialog != null) {
                        newUserRechargeDialog.showDialog();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<GetPayListBean> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    public void loadRechargeDialog() {
        // Entering recharge stops the timeout and the ringing first, so the call cannot expire
        // while a product is being chosen.
        timeoutHandler.removeCallbacksAndMessages(null);
        stopRingingVibration();
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_PAY_SCENE, PAY_SCENE_RECHARGE);
        apiService.getPayScene(params).enqueue(new retrofit2.Callback<GetPayListBean>() {
            @Override
            public void onResponse(Call<GetPayListBean> call, Response<GetPayListBean> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    final List<RechargeProduct> payList = response.body().getPayList();
                    // The dialog is built only on the first successful reply. Later calls reuse
                    // it, with its first product list, and just show it again. A null list with no
                    // earlier dialog shows nothing.
                    if (rechargeDialog == null && payList != null) {
                        showRechargeDialog(payList);
                    }
                    if (!isActivityDead(CallActivity.this) && rechargeDialog != null) {
                        rechargeDialog.show();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }

            @Override
            public void onFailure(Call<GetPayListBean> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    public void markGuideCallingPaid() {
        // Asks the server whether the user has paid. On true it stores the flag in settings, which
        // stops the guide-pay gate in the dismiss listener, and closes the new-user dialog. Errors
        // are ignored.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        apiService.getPaidStatus(RequestParams.create()).enqueue(new NetCallback<PayFlags>() {
            @Override
            public void onSuccess(PayFlags response) {
                boolean payStatus = response.getPaid();
                if (payStatus) {
                    UserSession.INSTANCE.getSettings().setPaid(true);
                    // 隐藏充值弹窗
                    if (newUserRechargeDialog != null && newUserRechargeDialog.isShowing()) {
                        newUserRechargeDialog.dismissDialog();
                    }
                }
            }

            @Override
            public void onApiError(int code, String msg) {

            }

            @Override
            public void onNetworkError(String err) {

            }
        });
    }

    public void settleCall() {
        // Refuses the incoming room through refuseChat. The reply is ignored, and only a network
        // failure toasts.
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_CHAT_ID, chatId);
        apiService.refuseChat(params).enqueue(new retrofit2.Callback<MessageOnlyResponse>() {
            @Override
            public void onResponse(Call<MessageOnlyResponse> call, Response<MessageOnlyResponse> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }

            }

            @Override
            public void onFailure(Call<MessageOnlyResponse> call, Throwable t) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    public void startRingingVibration() {
        // Follows the ringer mode: silent does nothing, vibrate only vibrates, and normal plays
        // the ringtone and vibrates.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // In the pattern {1000, 1000}, the first value is a 1000 ms wait and the second
                // 1000 ms of vibration. Repeat index 0 loops from the start until cancel() is
                // called.
                vibrator.vibrate(new long[]{1000, 1000}, 0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                SoundPlayer.getInstance(this).playRingtone();
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{1000, 1000}, 0);
                break;
        }
    }

    public void stopRingingVibration() {
        // 停止震动
        if (vibrator != null) {
            vibrator.cancel();
        }
        SoundPlayer.getInstance(this).stop();
    }

    public void requestOutgoingCall() {
        // 获取babyId发送到服务器
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        Map<String, String> params = RequestParams.create();
        params.put(PARAM_TO_ID, peerId);
        params.put(PARAM_SCENE, SCENE_MSG);
        apiService.callChat(params).enqueue(new retrofit2.Callback<ChatRoomResponse>() {
            @Override
            public void onResponse(Call<ChatRoomResponse> call, Response<ChatRoomResponse> response) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {

                    ChatRoomResponse chatRoomResponse = response.body();

                    switch (chatRoomResponse.getMessage().getCode()) {
                        case CODE_CALL_ERROR:
                            ToastUtils.showToast(String.valueOf(chatRoomResponse.getMessage().getMessageInfo()));
                            finish();
                            break;
                        case 200:
                            // The local chatId shadows the field, hence the explicit
                            // CallActivity.this.chatId. A value containing ":" is stored without
                            // checking peer status.
                            String chatId = chatRoomResponse.getResult().getChatId();
                            if (chatId.contains(":")) {
                                CallActivity.this.chatId = chatId;
                            } else {
                                // Without ":", only "online" stores the room and keeps ringing.
                                // For example, "busy" toasts and finishes, and any unknown status
                                // toasts an error and finishes.
                                switch (chatRoomResponse.getResult().getPeerStatus()) {
                                    case STATUS_ONLINE:
                                        CallActivity.this.chatId = chatId;
                                        break;
                                    case STATUS_BUSY:
                                        ToastUtils.showToastRes(R.string.toast_baby_is_busy_now);
                                        finish();
                                        break;
                                    case STATUS_OFFLINE:
                                        ToastUtils.showToastRes(R.string.toast_baby_is_offline);
                                        finish();
                                        break;
                                    default:
                                        ToastUtils.showToastRes(R.string.toast_error);
                                        finish();
                                        break;
                                }
                            }
                            break;
                        case CODE_BABY_BUSY:
                            ToastUtils.showToastRes(R.string.baby_is_busy_now);
                            finish();
                            break;
                        case CODE_BABY_OFFLINE:
                            ToastUtils.showToastRes(R.string.toast_baby_is_offline);
                            finish();
                            break;
                        // Not enough balance: the recharge flow stops the timeout and ringing and
                        // shows the product list.
                        case 7001:
                            // 余额不足 加载充值弹窗
                            loadRechargeDialog();
                            break;
                        // Unknown codes leave the screen ringing until the timeout or hang-up.
                        default:
                            break;
                    }

                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }

            }

            @Override
            public void onFailure(Call<ChatRoomResponse> call, Throwable t) {
                // Cleared before the liveness check, so later 3012 reject events no longer finish
                // this screen.
                isOutgoing = false;
                if (isActivityDead(CallActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.call_failure);
            }
        });
    }

    private boolean shouldPlayVideo(UserDetail detail) {
        // All four conditions must hold: the config flag, a session that is not disabled, a
        // profile, and a non-empty intro video URL.
        return VerifyCodeConfig.load().showCallingVideo
                && !UserSession.INSTANCE.isDisabled()
                && detail != null
                && !TextUtils.isEmpty(detail.getVideoIntroduction());
    }

    public void sendBabyChat(String chatId, String babyId) {
        // Posts chatId and babyId to getVideo. The reply is ignored, and only a network failure
        // toasts.
        Map<String, String> map = RequestParams.create();
        map.put(PARAM_CHAT_ID, chatId);
        map.put(PARAM_BABY_ID, babyId);
        RetrofitClient.getInstance().getApiService(ApiService.class).getVideo(map)
                .enqueue(new retrofit2.Callback<MessageWrapper>() {
                    @Override
                    public void onResponse(Call<MessageWrapper> call, Response<MessageWrapper> response) {

                    }

                    @Override
                    public void onFailure(Call<MessageWrapper> call, Throwable t) {
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }
                });

    }

    public void sendIMMessage(String msg, int subType, String data) {
        // Sends an IMMessage built from the text, sub-type and data as a private-conversation
        // message to toUserId. All three send callbacks are empty, so the result is not reported
        // anywhere.
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        IMMessage imMessage = new IMMessage(msg, subType, data);
        Message message = Message.obtain(toUserId, conversationType, imMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 若余额不足，显示充值弹窗
     */
    public void showRechargeDialog(List<RechargeProduct> payList) {
        // Builds the dialog without showing it; loadRechargeDialog shows it right after. The
        // transparent window background replaces the default dialog backdrop, so only the inflated
        // layout is drawn.
        rechargeDialog = new AlertDialog.Builder(CallActivity.this).create();
        Window window = rechargeDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT
        ));

        View view = View.inflate(this, R.layout.dialog_recharge_coin, null);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        RecyclerView rvPayList = view.findViewById(R.id.rv_pay_list);
        rvPayList.setLayoutManager(new LinearLayoutManager(CallActivity.this));
        // Tapping a product starts purchaseProduct with isFromRecharge true, which enables the
        // success analytics event.
        RechargeCoinAdapter rechargeCoinAdapter = new RechargeCoinAdapter(CallActivity.this, payList);
        rechargeCoinAdapter.setOnItemClickListener(new RechargeCoinAdapter.RechargeProductListener() {
            @Override
            public void onProductClick(RechargeProduct product) {
                purchaseProduct(product, true);
            }
        });
        rvPayList.setAdapter(rechargeCoinAdapter);
        // For example, pricePerMin 60 gives "60" followed by the price_per_min text. It shows 0
        // while the price fetch is still pending.
        tvPrice.setText(pricePerMin + getString(R.string.price_per_min));
        rechargeDialog.setView(view);
        // Not cancelable, so back presses and outside taps do not close it. Only the close icon or
        // a completed payment dismisses it.
        rechargeDialog.setCancelable(false);

        rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final ChargeLimitConfig gateConfig = ChargeLimitConfig.load();
                // Every dismissal adds one to a count stored in the settings store, so it carries
                // across screens. The check uses equality, so with a charge index of 3 only the
                // third dismissal opens the guide-pay dialog, and the fourth and later fall
                // through.
                int clickCount = UserSession.INSTANCE.getSettingsStore().getRetryCount();
                clickCount++;
                UserSession.INSTANCE.getSettingsStore().setRetryCount(clickCount);

                if (gateConfig.enabled && clickCount == gateConfig.getChargeIndex() &&
                        !UserSession.INSTANCE.getSettings().isPaid()) {

                    final long lastTime = UserSession.INSTANCE.getSettingsStore().getNewUserEndTime();
                    // A stored 0 means no deadline has been set yet. It is written once, as the
                    // current time plus the configured limit; for example, a limit of 3600000 ms
                    // gives one hour from now.
                    if (lastTime == 0) {
                        long t = System.currentTimeMillis() + gateConfig.getTimeLimitMillis();
                        UserSession.INSTANCE.getSettingsStore().setNewUserEndTime(t);
                    }

                    // Returning here keeps the screen open behind the guide dialog instead of
                    // finishing it.
                    loadGuidePayDialog();//加载充值弹窗
                    return;
                }

                // On an incoming call with no room, ActivityFinishEvent is posted and MainActivity
                // is started. Every other case just finishes this screen.
                if (TextUtils.isEmpty(chatId) && fromId != 0) {
                    EventBus.getDefault().post(new BaseActivity.ActivityFinishEvent());
                    Intent intent = new Intent(CallActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
            }
        });

        // The product ids are queried as "inapp" SKUs so the list can show store-formatted prices.
        final List<String> productIds = new ArrayList<>();
        for (RechargeProduct product : payList) {
            productIds.add(product.productId);
        }
        BillingManager.getInstance().querySkuDetails("inapp", productIds, (result, skuDetailsList1) -> {
            // Response code 0 is the billing OK result. The reply is dropped if the activity is
            // gone or the dialog is no longer showing.
            if (result.getResponseCode() == 0) {
                if (isActivityDead(CallActivity.this)) {
                    return;
                }

                if (rechargeDialog == null || !rechargeDialog.isShowing()) {
                    return;
                }

                if (skuDetailsList1 != null && !skuDetailsList1.isEmpty()) {
                    // Each product is matched to its SKU by id and takes the store price text, the
                    // micros amount and the currency code. Unmatched products keep their server
                    // values, and the adapter then redraws.
                    for (RechargeProduct product : payList) {
                        for (SkuDetails skuDetail : skuDetailsList1) {
                            if (TextUtils.equals(product.productId, skuDetail.getSku())) {
                                product.gpPrice = skuDetail.getPrice();
                                product.priceAmount = skuDetail.getPriceAmountMicros();
                                product.priceCurrency = skuDetail.getPriceCurrencyCode();
                                break;
                            }
                        }
                    }
                    rechargeCoinAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean checkPermission(String permission, int requestCode) {
        // Returns true when the permission is granted. Otherwise it requests the whole PERMISSIONS
        // array, not only the one checked, and returns false.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }

    private void purchaseProduct(RechargeProduct product, boolean isFromRecharge) {
        // Stores the chosen product and opens the payment dialog. The callbacks log which pay
        // method was picked and, on success, close both recharge dialogs.
        selectedProduct = product;
        PayDialogFragment.showPayDialogSimple(this, product, null, new PayDialogFragment.PayCallback() {
            @Override
            public void onGpaySelected() {
                Map<String, String> params = new HashMap<>();
                params.put("wk_k_from", from);
                params.put("wk_click_wallet", product.productId);
                params.put("wk_paytype", "wk_gppay");
                // Logged when Google Pay is chosen, before any payment completes, keyed by the
                // source screen and the product id.
                Analytics.track("wk_click_btn_wallet", params);
            }

            @Override
            public void onPurchasedPaytm() {
                Map<String, String> params = new HashMap<>();
                params.put("wk_k_from", from);
                params.put("wk_click_wallet", product.productId);
                params.put("wk_paytype", "wk_paytm");
                Analytics.track("wk_click_btn_wallet", params);
            }

            @Override
            public void onPaid(int payType) {
                // A successful payment closes whichever recharge dialog is showing. Closing
                // rechargeDialog runs its dismiss listener, which counts a dismissal and may
                // finish the screen.
                if (newUserRechargeDialog != null && newUserRechargeDialog.isShowing()) {
                    newUserRechargeDialog.dismissDialog();
                }
                if (rechargeDialog != null && rechargeDialog.isShowing()) {
                    rechargeDialog.dismiss();
                }

                // After 1 s, the server's paid flag is fetched only if the local flag is still
                // false.
                handler2.postDelayed(() -> {
                    if (!UserSession.INSTANCE.getSettings().isPaid()) {
                        markGuideCallingPaid();
                    }
                }, 1000);

                if (isFromRecharge) {
                    Map<String, String> params = new HashMap<>();
                    params.put("wk_k_from", from);
                    // A payType of 131 is logged as "wk_paytm", and every other value as
                    // "wk_gppay".
                    params.put("wk_paytype", payType == 131 ? "wk_paytm" : "wk_gppay");
                    if (!TextUtils.isEmpty(peerId)) {
                        // The baby id is added only when peerId is non-empty.
                        params.put("wk_baby_id", peerId);
                    }
                    Analytics.track("wk_paysuccess_rechargedialog", params);
                }
            }

            @Override
            public void onDokyEnabled() {
                // Completion is handed to PayCallbackHelper together with this callback.
                PayCallbackHelper.onPayCompleted(this);
            }


            @Override
            public void onFailed(int code) {
                // The failure code is passed to PayCallbackHelper together with this callback.
                PayCallbackHelper.onPayResult(this, code);
            }
        });

    }

    /**
     * The empty body swallows back presses, so the screen closes only through hang-up, the answer
     * flow, the timeout, IM events or server replies.
     */
    @Override
    public void onBackPressed() {

    }
}
