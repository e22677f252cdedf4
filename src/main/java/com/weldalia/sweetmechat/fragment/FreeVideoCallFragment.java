/*
 * Incoming-call screen for a free video call. onCreate reads the user id from the arguments.
 * onCreateView binds the views and lets initCallView fill name, age, country and avatar from the
 * arguments, start ringing and create the video player; then, unless the session is disabled, it
 * calls requestInfo. A successful response reaches showInfo, which either plays the user's intro
 * video behind the overlay or shows the first avatar as background. The call and end-call buttons
 * stop the ringing and post a CallEvent with 1 or 0 on EventBus, and onDestroyView also stops the
 * ringing.
 */
package com.weldalia.sweetmechat.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BaseActivity;
import com.weldalia.sweetmechat.activity.FreeVideoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import session.UserSession;
import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config2.VerifyCodeConfig;
import app.model.UserDetail;
import app.util.ImageLoader;
import app.util.SoundPlayer;
import app.payment.dialog.video.ScaleMode;
import app.payment.dialog.video.TextureVideoPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class FreeVideoCallFragment extends Fragment implements View.OnClickListener {
   /**
    * Argument keys read by initCallView; the user id uses the literal key userId in onCreate.
    */
   public static final String NAME = "name";
   public static final String COUNTRY = "country";
   public static final String AVATAR = "avatar";
   public static final String AGE = "age";
   @BindView(R.id.iv_bg)
   public ImageView ivBg;
   @BindView(R.id.iv_photo)
   public CircleImageView ivPhoto;
   @BindView(R.id.tv_name_age)
   public TextView tvNameAge;
   @BindView(R.id.tv_country)
   public TextView tvCountry;
   @BindView(R.id.ll_country)
   public LinearLayout llCountry;
   @BindView(R.id.tv_tip_free_video)
   public TextView tvTipFreeVideo;
   @BindView(R.id.iv_end_call)
   public ImageView ivEndCall;
   @BindView(R.id.ll_end_call)
   public LinearLayout llEndCall;
   @BindView(R.id.iv_call)
   public ImageView ivCall;
   @BindView(R.id.ll_call)
   public LinearLayout llCall;
   @BindView(R.id.ll_1)
   public LinearLayout ll1;
   @BindView(R.id.video_bg_calling)
   public TextureView mTextureView;
   @BindView(R.id.video_overlay)
   public View mVideoOverLayer;
   /**
    * Created in initCallView, so showInfo works only after that has run.
    */
   public TextureVideoPlayer videoPlayer;
   public Activity activity;
   public Unbinder unbinder;
   public String userId;
   /**
    * Set only when startRinging vibrates; it stays null otherwise, and stopRinging then skips
    * cancel.
    */
   public Vibrator vibrator;
   public MediaPlayer mediaPlayer;

   private void showInfo(UserDetail userInfo) {
      if (userInfo == null) {
         return;
      }

      // When video is allowed, the intro video plays in the texture view and the avatar is not
      // loaded.
      if (canUseVideo(userInfo)) {
         this.mTextureView.setVisibility(View.VISIBLE);
         this.mVideoOverLayer.setVisibility(View.VISIBLE);
         this.videoPlayer.play(Uri.parse(userInfo.getVideoIntroduction()), true, true);
         this.videoPlayer.start();
         return;
      }

      // Without video the texture view is hidden, but the overlay still shows, now above the
      // avatar background.
      this.mTextureView.setVisibility(View.GONE);
      this.mVideoOverLayer.setVisibility(View.VISIBLE);
      String avatar = userInfo.getAvatar();
      if (!TextUtils.isEmpty(avatar)) {
         // The avatar field holds comma-separated URLs, and only the first non-empty one is
         // loaded: "a.jpg,b.jpg" gives a.jpg, and ",b.jpg" gives b.jpg.
         String[] avatars = avatar.split(",");
         for (String picUrl : avatars) {
            if (!TextUtils.isEmpty(picUrl)) {
               ImageLoader.loadImage(getActivity(), picUrl, ivBg);
               break;
            }
         }
      }
   }

   private void initCallView() {
      Bundle bundle = getArguments();
      if (bundle != null) {
         // Example: name Ann and age 24 give "Ann , 24"; a missing age shows 0 and a missing name
         // leaves the name part empty.
         tvNameAge.setText(bundle.getString(NAME, "") + " , " + bundle.getInt(AGE, 0));
         tvCountry.setText(bundle.getString(COUNTRY, ""));
         ImageLoader.loadImageWithPlaceholder(activity, bundle.getString(AVATAR), R.drawable.icon_defult_photo, ivPhoto);
      }
      llCall.setOnClickListener(this);
      llEndCall.setOnClickListener(this);
      // Ringing starts as soon as the view is built, before any details arrive.
      startRinging();
      ll1.setVisibility(View.VISIBLE);
      videoPlayer = new TextureVideoPlayer(getActivity(), mTextureView);
      videoPlayer.setScaleMode(ScaleMode.CENTER_CROP);
   }

   private void requestInfo() {
      HashMap<String, String> params = RequestParams.create();
      // userId is null if the arguments lacked it.
      params.put("userId", userId);

      RetrofitClient
              .getInstance()
              .getApiService(ApiService.class)
              .getBabyInfo(params)
              .enqueue(new NetCallback<UserDetail>() {
                 @Override
                 public void onSuccess(UserDetail response) {
                    // A null body or an invalid host activity goes to the local onNetworkError, which
                    // does nothing. The screen then keeps only what came from the arguments.
                    if (response == null || BaseActivity.isActivityDead(FreeVideoCallFragment.this.getActivity())) {
                       onNetworkError("babyinfo response is null ");
                       return;
                    }
                    showInfo(response);
                 }

                 @Override
                 public void onNetworkError(String error) {//   失败
                 }

                 // Server errors are ignored as well, with no toast and no retry.
                 @Override
                 public void onApiError(int code, String message) {//   失败
                 }
              });

   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      activity = (Activity) context;
   }

   @Override
   public void onClick(View view) {
      // Both buttons stop sound and vibration before posting, so the host receives the event with
      // the ringing already stopped.
      switch (view.getId()) {
         case R.id.ll_end_call: {
            stopRinging();
            EventBus.getDefault().post(new FreeVideoActivity.CallEvent(0));
            break;
         }
         case R.id.ll_call: {
            stopRinging();
            EventBus.getDefault().post(new FreeVideoActivity.CallEvent(1));
            break;
         }

      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle bundle = getArguments();
      if (bundle != null) {
         // Read here so that requestInfo has it when onCreateView calls it.
         userId = bundle.getString("userId");
      }
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = View.inflate(activity, R.layout.fragment_free_video_call, null);
      unbinder = ButterKnife.bind(this, view);
      initCallView();
      // A disabled session skips the details request; canUseVideo would also refuse video for it.
      if (!UserSession.INSTANCE.isDisabled()) {
         requestInfo();
      }
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Stops ringing before unbinding so sound and vibration do not outlast the screen.
      stopRinging();
      unbinder.unbind();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   private boolean canUseVideo(UserDetail info) {
      // All three checks must pass: the showCallingVideo flag of VerifyCodeConfig, an enabled
      // session and a non-empty intro video URL.
      if (!VerifyCodeConfig.load().showCallingVideo) {
         return false;
      }
      if (UserSession.INSTANCE.isDisabled()) {
         return false;
      }
      if (info == null || TextUtils.isEmpty(info.getVideoIntroduction())) {
         return false;
      }

      return true;
   }

   public void startRinging() {
      AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      int ringerMode = audioManager.getRingerMode();
      switch (ringerMode) {
         case AudioManager.RINGER_MODE_VIBRATE:
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 1000 ms, vibrates 1000 ms and, with repeat index 0, loops until
            // cancel.
            long[] patter = new long[]{1000, 1000};
            vibrator.vibrate(patter, 0);
            break;
         // Silent mode neither rings nor vibrates, so vibrator stays as it was.
         case AudioManager.RINGER_MODE_SILENT:
            break;
         case AudioManager.RINGER_MODE_NORMAL:
            // If playRingtone throws, the exception is printed and the vibration after it is
            // skipped.
            try {
               SoundPlayer.getInstance(activity).playRingtone();
               vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
               long[] pattern = new long[]{1000, 1000};
               vibrator.vibrate(pattern, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
      }
   }

   public void stopRinging() {
      if (vibrator != null) {
         vibrator.cancel();
      }
      // Stops the ringtone whatever the ringer mode was.
      SoundPlayer.getInstance(activity).stop();
   }
}
