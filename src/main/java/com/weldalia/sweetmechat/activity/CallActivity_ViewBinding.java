/*
 * Binds CallActivity's view fields in the ButterKnife style. The constructor looks up each id
 * under a root view and writes the view into the matching activity field. unbind() clears every
 * one of those fields and drops the activity reference. Create the binding after the layout is
 * set. unbind() may be called only once, because a second call finds the activity reference
 * already null and throws.
 */
package com.weldalia.sweetmechat.activity;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Its null state is how a repeated unbind is
   * detected.
   */
  public CallActivity activity;

  @UiThread
  public CallActivity_ViewBinding(CallActivity activity) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(CallActivity activity, View source) {
    this.activity = activity;

    // findRequiredViewAsType fails if the id is missing or the view has a different class. The
    // quoted field name appears in that failure message.
    activity.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    activity.tvNameAge = Utils.findRequiredViewAsType(source, R.id.tv_name_age, "field 'tvNameAge'", TextView.class);
    activity.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tvCountry'", TextView.class);
    activity.ivCall = Utils.findRequiredViewAsType(source, R.id.iv_call, "field 'ivCall'", ImageView.class);
    activity.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    activity.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    activity.ivEndCall = Utils.findRequiredViewAsType(source, R.id.iv_end_call, "field 'ivEndCall'", ImageView.class);
    activity.llEndCall = Utils.findRequiredViewAsType(source, R.id.ll_end_call, "field 'llEndCall'", LinearLayout.class);
    activity.llCall = Utils.findRequiredViewAsType(source, R.id.ll_call, "field 'llCall'", LinearLayout.class);
    activity.ll1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll1'", LinearLayout.class);
    activity.tvTipFreeVideo = Utils.findRequiredViewAsType(source, R.id.tv_tip_free_video, "field 'tvTipFreeVideo'", TextView.class);
    activity.llCountry = Utils.findRequiredViewAsType(source, R.id.ll_country, "field 'llCountry'", LinearLayout.class);
    activity.mTextureView = Utils.findRequiredViewAsType(source, R.id.video_bg_calling, "field 'mTextureView'", TextureView.class);
    // Looked up without a type, so the field receives a plain View.
    activity.mVideoOverLayer = Utils.findRequiredView(source, R.id.video_overlay, "field 'mVideoOverLayer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local and the field is cleared before the views are nulled.
    // This makes any later unbind() hit the exception.
    CallActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    // Nulling the fields lets the views be collected while the activity object may still be alive.
    activity.ivPhoto = null;
    activity.tvNameAge = null;
    activity.tvCountry = null;
    activity.ivCall = null;
    activity.rlRoot = null;
    activity.ivBg = null;
    activity.ivEndCall = null;
    activity.llEndCall = null;
    activity.llCall = null;
    activity.ll1 = null;
    activity.tvTipFreeVideo = null;
    activity.llCountry = null;
    activity.mTextureView = null;
    activity.mVideoOverLayer = null;
  }
}
