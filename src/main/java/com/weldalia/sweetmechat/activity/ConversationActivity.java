/*
 * Runs a one-to-one chat screen with the peer given by the targetId extra. It shows the peer's
 * history from RongIMClient, sends text and gift messages, and runs a timed new-user recharge
 * offer. The peer's name and country come from a cached profile string, split on "&==&", or from a
 * server lookup that writes that cache. History is paged by message id into the shared messages
 * list, which ChatListAdapter draws newest-first. A soft-keyboard watcher sets keyboardShown, and
 * that flag decides whether older history may load and how the gift popup opens. onCreate and
 * onNewIntent must set targetId before initView, because initView reads it at once.
 */
package com.weldalia.sweetmechat.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.vanniktech.emoji.EmojiPopup;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.adpter.GiftAdapter;
import com.weldalia.sweetmechat.bean.GetPayListBean;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;
import com.weldalia.sweetmechat.fragment.MessagesFragment;

import app.chat.adapter.ChatListAdapter;
import app.model.WalletResponse;
import app.model.RechargeProduct;
import app.model.ItemListResponse;
import app.model.PayFlags;
import app.model.UserBasicInfo;
import app.payment.model.RechargeStatus;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants;
import app.config2.ChargeLimitConfig;
import app.im.IMHelper;
import app.util.DebugLog;
import app.util.DensityUtils;
import app.util.SoftKeyboardWatcher;
import app.util.ToastUtils;
import app.util.DateUtils;
import app.util.ImageLoader;
import session.UserSession;
import app.payment.dialog.NewUserRechargeDialog;
import app.payment.dialog.PayDialogFragment;
import app.payment.dialog.PayCallbackHelper;
import app.payment.dialog.SpaceItemDecoration;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method serves the back, video-call, emoji, gift, send and input views, branching on
 * the view id.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.rv_chatlist)
    public RecyclerView rvChatlist;

    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.iv_vedio_chat)
    public ImageView ivVedioChat;

    @BindView(R.id.et_input)
    public EditText etInput;
    @BindView(R.id.iv_emoji)
    public ImageView ivEmoji;
    @BindView(R.id.iv_gift)
    public ImageView ivGift;
    @BindView(R.id.iv_send)
    public ImageView ivSend;
    @BindView(R.id.rl_new_user_benefits)
    public RelativeLayout rlNewUserBenefits;
    @BindView(R.id.tv_cut_down_time)
    public TextView tvCutDownTime;
    @BindView(R.id.rl_root)
    public RelativeLayout rlRoot;
    @BindView(R.id.rl_actions)
    public RelativeLayout rlActions;
    @BindView(R.id.rl_input)
    public RelativeLayout rlInput;


    /**
     * These keys serve as intent extras (TARGET_ID_KEY, NEED_BACK_HOME_KEY, FROM_KEY) and as
     * request-parameter names for the API calls below.
     */
    public static final String TAG = "ConversationActivity";
    public static final String TARGET_NAME_KEY = "targetName";
    public static final String TARGET_ID_KEY = "targetId";
    public static final String NEED_BACK_HOME_KEY = "needBackHome";
    public static final String USER_ID_KEY = "userId";
    public static final String PAY_SCENE_KEY = "payScene";
    public static final String TO_USER_ID_KEY = "toUserId";
    public static final String CODE_KEY = "code";
    public static final String SCENE_KEY = "scene";
    public static final String FROM_KEY = "from";

    /**
     * Extras handed to CallActivity from the video-call button. TO_USER_ID_EXTRA holds the same
     * string as TO_USER_ID_KEY.
     */
    public static final String TO_USER_ID_EXTRA = "toUserId";
    public static final String TO_USER_NAME_EXTRA = "toUserName";
    public static final String TO_USER_COUNTRY_EXTRA = "toUserCountry";

    /**
     * Request code passed to startActivityForResult when the call screen is opened.
     */
    public static final int REQUEST_CODE_CALL = 1001;
    /**
     * Sent as the scene parameter with every gift request made here.
     */
    public static final String SCENE_IM = "IM";
    /**
     * The pay scene that loadNewUserPayDialog asks the server to price.
     */
    public static final String SCENE_NEW_CHARGE = "NEWCHARGE";



    /**
     * The peer's IM id. initView turns it into the notification id with Integer.valueOf, so it
     * must be a decimal int string.
     */
    public String targetId;
    public String targetName;
    public String country;
    public String userName;
    // 消息列表
    public ChatListAdapter chatAdapter;
    /**
     * Shared with ChatListAdapter. Index 0 is the newest message, because sent texts are inserted
     * at 0. Older pages are appended at the end.
     */
    public List<Message> messages = new ArrayList<>();

    // 加载更多
    public boolean canLoadMore = false;
    //此条消息之前的消息，
    public int lastMessageId = -1;
    //每次加载多少条
    public int pageSize = 40;
    public boolean isLoadingHistory = false;
    public boolean unusedFlag = false;

    public LinearLayoutManager layoutManager;

    // 礼物popup
    public PopupWindow giftPopup;
    /**
     * Rebuilt by each setupGiftPopup call. It draws the shared gifts list.
     */
    public GiftAdapter giftAdapter;
    /**
     * Filled in place by loadGifts, so the adapter keeps pointing at the same list.
     */
    public List<ItemListResponse.PayItem> gifts = new ArrayList<>();

    /**
     * Null until the new-user price list comes back with at least one product. Until then the
     * benefits banner does nothing on click.
     */
    public NewUserRechargeDialog payDialog;

    /**
     * The product last handed to showPayDialog.
     */
    public RechargeProduct selectedProduct;

    /**
     * Created on the main thread, so the countdown ticks and the delayed pay check run there.
     * onDestroy clears it and sets it to null.
     */
    public android.os.Handler handler = new android.os.Handler();

    /**
     * Set once the countdown and offer dialog have started, so they run once per activity
     * instance.
     */
    public boolean cutDownStarted = false;

    /**
     * Guards against adding the local IMHelper messages more than once between two resets of the
     * list.
     */
    public boolean localMessagesLoaded;

    public TextView tvHint;

    /**
     * When true, finish() opens MainActivity before this screen closes.
     */
    public boolean needBackHome;
    //软键盘处理
    public EmojiPopup keyboardHelper;
    /**
     * Updated only by the soft-keyboard watcher. The history loader and the gift button read it.
     */
    public boolean keyboardShown = false;
    /**
     * Filled by loadUserInfo and then written into the profile cache.
     */
    public String avatar;

    /**
     * Views are bound before the extras are read. initView must run after targetId is known,
     * because it cancels a notification and clears unread state for that id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            targetId = extras.getString(TARGET_ID_KEY, "");
            needBackHome = extras.getBoolean(NEED_BACK_HOME_KEY, false);

            // The cached value has the form name&==&avatar&==&country. Index 0 is the name and
            // index 2 is the country. For example, "name&==&pic&==&IN" gives the country IN. A
            // two-part value such as "name&==&pic" leaves the country empty.
            String userProfile = UserSession.INSTANCE.getSettings().getUserInfo(targetId);
            if(!TextUtils.isEmpty(userProfile)){
                targetName = userProfile.split("&==&")[0];
                if(userProfile.split("&==&").length>2){
                    country = userProfile.split("&==&")[2];
                }else{
                    country = "";
                }
            }else{
                // With no cached profile, targetName and the title are filled in when
                // loadUserInfo returns.
                loadUserInfo(targetId);
            }
        }
        initView();
        loadMessages(false);
    }

    /**
     * The same instance is reused for a new peer, so the peer fields are read again. initView
     * rebuilds the adapter, listeners and gift popup, and the reset load clears the old peer's
     * messages. The input box is emptied and the keyboard closed so that nothing typed carries
     * over.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if(extras!=null){
            targetId = extras.getString(TARGET_ID_KEY, "");
            needBackHome = extras.getBoolean(NEED_BACK_HOME_KEY, false);

            String userProfile = UserSession.INSTANCE.getSettings().getUserInfo(targetId);
            if(!TextUtils.isEmpty(userProfile)){
                targetName = userProfile.split("&==&")[0];
                if(userProfile.split("&==&").length>2){
                    country = userProfile.split("&==&")[2];
                }else{
                    country = "";
                }
            }else{
                loadUserInfo(targetId);
            }
        }
        initView();
        hideKeyboard();
        etInput.setText("");
        loadMessages(true);
    }

    /**
     * Removes pending countdown ticks and the delayed pay check before the handler reference is
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    //监听消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessagesFragment.MessageEvent event) {
        if (event.getMessage().getTargetId().equals(targetId)) {
            lastMessageId = -1;
            clearUnreadStatus();
            loadMessages(true);
        }
    }

    /**
     * Holds all listener and adapter setup that onCreate and onNewIntent share. The emoji popup
     * and the spacing decoration are added only the first time, so repeated calls do not stack
     * them.
     */
    private void initView() {
        //屏蔽点击通知进入后通知栏依然存在
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the peer id parsed as an int, so this cancels the notification
        // for this peer only.
        notificationManager.cancel(Integer.valueOf(targetId));
        rlNewUserBenefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payDialog != null) {
                    payDialog.showDialog();
                }
            }
        });
        // Returning false lets the list still handle the touch and scroll. The touch only closes
        // the keyboard first.
        rvChatlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (keyboardShown) {
                    hideKeyboard();
                }
                return false;
            }
        });

        setupGiftPopup();
        setupKeyboardWatcher();
        clearUnreadStatus();
        // Built once and kept across onNewIntent. It is attached to the root layout and types into
        // etInput.
        if (keyboardHelper == null) {
            keyboardHelper = EmojiPopup.Builder.fromRootView(rlRoot)
                    .build(etInput);
        }
        ivEmoji.setOnClickListener(this);
        ivGift.setOnClickListener(this);
        ivVedioChat.setOnClickListener(this);
        tvName.setText(targetName);
        ivBack.setOnClickListener(this);
        // Reverse layout plus stack-from-end puts position 0, the newest message, at the bottom.
        // Scrolling up reveals higher positions, which hold older messages.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        rvChatlist.setLayoutManager(layoutManager);

        // 设置adapter
        chatAdapter = new ChatListAdapter(this, messages);

        // 相邻item间隔
        DebugLog.print(""+rvChatlist.getItemDecorationCount());
        // Without this check, each initView would add another SpaceItemDecoration and widen the
        // gaps again.
        if (rvChatlist.getItemDecorationCount() == 0) {
            rvChatlist.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 10.0F), DensityUtils.dpToPx(this, 24.0F)));
        }
        rvChatlist.setAdapter(chatAdapter);

        // 发送按钮点击事件
        ivSend.setOnClickListener(this);
        // 监听聊天列表滑动,加载聊天历史记录
        // The listener of an earlier initView (onNewIntent) is dropped, so one scroll loads one page.
        rvChatlist.clearOnScrollListeners();
        rvChatlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy is a scroll toward the top, where the older messages are. Only
                // that direction arms a history load.
                if (dy < 0) {
                    canLoadMore = true;
                } else {
                    canLoadMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When the list stops with the last loaded (oldest) message fully visible, the
                // next older page is fetched. For example, with 40 messages, position 39 becomes
                // fully visible, and loadMessages(false) asks for 40 messages older than
                // messages[39]. While the keyboard is up, no load happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取第一个完全可见item的位置
                    manager.findFirstCompletelyVisibleItemPosition();
                    // 获取最后一个完全可见item的位置
                    int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    // 滑到最早一条消息时加载更早的聊天记录
                    if (lastCompletelyVisibleItemPosition == messages.size() - 1) {
                        if (canLoadMore && !keyboardShown) {
                            loadMessages(false);
                        }
                    }
                }
            }
        });
        etInput.setOnClickListener(this);

    }
    //软键盘监听
    private void setupKeyboardWatcher() {
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardHidden(int softkeyboardHeight) {
                // The gift popup opens over the keyboard area, so it is closed along with the
                // keyboard, and both icons go back to their unselected images.
                if (giftPopup.isShowing()) {
                    giftPopup.dismiss();
                }
                ImageLoader.loadResourceImage(ConversationActivity.this, R.drawable.icon_emoji, ivEmoji);
                ImageLoader.loadResourceImage(ConversationActivity.this, R.drawable.icon_gift, ivGift);

                // The keyboard height (px, as it was when the keyboard opened) is added back
                // (hidden) or taken off (shown) from the list's height. Then the list snaps to the
                // newest message.
                int measuredHeight = rvChatlist.getMeasuredHeight();
                applyChatListHeight(measuredHeight + softkeyboardHeight);
                rvChatlist.scrollToPosition(0);
                keyboardShown = false;
            }

            @Override
            public void onKeyboardShown(int softkeyboardHeight) {
                int measuredHeight = rvChatlist.getMeasuredHeight();
                applyChatListHeight(measuredHeight - softkeyboardHeight);
                rvChatlist.scrollToPosition(0);
                keyboardShown = true;
            }
        });
    }
    //清除未读
    private void clearUnreadStatus() {
        IMHelper.CacheClearer.clear(targetId);
        if (UserSession.isLoggedIn()) {
            //清除未读状态
            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));

                }
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }else{

            EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));

        }
    }

    /**
     * The argument is the list's new height in px, not the keyboard height.
     */
    private void applyChatListHeight(int height) {
        // 获取recycleview对应的layoutParams
        ViewGroup.LayoutParams layoutParams = this.rvChatlist.getLayoutParams();
        // 更改其高度
        layoutParams.height = height;
        // 重新设置layoutParams
        this.rvChatlist.setLayoutParams(layoutParams);
    }
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Hides the keyboard using the input box's window token, but leaves focus where it is.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    /**
     * Uses the decor view's token, which works whichever view has focus. It then clears focus from
     * the input so the cursor does not stay in it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        etInput.clearFocus();
    }

    private void scrollToBottom() {
        // 滚动到底部
        rvChatlist.post(() -> {
            if (chatAdapter.getItemCount() > 0) {
                rvChatlist.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
    }

    //礼物PopupWindow
    public void setupGiftPopup() {
        View view = View.inflate(this, R.layout.popup_gift_list, null);
        RecyclerView rvGift = view.findViewById(R.id.rv_gifts);
        rvGift.setLayoutManager(new GridLayoutManager(this, 4));
        giftAdapter = new GiftAdapter(this, gifts);
        giftAdapter.setOnItemClickListener(new GiftAdapter.OnGiftClickListener() {
            @Override
            public void onGiftClick(ItemListResponse.PayItem giftItem) {
                sendGift(giftItem);
            }
        });
        rvGift.setAdapter(giftAdapter);

        giftPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 加载礼物列表
        loadGifts();
    }



    /**
     * The server charges the gift first, and only a 200 reply leads to an IM message. A 7001 reply
     * shows a not-enough-coins toast and opens the wallet. Any other code is ignored without a
     * message.
     */
    public void sendGift(ItemListResponse.PayItem giftItem) {
        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(TO_USER_ID_KEY, targetId);
        params.put(CODE_KEY, String.valueOf(giftItem.getCode()));
        params.put(SCENE_KEY, SCENE_IM);
        Call<WalletResponse> request = service.sendGift(params);
        request.enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    int code = response.body().getMessage().getCode();
                    switch (code) {
                        case 200:
                            // 发送成功
                            MessageBody messageBody = new MessageBody();
                            messageBody.setCode(giftItem.getCode());
                            messageBody.setName(giftItem.getName());
                            messageBody.setIcon(giftItem.getIcon());
                            // The gift JSON is built by joining strings. For example, code 12,
                            // icon a.png and name Rose give
                            // {"code":12,"icon":"a.png","name":"Rose"}.
                            String giftJson = "{\"code\":" + giftItem.getCode() + ",\"icon\":" + "\"" + giftItem.getIcon() + "\"" + ",\"name\":" + "\"" + giftItem.getName() + "\"" + "}";
                            DebugLog.print(giftJson);
                            sendIMMessage(AppConstants.MessageType.GIFT_TYPE, AppConstants.MessageType.CODE_1001, giftJson);
                            break;
                        case 7001:
                            ToastUtils.showToastRes(R.string.toast_coins_not_enough);
                            Intent intent = new Intent(ConversationActivity.this, MyWalletActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }
            @Override
            public void onFailure(Call<WalletResponse> call, Throwable t) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    //礼物消息发送
    public void sendIMMessage(String msgType, int code, String content) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        IMMessage imMessage = new IMMessage(msgType, code, content);
        Message message = Message.obtain(targetId, conversationType, imMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                loadMessages(true);
            }
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.toast_send_msg_error);
            }

            @Override
            public void onAttached(Message message) {

            }
        });
    }
    //软件盘打开
    public static void showKeyboard(Activity context, EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * 发送消息
     */
    public void sendTextMessage() {
        if (UserSession.INSTANCE.getSettings().getVipExpireTime() < System.currentTimeMillis()) {
            Map<String,String> paramss=new HashMap<>();
            paramss.put("wk_baby_id", String.valueOf(targetId));
            paramss.put("wk_k_from","wk_chat_fragment");
            FlurryAgent.logEvent("wk_show_vip",paramss);
            Intent intent = new Intent(this, VipActivity.class);
            intent.putExtra(FROM_KEY,"wk_m_im");
            intent.putExtra("baby_id", targetId);
            startActivity(intent);
            return;
        }
        String content = etInput.getText().toString();
        if(!TextUtils.isEmpty(content)){
            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
            TextMessage textMessage = TextMessage.obtain(content);
            Message message = Message.obtain(targetId, conversationType, textMessage);
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onSuccess(Message message) {
                    // Only a confirmed send clears the box and puts the message at index 0, the
                    // newest slot. Scrolling to position 0 shows it at the bottom of the reversed
                    // list.
                    etInput.setText("");
                    messages.add(0,message);
                    chatAdapter.notifyDataSetChanged();
                    rvChatlist.scrollToPosition(0);
                }
                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showToastRes(R.string.toast_send_msg_error);
                }
                @Override
                public void onAttached(Message message) {

                }
            });

        }
    }
   //加载对方用户信息
    public void loadUserInfo(String targetId) {

        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(USER_ID_KEY, targetId);
        Call<app.model.BaseResponse<UserBasicInfo>> request = service.getUserInfo(params);
        request.enqueue(new NetCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo result) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                // A null field becomes a single space, not an empty string. String.split drops
                // trailing empty parts, so a country of "" would give only two parts, and the
                // read-back would then lose the country.
                avatar = result.getAvatar() == null ? " ":result.getAvatar();
                userName = result.getNickName() == null ? " ":result.getNickName();
                targetName = userName;
                country = result.getCountry() == null ? " ":result.getCountry();
                // The cache is written in the same &==& order that onCreate and onNewIntent read
                // back: name, avatar, country, with the stand-ins above for missing parts.
                UserSession.INSTANCE.getSettings().putUserInfo(result.getUserId(),userName + "&==&" + avatar + "&==&" + country);
                tvName.setText(userName);
            }
            // Network errors are dropped without a message. Only API errors show a toast.
            @Override
            public void onNetworkError(String result) {

            }
            @Override
            public void onApiError(int code, String message) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    //关闭activity
    @Override
    public void finish() {
        if (needBackHome) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RechargeStatus event) {
        if (event.isRecharged()) {
            rlNewUserBenefits.setVisibility(View.GONE);
        }
    }

    /**
     * Records the product and opens the pay sheet for it. After a payment the banner and offer
     * dialog close. One second later, if the session is still not marked paid, the server is asked
     * through checkPaidStatus. The other callbacks are passed to PayCallbackHelper together with
     * the callback object itself.
     */
    private void showPayDialog(RechargeProduct product) {
        selectedProduct = product;
        PayDialogFragment.showPayDialogSimple(this, product, null, new PayDialogFragment.PayCallback() {
            @Override
            public void onPaid(int pricePaid) {
                rlNewUserBenefits.setVisibility(View.GONE);
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.hide();
                }
                // 延迟刷新支付状态
                handler.postDelayed(() -> {
                    if (!UserSession.INSTANCE.getSettings().isPaid()) {
                        checkPaidStatus();
                    }
                }, 1000);
            }

            @Override
            public void onPurchasedPaytm() {
                PayCallbackHelper.onPayCancelled(this);
            }

            @Override
            public void onGpaySelected() {
                PayCallbackHelper.onPayStarted(this);
            }

            @Override
            public void onDokyEnabled() {
                PayCallbackHelper.onPayCompleted(this);
            }

            @Override
            public void onFailed(int code) {
                PayCallbackHelper.onPayResult(this, code);
            }
        });
    }

    ///加载新人的价格
    public void loadNewUserPayDialog() {
        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(PAY_SCENE_KEY, SCENE_NEW_CHARGE);
        Call<GetPayListBean> request = service.getPayScene(params);
        request.enqueue(new Callback<GetPayListBean>() {
            @Override
            public void onResponse(Call<GetPayListBean> call, Response<GetPayListBean> response) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    List<RechargeProduct> payList = response.body().getPayList();
                    if (payList != null && payList.size() > 0) {
                        payDialog = new NewUserRechargeDialog();
                        payDialog.show(payList.get(0), ConversationActivity.this,false, false);
                        payDialog.setOnPayClickListener(new NewUserRechargeDialog.OnPayClickListener() {
                            @Override
                            public void onPay(RechargeProduct selectedProduct) {
                                showPayDialog(payList.get(0));
                            }
                        });
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.request_server_failed));
                }
            }
            @Override
            public void onFailure(Call<GetPayListBean> call, Throwable t) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }
        });
    }

    /**
     * Asks the server whether the user has paid. If so, the flag is saved in the session and the
     * banner and offer dialog are hidden. If not, the banner is shown only while the new-user end
     * time is still ahead. Network errors are ignored.
     */
    public void checkPaidStatus() {
        ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        Call<app.model.BaseResponse<PayFlags>> request = service.getPaidStatus(params);
        request.enqueue(new NetCallback<PayFlags>() {
            @Override
            public void onSuccess(PayFlags result) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                if (result.getPaid()) {
                    UserSession.INSTANCE.getSettings().setPaid(true);
                    rlNewUserBenefits.setVisibility(View.GONE);
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.hide();
                    }
                } else {
                    if (UserSession.INSTANCE.getSettingsStore().getNewUserEndTime() > System.currentTimeMillis()) {
                        rlNewUserBenefits.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onApiError(int code, String message) {
                if (isActivityDead(ConversationActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }

            @Override
            public void onNetworkError(String result) {

            }
        });
    }

    /**
     * Replaces the shared gifts list only when the server returns at least one gift. An empty or
     * missing result keeps whatever the grid already shows.
     */
    public void loadGifts() {
       ApiService service = RetrofitClient.getInstance().getApiService(ApiService.class);
       HashMap<String, String> params = RequestParams.create();
       Call<ItemListResponse> request = service.getGiftList(params);
       request.enqueue(new Callback<ItemListResponse>() {
           @Override
           public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
               if (isActivityDead(ConversationActivity.this)) {
                   return;
               }
               if (response.isSuccessful() && response.body() != null) {
                    List<ItemListResponse.PayItem> result = response.body().getResult();
                    if (result != null && result.size() > 0) {
                        gifts.clear();
                        gifts.addAll(result);
                        giftAdapter.notifyDataSetChanged();
                    }
               } else {
                   ToastUtils.showToast(getString(R.string.request_server_failed));
               }
           }
           @Override
           public void onFailure(Call<ItemListResponse> call, Throwable t) {
               if (isActivityDead(ConversationActivity.this)) {
                   return;
               }
               ToastUtils.showToast(getString(R.string.network_is_not_available));

           }
       });
    }

    //加载更多
    private void loadMessages(boolean reset) {
        if (reset) {
            // 如果是新消息，reset
            localMessagesLoaded = false;
            lastMessageId = -1;
        } else if (messages != null && messages.size() > 0) {
            // 否则设置lastMessageId获取更完整的聊天记录
           lastMessageId = messages.get(messages.size() - 1).getMessageId();
           // Clamped to 0 so that a negative id from the list is never sent as the -1 that a reset
           // uses to start from the newest message.
           if (lastMessageId < 0) {
               lastMessageId = 0;
           }
       }
        if (UserSession.isLoggedIn()) {
            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
            RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, lastMessageId, pageSize, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> remoteMessages) {
                    if (isActivityDead(ConversationActivity.this)) {
                        return;
                    }
                    // 数据返回成功，从服务器获取之前的聊天记录
                    if (reset) {
                        // 清空消息列表
                        messages.clear();
                    }
                    if (remoteMessages == null) {
                        remoteMessages = new ArrayList<>();
                    }
                    appendLocalMessages(remoteMessages);
                    // When a page comes back empty while earlier messages are shown, a toast says
                    // there is nothing older. An empty reset load returns without a message.
                    if (messages.size() > 0 && remoteMessages.size() <= 0) {
                        ToastUtils.showToastRes(R.string.toast_there_is_no_earlier_messages);
                        return;
                    }
                    if (remoteMessages.size() <= 0) {
                        return;
                    }
                    messages.addAll(remoteMessages);
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls to the newest message only while the list holds at most one page.
                    // For example, the first 40 messages scroll, but a second page (80 total)
                    // keeps the position the user scrolled to.
                    if (messages.size() <= pageSize) {
                        rvChatlist.scrollToPosition(0);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        } else {
            // 未登录，只加载本地消息
            if (reset) {
                // 清空消息列表
                messages.clear();
            }
            // Without a login only local history exists, so it is loaded once per reset and there
            // is no paging. The local variable hides the messages field, so this.messages is the
            // shared list.
            if (!localMessagesLoaded) {
                localMessagesLoaded = true;
                List<Message> messages = IMHelper.getMessages(targetId);
                Collections.reverse(messages);
                this.messages.addAll(messages);
                chatAdapter.notifyDataSetChanged();
                if (this.messages.size() <= pageSize) {
                    rvChatlist.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Local IMHelper messages go after the remote ones, at the older end, only when the server
     * page comes back short. For example, 12 of 40 triggers the append, while a full 40 waits for
     * a later page. After one append, nothing more is added until the next reset.
     */
    private void appendLocalMessages(List<Message> remoteMessages) {
        // 如果已经有本地消息直接return
        if (localMessagesLoaded) {
            return;
        }
        // 如果消息少于pageSize，添加本地消息
        if (remoteMessages.size() < pageSize) {
            localMessagesLoaded = true;
            List<Message> messages = IMHelper.getMessages(targetId);
            Collections.reverse(messages);
            remoteMessages.addAll(messages);
        }
    }


    /**
     * Runs on every return to the screen. It checks pay status with the server until the session
     * says paid, then shows or hides the new-user banner from the stored end time. The offer
     * dialog and countdown start only on the first visible start inside the window.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!UserSession.INSTANCE.getSettings().isPaid()) {
            // 校验支付状态
            checkPaidStatus();
        }
        if (ChargeLimitConfig.load().enabled && !UserSession.INSTANCE.getSettings().isPaid()) {
            Long endTime = UserSession.INSTANCE.getSettingsStore().getNewUserEndTime();
            // endTime is in epoch milliseconds. Once it has passed, the banner is hidden on each
            // later onStart.
            if (endTime > System.currentTimeMillis()) {
                rlNewUserBenefits.setVisibility(View.VISIBLE);
                // cutDownStarted stops later onStart calls from opening the offer dialog again or
                // starting a second countdown.
                if (!cutDownStarted) {
                    loadNewUserPayDialog();
                    cutDownStarted = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ticks once a second on the main thread until the activity is dead
                            // (onDestroy removes the pending tick).
                            // 判断是否还在倒计时内
                            if (endTime > System.currentTimeMillis()) {
                                // 显示倒计时时间
                                tvCutDownTime.setText(DateUtils.formatClockDuration((endTime - System.currentTimeMillis()) / 1000));

                                if (payDialog != null) {
                                    payDialog.updateCountDown();
                                }
                            } else {
                                // 倒计时结束，隐藏界面
                                rlNewUserBenefits.setVisibility(View.GONE);
                                if (payDialog != null && payDialog.isShowing()) {
                                    payDialog.hide();
                                }
                            }
                            handler.postDelayed(this, 1000);
                        }
                    });
                }
            } else {
                rlNewUserBenefits.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each panel action first closes the other panels and resets their icons, so at most one of
     * the emoji panel and the gift popup is open, each with a matching selected icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_vedio_chat:
                Map<String,String> params=new HashMap<>();
                params.put("wk_baby_id", String.valueOf(targetId));
                params.put("wk_k_from","wk_chat_fragment");
                FlurryAgent.logEvent("wk_click_im_video_btn",params);
                //表情
                ImageLoader.loadResourceImage(this, R.drawable.icon_emoji, ivEmoji);
                //礼物
                ImageLoader.loadResourceImage(this, R.drawable.icon_gift, ivGift);
                //软键盘
                if (keyboardHelper.isShowing()) {
                    keyboardHelper.dismiss();
                }
                // 是否显示礼物popup
                if (giftPopup.isShowing()) {
                    giftPopup.dismiss();
                }
                // Emoji and gift panels are closed before CallActivity starts with the peer's id,
                // name and country.
                Intent intent = new Intent(ConversationActivity.this, CallActivity.class);
                intent.putExtra(TO_USER_ID_EXTRA, targetId);
                intent.putExtra(TO_USER_NAME_EXTRA, targetName);
                intent.putExtra(TO_USER_COUNTRY_EXTRA, country);
                startActivityForResult(intent, REQUEST_CODE_CALL);
                break;
            // The click event is logged after sendTextMessage returns, even when the VIP check
            // redirected or the text was empty.
            case R.id.iv_send:
                sendTextMessage();
                Map<String,String> sendParams=new HashMap<>();
                sendParams.put("wk_baby_id", String.valueOf(targetId));
                sendParams.put("wk_k_from","wk_chat_fragment");
                FlurryAgent.logEvent("wk_click_im_btn",sendParams);
                break;
            case R.id.iv_gift:
                keyboardHelper.dismiss();
                ImageLoader.loadResourceImage(this, R.drawable.icon_emoji, ivEmoji);
                // 是否显示礼物popup
                if (giftPopup.isShowing()) {
                    giftPopup.dismiss();
                    ImageLoader.loadResourceImage(this, R.drawable.icon_gift, ivGift);
                } else {
                    // The gift popup opens 200 ms after the keyboard is requested, and
                    // onKeyboardHidden closes it again, so it stays open only while the keyboard
                    // is up. This Handler is not the handler field, so onDestroy does not remove
                    // this post.
                    if (!keyboardShown) {
                        showKeyboard(this, etInput);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 防止activity销毁后仍然show一个window出现异常
                                if (!isActivityDead(ConversationActivity.this)) {
                                    giftPopup.showAsDropDown(rlActions);

                                }
                            }
                        }, 200);
                    } else {
                        giftPopup.showAsDropDown(rlActions);
                    }
                    ImageLoader.loadResourceImage(this, R.drawable.icon_gift_select, ivGift);
                }
                break;
            // The gift popup closes first. The emoji panel then toggles, and its icon shows
            // whether the panel is now open.
            case R.id.iv_emoji:
                // 是否显示礼物popup
                giftPopup.dismiss();
                ImageLoader.loadResourceImage(this, R.drawable.icon_gift, ivGift);
                //软键盘是否激活，活为ture；不活为false
                if (keyboardHelper.isShowing()) {
                    keyboardHelper.dismiss();
                    ImageLoader.loadResourceImage(this, R.drawable.icon_emoji, ivEmoji);
                } else {
                    keyboardHelper.toggle();
                    ImageLoader.loadResourceImage(this, R.drawable.icon_emoji_select, ivEmoji);
                }
                break;
            // A tap on the input closes any open emoji or gift panel and brings the keyboard up if
            // it is not already shown.
            case R.id.et_input:
                if (keyboardHelper != null && keyboardHelper.isShowing()) {
                    keyboardHelper.dismiss();
                    ImageLoader.loadResourceImage(this, R.drawable.icon_emoji, ivEmoji);
                }
                if (giftPopup != null && giftPopup.isShowing()) {
                    giftPopup.dismiss();
                    ImageLoader.loadResourceImage(this, R.drawable.icon_gift, ivGift);
                }
                if (!keyboardShown) {
                    showKeyboard(this, etInput);
                }
                break;
            // Goes through the overridden finish, which may open MainActivity first.
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
