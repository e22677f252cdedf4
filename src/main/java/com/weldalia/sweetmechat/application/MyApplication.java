/*
 * Starts the app process and routes incoming RongCloud IM messages. onCreate stores the static
 * instance and context, sets up the IM client, emoji, database, analytics and event receiver, then
 * runs cloud-config, version and tracker work only in the main process. The IM receive listener
 * passes each message to onMessageReceived. That method posts it on EventBus, caches the sender's
 * profile if it is missing, and then, by object name and subtype, either opens a call screen or,
 * for text messages while the app is in the background, posts a notification. Call screens depend
 * on currentActivity, which the lifecycle callback sets on every resume. Notifications depend on
 * the profile string that fetchUserInfo stores as name, avatar URL and country joined by "&==&".
 */
package com.weldalia.sweetmechat.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.CallActivity;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.FreeVideoActivity;
import com.weldalia.sweetmechat.activity.SplashActivity;
import com.weldalia.sweetmechat.activity.VideoChatViewActivity;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MessageBody;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;
import com.weldalia.sweetmechat.fragment.MessagesFragment;

import app.config.AppConstants;
import app.videochat.model.UserProfile;
import app.videochat.model.VideoMessageBody;
import app.model.UserBasicInfo;
import app.db.DatabaseManager;
import app.im.IMHelper;
import app.tornenix.TornenixManager;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.cloudconfig.CloudConfig;
import app.event.GlobalEventReceiver;
import app.util.ActivityTracker;
import app.util.DebugLog;
import app.util.VersionHelper;
import app.net.MainThreadUtilsKt;
import analytics.TenjinTracker;
import session.UserSession;
import pay.channel.ThirdPayManager;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主应用程序(初始化第三方基础服务)
 */
public class MyApplication extends Application {
    public static final String TAG = "MyApplication";

    /**
     * Null until onCreate assigns it.
     */
    public static MyApplication instance;
    public static Context appContext;

    /**
     * Last activity that reached onResume, set by the lifecycle callback and by
     * setCurrentActivity. It is never cleared on pause or destroy, so it can refer to an activity
     * that is no longer visible. It is null until the first resume, which is why every call-screen
     * check tests it for null first.
     */
    public Activity currentActivity = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /*
     * 系统初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so the static accessors work for everything the calls
        // below reach.
        instance = this;
        appContext = this;
        //初始化融云
        initRongIM();
        initImageLoader();
        //初始化第三方SDK
        initThirdPartySdks();
        //初始化生命周期回调
        registerLifecycleCallbacks();

        // The steps above run in every process the app starts. The config refresh, activity
        // tracking, version records and TornenixManager start run only in the main process.
        if (VersionHelper.isMainProcess()) {
            CloudConfig.refresh();
            ActivityTracker.registerLifecycleCallbacks();
            VersionHelper.saveFirstInstallVersion();
            VersionHelper.saveVersion();
            TornenixManager.Companion.start();
        }

    }

    /**
     * Installs the Google emoji provider for the emoji library; no image loader is set up here.
     */
    private void initImageLoader() {
        EmojiManager.install(new GoogleEmojiProvider());
    }

    private void registerLifecycleCallbacks() {
        // Only onActivityResumed has a body; the other callbacks are required by the interface and
        // do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume overwrites the reference, so it follows the foreground activity as
                // long as activities keep resuming; onMessageReceived reads it to decide whether a
                // call screen may open.
                currentActivity = activity;
                DebugLog.print(currentActivity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initThirdPartySdks() {
        DatabaseManager.init(this);
        TenjinTracker.initialize();
        // Flurry is built with logging enabled and the sign key from AppConstants.SecretKeys as
        // its key argument.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, AppConstants.SecretKeys.getSignKey());
        GlobalEventReceiver.init();
    }

    /*
     * 初始化融云
     */
    private void initRongIM() {
        // The value from getEncryptIv is passed as the app key argument of RongIMClient.init,
        // before message types and listeners are registered.
        RongIMClient.init(this, AppConstants.SecretKeys.getEncryptIv());// 初始化IM(应用id,应用key)
        try {
            // Registration lets the SDK decode incoming custom content into MyMessage and
            // IMMessage, the classes onMessageReceived casts to. A failure only prints a stack
            // trace, and setup continues with the listeners.
            RongIMClient.registerMessageType(MyMessage.class);// 注册自定义消息
            RongIMClient.registerMessageType(IMMessage.class);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
        // Connection status changes are received but ignored.
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
            }

        });// 设置连接状态监听器

        //设置接收消息监听器
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                // Every message, whatever its type, goes through onMessageReceived; the left,
                // hasPackage and offline values are passed along but not used there.
                onMessageReceived(message, left, hasPackage, offline);
                return true;
            }
        });

        // Runs on every process start, with the user id taken from the saved session settings.
        IMHelper.CacheClearer.clean(UserSession.INSTANCE.getSettings().getUserId());
    }

    /**
     * Called for every received IM message. It first posts a MessagesFragment.MessageEvent so
     * message lists can update, then dispatches on the object name. Unknown object names fall
     * through to default and get only the event post and the profile fetch.
     */
    public void onMessageReceived(final Message message, int left, boolean hasPackage, boolean offline) {
        //融云接收到的消息
        EventBus.getDefault().post(new MessagesFragment.MessageEvent(message));
        //如果本地内存没有该用户的资料，访问接口获取一下用户的资料
        if (TextUtils.isEmpty(UserSession.INSTANCE.getSettings().getUserInfo(message.getTargetId()))) {
            // fetchUserInfo is asynchronous, so the handling below does not wait for it. A text
            // message arriving in the background may still find the cache empty and take the
            // fetch-then-notify path in showNotification.
            fetchUserInfo(message.getTargetId());
        }

        switch (message.getObjectName()) {
            case "newmeet:custom":
                // The content object is posted on EventBus before any subtype check, so
                // subscribers receive it whatever the subtype.
                MyMessage myMessage = (MyMessage) message.getContent();
                EventBus.getDefault().post(myMessage);
                String oriBody = myMessage.getBody();
                int subType = myMessage.getSubType();
                // Subtype 3010: the JSON body becomes a MessageBody and CallActivity is started
                // from the application context, hence FLAG_ACTIVITY_NEW_TASK. It is skipped when
                // no activity has resumed yet or the current one is a video chat, splash or call
                // screen; unlike canShowCallScreen, this check does not exclude FreeVideoActivity.
                if (subType == 3010) {
                    MessageBody chat = new Gson().fromJson(oriBody, MessageBody.class);
                    DebugLog.print(chat.getChatId());
                    Activity curActivity = currentActivity;
                    if (curActivity != null
                            && !(curActivity instanceof VideoChatViewActivity)
                            && !(curActivity instanceof SplashActivity)
                            && !(curActivity instanceof CallActivity)
                            ) {
                        Intent intent = new Intent(this, CallActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(MyApplication.KEY_CHAT_ID, chat.getChatId());// 频道ID
                        intent.putExtra(MyApplication.KEY_FROM_ID, chat.getUserId());// 主播ID
                        intent.putExtra(MyApplication.KEY_AVATAR, chat.getAvatar());// 头像
                        intent.putExtra(MyApplication.KEY_AGE, chat.getAge());// 年龄
                        intent.putExtra(MyApplication.KEY_COUNTRY, chat.getCountry());// 国家
                        intent.putExtra(MyApplication.KEY_NAME, chat.getNickname());// 主播名字
                        startActivity(intent);

                    } else {
                        DebugLog.print(String.valueOf(currentActivity));
                    }

                }
                // Subtype 5201 opens FreeVideoActivity with the UserProfile parsed from the body,
                // including its video URL. When ThirdPayManager.isReady() is true, the return
                // leaves onMessageReceived entirely, not just this branch.
                if (subType == 5201) {
                    if (ThirdPayManager.isReady()) return;
                    Activity curActivity = currentActivity;
                    if (curActivity != null
                            && !(curActivity instanceof VideoChatViewActivity)
                            && !(curActivity instanceof SplashActivity)
                            && !(curActivity instanceof FreeVideoActivity)
                            ) {
                        UserProfile profile = new Gson().fromJson(oriBody, UserProfile.class);

                        Intent intent = new Intent(this, FreeVideoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(MyApplication.KEY_CHAT_ID, profile.getChatId());// 频道ID
                        intent.putExtra(MyApplication.KEY_FROM_ID, profile.getUserId());// 主播ID
                        intent.putExtra(MyApplication.KEY_AVATAR, profile.getAvatar());// 头像
                        intent.putExtra(MyApplication.KEY_AGE, profile.getAge());// 年龄
                        intent.putExtra(MyApplication.KEY_COUNTRY, profile.getCountry());// 国家
                        intent.putExtra(MyApplication.KEY_NAME, profile.getNickName());// 主播名字
                        intent.putExtra(MyApplication.KEY_VIDEO_URL, profile.getVideoUrl());// 主播视频播放地址
                        // addFlags adds RESET_TASK_IF_NEEDED to the NEW_TASK flag already set by
                        // setFlags; repeating NEW_TASK has no further effect.
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // Checked independently of the subtype tests above: a VIDEO_CHAT message with
                // subtype 5104 opens CallActivity with k_is_guide_calling set to true and an empty
                // chat id. The body is read with optLong, optString and optInt, so missing keys
                // become 0 or an empty string instead of throwing. Only malformed JSON throws, and
                // that is caught and printed.
                if ("VIDEO_CHAT".equals(myMessage.getDomain())) {
                    if (5104 == myMessage.getSubType()) {
                        Activity curActivity = currentActivity;
                        if (curActivity != null
                                && !(curActivity instanceof VideoChatViewActivity)
                                && !(curActivity instanceof SplashActivity)
                                && !(curActivity instanceof CallActivity)
                                ) {
                            try {
                                JSONObject object = new JSONObject(oriBody);
                                long userId = object.optLong("userId");
                                String name = object.optString("nickName");
                                String avatar = object.optString("avatar");
                                int sex = object.optInt("sex");
                                String country = object.optString("country");
                                int age = object.optInt("age");
                                String intro = object.optString("videoIntroduction");
                                Intent intent = new Intent(this, CallActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                intent.putExtra("k_is_guide_calling", true);
                                intent.putExtra(MyApplication.KEY_CHAT_ID, "");// 频道ID
                                intent.putExtra(MyApplication.KEY_FROM_ID, userId);// 主播ID
                                intent.putExtra(MyApplication.KEY_AVATAR, avatar);// 头像
                                intent.putExtra(MyApplication.KEY_AGE, age);// 年龄
                                intent.putExtra(MyApplication.KEY_COUNTRY, country);// 国家
                                intent.putExtra(MyApplication.KEY_NAME, name);// 主播名字
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                break;
            case "newmeet:im":
                // oriBody and subType were declared in the previous case and share the switch
                // block's scope; they are reassigned here before use.
                IMMessage iMMessage = (IMMessage) message.getContent();
                EventBus.getDefault().post(iMMessage);
                oriBody = iMMessage.getBody();
                subType = iMMessage.getSubType();
                // Subtype 7002 opens CallActivity only when ThirdPayManager is not ready and
                // canShowCallScreen allows it. The VideoMessageBody supplies the from id through
                // Long.valueOf, the avatar and the name, with no age or country extras.
                if (subType == 7002) {
                    if (!ThirdPayManager.isReady()
                            && canShowCallScreen()
                            ) {
                        VideoMessageBody videoMsgBody = new Gson().fromJson(oriBody, VideoMessageBody.class);
                        Intent intent = new Intent(this, CallActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(MyApplication.KEY_CHAT_ID, "");/// 频道ID
                        intent.putExtra(MyApplication.KEY_FROM_ID, Long.valueOf(videoMsgBody.getBabyId()));// 主播ID
                        intent.putExtra(MyApplication.KEY_AVATAR, videoMsgBody.getAvatar());// 头像
                        intent.putExtra(MyApplication.KEY_NAME, videoMsgBody.getNickName());// 主播名字
                        startActivity(intent);
                    }
                }
                break;
            case "RC:TxtMsg":
                // Text messages produce a notification only while ActivityTracker reports the app
                // is not in the foreground; otherwise the EventBus post above is this method's
                // only delivery.
                if (!ActivityTracker.isInForeground()) {
                    showNotification(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示通知:聊天信息
     */
    private void showNotification(Message message) {
        // Glide's get() below must not block the main thread (it throws there): the avatar is
        // loaded, and the notification shown, off it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The method re-enters itself through runInBackground and returns at once, so the body
            // below runs only on the second pass.
            MainThreadUtilsKt.runInBackground(() -> {
                showNotification(message);
                return Unit.INSTANCE;
            });
            return;
        }

        //将Notification添加到状态栏中
        String userInfo = UserSession.INSTANCE.getSettings().getUserInfo(message.getTargetId());
        // Without a cached profile the notification is deferred: fetchUserInfoThenNotify stores
        // the profile and calls back into showNotification. If the request fails, this message
        // gets no notification.
        if (TextUtils.isEmpty(userInfo)) {//如果本地内存没有该用户的资料，访问接口获取一下用户的资料，
            fetchUserInfoThenNotify(message.getTargetId(), message);
        } else {
            // On Android 8.0 and later the channel is created again for every notification;
            // repeated calls with the same KEY_CHANNEL_ID reuse the existing channel.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是否8.0手机
                NotificationChannel notificationChannel = new NotificationChannel(KEY_CHANNEL_ID, "chat",
                        NotificationManager.IMPORTANCE_MAX);//设置通知重要度
                // Set before the channel is created: later changes to it are not applied.
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);//创建一个通道
            }
            //加载头像用户名
            String[] strings = userInfo.split("&==&");
            Bitmap bitmap = null;
            try {
                // Blocking load scaled to 100 by 100 pixels. Any failure is swallowed and leaves
                // bitmap null, which the check below replaces with the launcher icon.
                bitmap = Glide.with(this).asBitmap().load(strings[1]).submit(100, 100).get();
            } catch (Exception e) {

            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            //显示通知
            buildAndShowNotification(message, strings[0], bitmap);
        }
    }

    //创建跟显示通知
    private void buildAndShowNotification(Message message, String name, Bitmap headBitmap) {
        // Same fallback as in showNotification, so a null bitmap from any caller still yields an
        // icon.
        if (headBitmap == null) {
            headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The cast assumes a text message. In this class it is reached only from the RC:TxtMsg
        // case, directly or through the fetch callback.
        TextMessage content = (TextMessage) message.getContent();
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("targetId", message.getTargetId());
        // The sender's target id, parsed as an int, is both this request code and the notification
        // id below. Each sender therefore has one notification that newer messages replace, and
        // FLAG_UPDATE_CURRENT carries the latest extras (FLAG_IMMUTABLE: required from Android 12 on).
        // A target id that is not a decimal int throws here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                Integer.valueOf(message.getTargetId()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the KEY_CHANNEL_ID channel created in showNotification. setAutoCancel removes the
        // notification when it is tapped, and the tap opens ConversationActivity with the target
        // id.
        Notification notification = new NotificationCompat.Builder(this, KEY_CHANNEL_ID)
                .setContentTitle(name)
                .setContentText(content.getContent())
                .setDefaults(Notification.DEFAULT_ALL)
                .setLights(255, 300, 300)//显示用户通知的3色指示灯
                .setLargeIcon(headBitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(Integer.valueOf(message.getTargetId()), notification);
    }

    //    根据用户id加载用户信息，然后显示通知
    public void fetchUserInfoThenNotify(String userId, final Message message) {
        // Sends the same request and writes the cache the same way as fetchUserInfo, then calls
        // forwardMessage, which re-runs showNotification. That call looks the profile up again by
        // the message's target id. Network and API errors are ignored.
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put("userId", userId);

        api.getUserInfo(params)
                .enqueue(new NetCallback<UserBasicInfo>() {
                    @Override
                    public void onSuccess(UserBasicInfo data) {
                        // Missing fields default to a single space, which keeps all three parts
                        // non-empty. String.split drops trailing empty strings, so "Ann&==&&==&"
                        // would split to one element and strings[1] in showNotification would
                        // throw; "Ann&==& &==& " splits to three.
                        String name = " ";
                        String imageUrl = " ";
                        String dist = " ";
                        if (data.getAvatar() != null) {
                            imageUrl = data.getAvatar();
                        }
                        if (data.getNickName() != null) {
                            name = data.getNickName();
                        }
                        if (data.getCountry() != null) {
                            dist = data.getCountry();
                        }
                        //统一用户信息
                        UserSession.INSTANCE.getSettings().putUserInfo(data.getUserId(), name
                                + "&==&" + imageUrl + "&==&" + dist);
                        //显示通知
                        forwardMessage(MyApplication.this, message);
                    }

                    @Override
                    public void onNetworkError(String message) {
                        //网络访问异常
                    }

                    @Override
                    public void onApiError(int code, String errorShow) {
                        //网络请求错误之类的
                    }
                });

    }

    //根据用户id加载用户信息，然后存到本地
    public void fetchUserInfo(String userId) {
        // enqueue returns at once, and the callback stores the profile under data.getUserId(). On
        // a network or API error the cache stays empty, so the next message from that sender
        // triggers another request.
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put("userId", userId);

        api.getUserInfo(params)
                .enqueue(new NetCallback<UserBasicInfo>() {
                    @Override
                    public void onSuccess(UserBasicInfo data) {

                        // Same single-space defaults as fetchUserInfoThenNotify, for the same
                        // split reason.
                        String name = " ";
                        String imageUrl = " ";
                        String dist = " ";
                        if (data.getAvatar() != null) {
                            imageUrl = data.getAvatar();
                        }
                        if (data.getNickName() != null) {
                            name = data.getNickName();
                        }
                        if (data.getCountry() != null) {
                            dist = data.getCountry();
                        }
                        //统一用户信息
                        UserSession.INSTANCE.getSettings().putUserInfo(data.getUserId(), name
                                + "&==&" + imageUrl + "&==&" + dist);
                    }

                    @Override
                    public void onNetworkError(String message) {
                        //网络访问异常
                    }

                    @Override
                    public void onApiError(int code, String errorShow) {
                        //网络请求错误之类的
                    }
                });

    }

    /**
     * Static bridge that runs showNotification on the given instance; the fetch callback uses it
     * once the profile is stored.
     */
    public static void forwardMessage(
            MyApplication instance, final Message message
    ) {
        instance.showNotification(message);
    }

    public static Activity currentActivityOf(MyApplication application) {
        return application.currentActivity;
    }

    /**
     * Stores the activity in the given application and returns that same activity.
     */
    public static Activity setCurrentActivity(MyApplication application, Activity activity) {
        application.currentActivity = activity;
        return activity;
    }

    /**
     * Excludes all four screens, including both FreeVideoActivity and CallActivity, so it is
     * stricter than the inline checks in the newmeet:custom case.
     */
    private boolean canShowCallScreen() {
        return currentActivity != null &&
                !(currentActivity instanceof VideoChatViewActivity) &&
                !(currentActivity instanceof SplashActivity) &&
                !(currentActivity instanceof FreeVideoActivity) &&
                !(currentActivity instanceof CallActivity)
        ;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Intent extra keys shared by the screens launched above; KEY_CHANNEL_ID also serves as the
     * notification channel id.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_AGE = "age";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_FROM = "from";
    public static final String KEY_CHANNEL_ID = "chId";
    public static final String KEY_FROM_ID = "fromId";
    public static final String KEY_TARGET_ID = "targetId";
    public static final String KEY_VIDEO_URL = "videoUrl";
    public static final String KEY_TO_USER_ID = "toUserId";
    public static final String KEY_TO_USER_NAME = "toUserName";
    public static final String KEY_TO_USER_AGE = "toUserAge";
    public static final String KEY_CHAT_ID = "chatId";
    public static final String KEY_AVATAR = "avatar";
    /**
     * Reassigned from getSystemService each time a notification is shown; null until the first
     * one.
     */
    public NotificationManager notificationManager;  // 通知相关

}
