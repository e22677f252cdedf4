/*
 * Runs an incoming free video call screen. onCreate reads the caller's details from the intent
 * extras and builds a call fragment and a video fragment from one argument bundle. It shows the
 * ringing call fragment over the hidden video fragment and arms a 40-second timeout. Outcomes
 * arrive as CallEvent posts handled on the main thread: hang-up records a rejection and tells the
 * server, accept reports the call and switches to video, and no-balance reports the end and opens
 * the wallet. If no event arrives in time, TimeoutHandler records a missed call and closes the
 * screen; each event branch clears the pending timeout first.
 */
package com.weldalia.sweetmechat.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.fragment.FreeVideoCallFragment;
import com.weldalia.sweetmechat.fragment.FreeVideoFragment;
import com.weldalia.sweetmechat.fragment.MessagesFragment;

import session.UserSession;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants;
import app.im.IMHelper;
import app.im.MessageType;
import app.model.MessageEnvelope;
import app.model.MessageOnlyResponse;
import app.model.MessageWrapper;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeVideoActivity extends BaseActivity {

    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed, so the caller rings for 40 seconds
     * before the call counts as missed.
     */
    public static final int CALL_TIMEOUT = 40000;
    /**
     * The `what` code of the timeout message. handleMessage does not check it, so any message
     * delivered to the handler takes the missed-call path.
     */
    public static final int MSG_TIMEOUT = 0;

    public static final String EXTRA_FROM_ID = "fromId";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_AGE = "age";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    public static final String EXTRA_USER_ID = "userId";

    @BindView(R.id.fl_content)
    public FrameLayout flContent;

    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_BABY_ID = "babyId";
    public static final String EXTRA_NEED_BACK_HOME = "needBackHome";
    public static final String EXTRA_REASON = "reason";

    /**
     * Sent as the `reason` parameter of cancelChat when the user cannot pay for the call. The
     * string is kept exactly as it stands.
     */
    public static final String REASON_BALANCE_NOT_ENOUGH = "balance_no_enouth";

    /**
     * Created during field initialisation with `this`. It holds only a weak reference, so a
     * pending delayed message does not keep the activity alive.
     */
    public TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    public FreeVideoCallFragment callFragment;
    public FreeVideoFragment videoFragment;

    public String chatId;
    public long fromId;
    public String avatar;
    public String country;
    public int age;
    public String name;
    public String videoUrl;
    public String sessionTag;

    /**
     * The video fragment receives every key the call fragment gets, plus the video URL and chat
     * id. Both fragments must exist before onMessageEvent runs, because the accept branch uses
     * both.
     */
    private void initView() {
        callFragment = new FreeVideoCallFragment();
        videoFragment = new FreeVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_AGE, age);
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_USER_ID, String.valueOf(fromId));
        bundle.putString(EXTRA_COUNTRY, country);
        bundle.putString(EXTRA_AVATAR, avatar);
        callFragment.setArguments(bundle);
        bundle.putString(EXTRA_VIDEO_URL, videoUrl);
        bundle.putString(EXTRA_CHAT_ID, chatId);
        videoFragment.setArguments(bundle);
        // Both fragments go into the same container. The video fragment is added first and hidden,
        // so only the call fragment is visible until a call is accepted.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, videoFragment).hide(videoFragment)
                .add(R.id.fl_content, callFragment).show(callFragment)
                .commit();
    }

    /**
     * Reports the end of the call through cancelChat with the chat id and the given reason. A
     * successful response is ignored. A failure only shows a network toast, and only while the
     * activity is still alive.
     */
    public void reportCallEnd(final String reason) {
        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.newParams();
        params.put("chatId", chatId);
        params.put("reason", reason);

        service.cancelChat(params).enqueue(new Callback<MessageEnvelope>() {
            @Override
            public void onResponse(Call<MessageEnvelope> call, Response<MessageEnvelope> response) {
                // The callback can arrive after finish(), as in the no-balance branch, so the
                // activity is checked before anything touches it.
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }

            }

            @Override
            public void onFailure(Call<MessageEnvelope> call, Throwable t) {
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    /**
     * Tells the server the call was accepted via getVideo. The caller's fromId is sent as
     * `babyId`, and only a failure produces a visible result.
     */
    public void reportBabyCall() {
        HashMap<String, String> params = RequestParams.newParams();
        params.put("chatId", chatId);
        params.put("babyId", String.valueOf(fromId));
        RetrofitClient.getInstance().getApiService(ApiService.class).getVideo(params).enqueue(new Callback<MessageWrapper>() {
            @Override
            public void onResponse(Call<MessageWrapper> call, Response<MessageWrapper> response) {
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }

            }

            @Override
            public void onFailure(Call<MessageWrapper> call, Throwable t) {
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    /**
     * Records a missed call as a received video chat message with code 7002 from the caller. When
     * logged in, it is inserted into the RongIM local store as incoming; otherwise IMHelper saves
     * a call-cancel record. In both cases the built Message is posted on EventBus so a listening
     * messages list can update.
     */
    public void insertMissedCallMessage() {
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        IMMessage content = new IMMessage(AppConstants.MessageType.VIDEO_CHAT_TYPE, AppConstants.MessageType.CODE_7002, "");
        Message message = Message.obtain(String.valueOf(fromId), conversationType, content);
        message.setSenderUserId(String.valueOf(fromId));
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setReceivedStatus(new Message.ReceivedStatus(0));
        if (UserSession.isLoggedIn()) {
            // The callback is null, so the insert result is not observed.
            RongIMClient.getInstance().insertIncomingMessage(message.getConversationType(), message.getTargetId(), message.getSenderUserId(),
                    message.getReceivedStatus(), message.getContent(), null);
        } else {
            IMHelper.INSTANCE.saveLocalMessage(MessageType.TORNENIX_CALL_CANCEL, false, String.valueOf(fromId), "");
        }

        EventBus.getDefault().post(new MessagesFragment.MessageEvent(message));
    }

    /**
     * Mirrors insertMissedCallMessage for the rejecting side. It builds an outgoing message from
     * the current user to the caller, marked SENT, with code 3012, and falls back to a local
     * call-reject record when logged out.
     */
    public void insertRejectMessage() {
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        IMMessage content = new IMMessage(AppConstants.MessageType.VIDEO_CHAT_TYPE, AppConstants.MessageType.CODE_3012, "");
        Message message = Message.obtain(String.valueOf(fromId), conversationType, content);
        message.setSenderUserId(UserSession.INSTANCE.getSettings().getUserId());
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENT);
        if (UserSession.isLoggedIn()) {
            RongIMClient.getInstance().insertOutgoingMessage(message.getConversationType(), message.getTargetId(),
                    message.getSentStatus(), message.getContent(), null);
        } else {
            IMHelper.INSTANCE.saveLocalMessage(MessageType.TORNENIX_CALL_REJECT, true, String.valueOf(fromId), "");
        }

        EventBus.getDefault().post(new MessagesFragment.MessageEvent(message));
    }

    /**
     * The local reject record is written before the refuseChat request, so it exists even if the
     * network call fails.
     */
    public void rejectCall() {
        insertRejectMessage();
        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.newParams();
        params.put("chatId", chatId);
        service.refuseChat(params).enqueue(new Callback<MessageOnlyResponse>() {
            @Override
            public void onResponse(Call<MessageOnlyResponse> call, Response<MessageOnlyResponse> response) {
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }

            }

            @Override
            public void onFailure(Call<MessageOnlyResponse> call, Throwable t) {
                if (isActivityDead(FreeVideoActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    public Vibrator vibrator;
    public Ringtone ringtone;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setTranslucent(this);
        // keep screen on, show when locked, dismiss keyguard and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_free_video_call);
        ButterKnife.bind(this);
        // With no extras at all, the fields keep their defaults (fromId 0, null strings, age 0),
        // and initView and the timeout still run.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromId = extras.getLong("fromId", 0L);
            chatId = extras.getString("chatId");
            // Only the first comma-separated entry is kept. For example, "a.jpg,b.jpg" becomes
            // "a.jpg".
            avatar = extras.getString("avatar").split(",")[0];
            country = extras.getString("country");
            age = extras.getInt("age");
            name = extras.getString("name");
            // The default empty string matters later, because the no-balance branch adds
            // needBackHome only when videoUrl is non-empty.
            videoUrl = extras.getString("videoUrl", "");
        }
        initView();
        // The timeout is armed only after the fragments are added. It fires 40000 ms later unless
        // an event branch or onDestroy removes it.
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, CALL_TIMEOUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending timeout so that a screen closed by other means does not later record
        // a missed call.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Left empty to swallow the back key. The screen can then only close through hang-up, accept
     * followed by video handling, no-balance, or the timeout.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Runs on the main thread because every branch changes fragments or finishes the activity.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(CallEvent event) {
        switch (event.type) {
            case CallEvent.TYPE_HANG_UP:
                // rejectCall starts its request before finish(). Its callbacks then return early
                // through the isActivityDead check.
                rejectCall();
                timeoutHandler.removeCallbacksAndMessages(null);
                finish();
                break;
            case CallEvent.TYPE_ACCEPTED:
                reportBabyCall();
                timeoutHandler.removeCallbacksAndMessages(null);
                // The call fragment is removed rather than hidden, so it cannot reappear. The
                // video fragment is shown before startCall is invoked on it.
                getSupportFragmentManager().beginTransaction().remove(callFragment).show(videoFragment).commit();
                videoFragment.startCall();
                break;
            case CallEvent.TYPE_NO_BALANCE:
                // The timeout is cleared first so that leaving for the wallet does not also insert
                // a missed-call message.
                timeoutHandler.removeCallbacksAndMessages(null);
                reportCallEnd(REASON_BALANCE_NOT_ENOUGH);
                Intent intent = new Intent(this, MyWalletActivity.class);
                intent.putExtra("baby_id", String.valueOf(fromId));
                // needBackHome is set only when a video URL came in the extras. For example, ""
                // leaves it out and "x.mp4" sets it to true.
                if (!TextUtils.isEmpty(this.videoUrl)) {
                    intent.putExtra(EXTRA_NEED_BACK_HOME, true);
                }
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The event posted to drive onMessageEvent. A type other than the three constants matches no
     * case and is ignored.
     */
    public static class CallEvent {
        public static final int TYPE_HANG_UP = 0;
        public static final int TYPE_ACCEPTED = 1;
        public static final int TYPE_NO_BALANCE = 2;

        public CallEvent(int type) {
            this.type = type;
        }

        public int type;
    }

    // Treats the call as missed once the timeout fires.
    public static class TimeoutHandler extends Handler {
        /**
         * If the activity has been collected, get() returns null, and the timeout then does
         * nothing.
         */
        public WeakReference<FreeVideoActivity> activityRef;

        public TimeoutHandler(FreeVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Any message reaching this handler marks the call as missed and closes the screen.
         * Callers stop this by removing pending messages before they act.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            FreeVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.insertMissedCallMessage();
                activity.finish();
            }
        }
    }
}
