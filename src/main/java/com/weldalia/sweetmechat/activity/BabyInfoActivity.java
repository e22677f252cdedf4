/*
 * Shows another user's profile, identified by the userId extra, with chat and video-call buttons.
 * onCreate binds views, moves the top bar below the status bar, and loadAll starts independent
 * asynchronous requests: profile details, online status, the video-chat price and, when the cached
 * entry is empty, the current user's own IM info. The success handlers return early once the
 * activity is dead, and only a successful profile response fills the banner and text rows and
 * attaches the chat, gift and video listeners. The chat button opens a conversation for an
 * already-greeted user and otherwise flags the user locally and sends a random greeting.
 */
package com.weldalia.sweetmechat.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.adpter.BabyInfoBannerAdapter;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import app.api.NetCallback;
import app.api.ApiHelper;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import session.UserSession;
import app.im.IMHelper;
import app.model.MapResponse;
import app.model.MediaItem;
import app.model.UserDetail;
import app.model.UserBasicInfo;
import app.model.VideoPriceResponse;
import app.tornenix.TornenixManager;
import app.util.DebugLog;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "BabyInfoActivity";

    /**
     * Starts as "1" but is overwritten from the extras whenever a bundle is present;
     * Bundle.getString yields null if that bundle lacks the key, and that null is then used as the
     * id everywhere below.
     */
    public String userId = "1";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TO_USER_AGE = "toUserAge";
    public static final String KEY_TO_USER_ID = "toUserId";
    public static final String KEY_TO_USER_NAME = "toUserName";
    public static final String KEY_TO_USER_COUNTRY = "toUserCountry";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_VIDEO_URL = "videoUrl";
    /**
     * Shared element name for the banner transition; the opened screen has to use the same name
     * for the animation to pair the views.
     */
    public static final String TRANSITION_BANNER = "666";
    public static final String KEY_TARGET_ID = "targetId";
    public static final String KEY_TARGET_NAME = "targetName";
    /**
     * Same text as KEY_USER_ID, but used as the request parameter name rather than as the intent
     * extra key.
     */
    public static final String KEY_USER_ID_BABY = "userId";
    public static final String KEY_UIDS = "uids";

    /**
     * Filled in place by the profile response, video first and then images, and passed to the
     * banner adapter once filled.
     */
    public List<MediaItem> mediaItems = new ArrayList<>();
    @BindView(R.id.banner)
    public Banner  banner;
    @BindView(R.id.iv_back)
    public ImageView   ivBack;
    @BindView(R.id.tv_name)
    public TextView  tvName;
    @BindView(R.id.iv_status)
    public ImageView  ivStatus;
    @BindView(R.id.rl_top)
    public RelativeLayout  rlTop;
    @BindView(R.id.tv_sex_age)
    public TextView  tvSexAge;
    @BindView(R.id.rl_top_back)
    public RelativeLayout  rlTopBack;
    @BindView(R.id.tv_language)
    public TextView  tvLanguage;
    @BindView(R.id.ll_1)
    public LinearLayout  ll1;
    @BindView(R.id.tv_intro)
    public TextView  tvIntro;
    @BindView(R.id.tv_price)
    public TextView  tvPrice;
    @BindView(R.id.iv_chat)
    public ImageView   ivChat;
    @BindView(R.id.tv_vedio_chat)
    public TextView tvVedioChat;
    @BindView(R.id.ll_video_chat)
    public LinearLayout     llVideoChat;
    @BindView(R.id.iv_gift)
    public ImageView  ivGift;
    @BindView(R.id.rl_bottom)
    public RelativeLayout   rlBottom;
    @BindView(R.id.tv_location)
    public TextView tvLocation;
    @BindView(R.id.ll_2)
    public LinearLayout  ll2;

    /**
     * Set by the profile response before the video button gets its listener, so CallActivity
     * receives loaded values; userAge stays 0 until then.
     */
    public int                  userAge;
    public String               userName;
    public String               userCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under it, which is why initView pushes
        // rlTop down by the bar height.
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_baby_info);
        ButterKnife.bind(this);

        // Must run before initView and loadAll, which both use userId.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            userId = bundle.getString(KEY_USER_ID);
        }

        initView();
        loadAll();
    }

    private void initView(){
        ivBack.setOnClickListener(this);

        // Set Top
        Resources res = getResources();
        // Looks up the platform's status bar height dimension by name; getIdentifier returns 0
        // when no such resource exists, and getDimensionPixelSize would then throw
        // Resources.NotFoundException.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");

        int bandHeight        = res.getDimensionPixelSize(resourceId);
        // Copying the current params keeps rlTop's width and height; setMargins replaces all four
        // margins, leaving only a top margin equal to the bar height, e.g. 72 px for a 24 dp bar
        // at density 3.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlTop.getLayoutParams());
        layoutParams.setMargins(0, bandHeight, 0, 0);
        rlTop.setLayoutParams(layoutParams);

        // A flagged user has already been greeted from this screen, so the icon shows the chat
        // image instead of the say-hi image; onClick sets the flag on the first tap.
        boolean isHaveChat = UserSession.INSTANCE.getSettings().isUserFlagged(userId);
        if(isHaveChat){
            ivChat.setImageResource(R.drawable.baby_info_chat);
        }else{
            ivChat.setImageResource(R.drawable.ic_sayhi);
        }
    }

    // load user info, online status and price
    private void loadAll(){
        // These requests are independent and their callbacks may arrive in any order; only
        // loadUserInfo enables the action buttons.
        loadUserInfo();
        loadOnlineStatus();
        loadPrice();
        // Own IM info is fetched only when the cached entry for the current user equals the empty
        // string; a null entry does not trigger it.
        if ("".equals(UserSession.INSTANCE.getSettings().getUserInfo(UserSession.INSTANCE.getSettings().getUserId()) )) {
            loadImInfo(UserSession.INSTANCE.getSettings().getUserId());
        }
    }

    private void loadUserInfo(){
        ApiService apiService = RetrofitClient.getInstance()
                .getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(KEY_USER_ID_BABY,userId);
        Call<app.model.BaseResponse<UserDetail>> call = apiService.getBabyInfo(params);
        call.enqueue(new NetCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail userInfoResp) {
                if (isActivityDead(BabyInfoActivity.this)) {
                    return;
                }

                // The video introduction, if any, goes in first so it becomes the first banner
                // page.
                if (!TextUtils.isEmpty(userInfoResp.getVideoIntroduction())) {
                    mediaItems.add(new MediaItem(MediaItem.TYPE_VIDEO, "", userInfoResp.getVideoIntroduction()));
                }

                if (!TextUtils.isEmpty(userInfoResp.getAvatar())) {
                    // The avatar field holds comma-separated image URLs; "a.jpg,b.jpg" yields two
                    // image pages after any video page.
                    String allImgs[] = userInfoResp.getAvatar().split(",");
                    for (int i = 0; i < allImgs.length; i++) {
                        mediaItems.add(new MediaItem(MediaItem.TYPE_IMAGE, allImgs[i], ""));
                    }
                }
                // The banner is built only after mediaItems is complete, since the adapter is
                // created from that list.
                setupBanner(userInfoResp);
                userAge = userInfoResp.getAge();
                userCountry = userInfoResp.getCountry();
                userName = userInfoResp.getNickName();

                tvName.setText(userInfoResp.getNickName()+ " , " + userInfoResp.getAge());

                tvIntro.setText(String.valueOf(userInfoResp.getIntroduction().getEnglish()));
                tvLocation.setText(userInfoResp.getCountry());
                ll2.setVisibility(View.VISIBLE);

                // Both info rows are revealed only here, and the chat, gift and video listeners
                // that follow are also attached only on success, so those buttons do nothing until
                // the profile and the name, age and country fields are loaded.
                tvLanguage.setText(userInfoResp.getLanguage());
                ll1.setVisibility(View.VISIBLE);
                //talk
                ivChat.setOnClickListener(BabyInfoActivity.this);
                // gift
                ivGift.setOnClickListener(BabyInfoActivity.this);
                // video
                llVideoChat.setOnClickListener(BabyInfoActivity.this);
            }

            @Override
            public void onNetworkError(String tip) {
                // A network error just stops here silently, while an API error below shows a
                // toast.
                if (isActivityDead(BabyInfoActivity.this)) {
                    return;
                }
            }

            @Override
            public void onApiError(int code, String message) {
                if (isActivityDead(BabyInfoActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    /**
     * The parameter shadows the userId field, so this request is about the id passed in, which
     * loadAll gives as the current user's id.
     */
    public void loadImInfo(String userId){
        ApiService apiService = RetrofitClient.getInstance()
                .getApiService(ApiService.class);
        HashMap<String,String> params = RequestParams.create();
        params.put("userId",userId);
        Call<app.model.BaseResponse<UserBasicInfo>> call = apiService.getUserInfo(params);
        call.enqueue(new NetCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo userInfoResp) {
                if (isActivityDead(BabyInfoActivity.this)) {
                    return;
                }
                final String  name    = userInfoResp.getNickName();
                final String  image  = userInfoResp.getAvatar();
                // The cache key is the id from the response, not the argument.
                final String  userId = userInfoResp.getUserId();
                // Example: nick, pic.jpg and FR give nick&==&pic.jpg&==&FR.
                final String cacheStr = name + "&==&" + image + "&==&" + userInfoResp.getCountry();
                UserSession.INSTANCE.getSettings().putUserInfo(
                        userId,
                        cacheStr);
            }

            // Network errors are ignored for this cache fill.
            @Override
            public void onNetworkError(String tip) {

            }

            @Override
            public void onApiError(int code, String message) {
                if (isActivityDead(BabyInfoActivity.this)) {
                    return;
                }
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }
        });
    }

    private void setupBanner(UserDetail userInfoResp) {
        // The listener branches on the item's type: images open the pager, videos open the player,
        // each with the banner as shared element.
        BabyInfoBannerAdapter adapter = new BabyInfoBannerAdapter(mediaItems, this);
        adapter.setOnItemClickListener(new BabyInfoBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaItem mediaItem) {
                switch (mediaItem.getType()) {
                    case MediaItem.TYPE_IMAGE:
                        Intent intent = new Intent(BabyInfoActivity.this, ViewPagerActivity.class);
                        // The avatar string is split again to find the clicked URL's position
                        // among images only, so a leading video page does not shift it; if a URL
                        // repeats, the last match wins, e.g. a,b,a clicked on a gives 2, and no
                        // match leaves 0.
                        String allImgs[] = userInfoResp.getAvatar().split(",");
                        int index = 0;
                        for (int i = 0; i < allImgs.length; i++) {
                            if (allImgs[i].equals(mediaItem.getImgUrl())) {
                                index = i;
                            }
                        }
                        // The pager gets the full image array plus the start index.
                        intent.putExtra(KEY_IMAGES, userInfoResp.getAvatar().split(","));
                        intent.putExtra(KEY_CURRENT, index);
                        // Below LOLLIPOP the screen starts without an options bundle. From
                        // LOLLIPOP on, makeSceneTransitionAnimation gets banner and
                        // TRANSITION_BANNER, and toBundle() supplies the Bundle.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent);
                        } else {
                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(BabyInfoActivity.this, banner, TRANSITION_BANNER);
                            startActivity(intent,options.toBundle());
                        }
                        break;
                    case MediaItem.TYPE_VIDEO:
                        Intent videoIntent = new Intent(BabyInfoActivity.this, VideoActivity.class);
                        videoIntent.putExtra(KEY_VIDEO_URL, mediaItem.getVideoUrl());
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(videoIntent);
                        } else {
                            ActivityOptionsCompat videoOptions = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(BabyInfoActivity.this, banner, TRANSITION_BANNER);
                            startActivity(videoIntent,videoOptions.toBundle());
                        }
                        break;
                }
            }
        });
        banner.setIndicator(new CircleIndicator(this));
        banner.setAdapter(adapter);
        // Auto-scroll is off, so pages change only by swiping.
        banner.isAutoLoop(false);
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        banner.setIndicatorSelectedColor(getResources().getColor(R.color.indicatorSelectColor));
        banner.setIndicatorNormalColor(getResources().getColor(R.color.indicatorNormalColor));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_chat: // talk
                // Both chat events carry the same user id and source parameters.
                Map<String, String> messageEvent = new HashMap<>();
                messageEvent.put("wk_baby_id", String.valueOf(userId));
                messageEvent.put("wk_k_from", "wk_baby_fragment");
                FlurryAgent.logEvent("wk_click_btn_bd_message", messageEvent);
                FlurryAgent.logEvent("wk_show_imchat_p", messageEvent);

                // The first tap on an unflagged user greets; every later tap opens the
                // conversation, since the flag is set before the greeting is sent.
                boolean isHaveChat = UserSession.INSTANCE.getSettings().isUserFlagged(userId);
                if(isHaveChat){
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra(KEY_TARGET_ID, userId);
                    intent.putExtra(KEY_TARGET_NAME,userName);
                    startActivity(intent);
                }else{
                    UserSession.INSTANCE.getSettings().setUserFlagged(userId);
                    ivChat.setImageResource(R.drawable.baby_info_chat);
                    String[] items = getResources().getStringArray(R.array.hi_text);
                    // The greeting is picked by the current time in milliseconds modulo the array
                    // length, e.g. a time of 1003 ms with 4 greetings selects index 3; an empty
                    // array would make the modulo throw ArithmeticException.
                    String greeting = items[(int)(System.currentTimeMillis() % items.length)];
                    sendHiMessage(String.valueOf(userId), greeting);
                }
                break;
            case R.id.ll_video_chat: // video
                Map<String, String> videoEvent = new HashMap<>();
                videoEvent.put("wk_baby_id", String.valueOf(userId));
                videoEvent.put("wk_k_from", "wk_baby_fragment");
                FlurryAgent.logEvent("wk_click_btn_bd_video", videoEvent);

                // The call screen gets the id plus the age, name and country stored by the profile
                // response.
                Intent vIntent = new Intent(BabyInfoActivity.this, CallActivity.class);
                vIntent.putExtra(KEY_TO_USER_ID, userId);
                vIntent.putExtra(KEY_TO_USER_AGE, userAge);
                vIntent.putExtra(KEY_TO_USER_NAME, userName);
                vIntent.putExtra(KEY_TO_USER_COUNTRY, userCountry);
                startActivity(vIntent);

                break;
        }
    }

    /**
     * userId must be a decimal number. Otherwise Long.parseLong throws NumberFormatException after
     * ApiHelper.prefetch has already run.
     */
    public void sendHiMessage(String userId,String hiStr) {
        ApiHelper.prefetch(userId);

        TornenixManager.Companion.scheduleWithTimeout(Long.parseLong(userId));

        // The greeting is sent as an IM text message and echoed to the user as a toast.
        IMHelper.sendTextMessage(userId, TextMessage.obtain(hiStr), true);
        ToastUtils.showToast(hiStr);

        // Posts an event asking subscribers of MainActivity.TabSelectEvent to switch to tab index
        // 2.
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
    }

    public void loadOnlineStatus(){
        HashMap<String, String> params = RequestParams.create();
        // The uids parameter carries only this user's id, and the result map is then read with
        // that id as key.
        params.put(KEY_UIDS,userId);

        ApiService apiService = RetrofitClient.getInstance()
                .getApiService(ApiService.class);
        Call<MapResponse> call = apiService.getStatusList(params);
        call.enqueue(    new Callback<MapResponse>() {
                             @Override
                             public void onResponse(Call<MapResponse> call, Response<MapResponse> response) {
                                 if (isActivityDead(BabyInfoActivity.this)) {
                                     return;
                                 }
                                 if (response.isSuccessful() && response.body() != null) {
                                     Map<?, ?> statusMap = response.body().getResult();
                                     // The status text is compared with the localized online and
                                     // busy strings; any other value, including a missing entry,
                                     // leaves the icon as it is.
                                     String status = (String) statusMap.get(userId);
                                     if (getString(R.string.online).equals(status)) {
                                         ivStatus.setImageResource(R.drawable.shape_circle_online);
                                     } else if(getString(R.string.text_busy).equals(status)) {
                                         ivStatus.setImageResource(R.drawable.shape_circle_busy);
                                     }
                                 } else {
                                     // A non-2xx reply or an empty body shows a server-failure
                                     // toast.
                                     ToastUtils.showToast(getString(R.string.request_server_failed));
                                 }
                             }

                             @Override
                             public void onFailure(Call<MapResponse> call, Throwable t) {
                                 ToastUtils.showToast(getString(R.string.network_is_not_available));
                             }
                         }
        );
    }

    private void loadPrice(){
        ApiService apiService = RetrofitClient.getInstance()
                .getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        Call<VideoPriceResponse> call = apiService.getCommonConfig(params);
        call.enqueue(    new Callback<VideoPriceResponse>() {
                             @Override
                             public void onResponse(Call<VideoPriceResponse> call, Response<VideoPriceResponse> response) {
                                 if (isActivityDead(BabyInfoActivity.this)) {
                                     return;
                                 }
                                 if (response.isSuccessful() && response.body() != null) {
                                     // The price from the common config is shown and also saved in
                                     // settings as the per-minute price.
                                     int price = response.body().getResult().getVideoChatPrice();
                                     tvPrice.setText(String.valueOf(price));
                                     UserSession.INSTANCE.getSettings().setPricePerMin(price);
                                 } else {
                                     ToastUtils.showToast(getString(R.string.request_server_failed));
                                 }
                             }

                             @Override
                             public void onFailure(Call<VideoPriceResponse> call, Throwable t) {
                                 DebugLog.log("333333 getPriceInfo ");
                                 ToastUtils.showToast(getString(R.string.network_is_not_available));
                             }
                         }
        );
    }
}
