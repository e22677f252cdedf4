/*
 * Binds the video-chat screen's views to the activity's fields with Butter Knife. The constructor
 * looks up each view by id in the source view and casts it to the field's type. unbind clears
 * every field so the views can be released, and may run only once per binding.
 */
package com.weldalia.sweetmechat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.view.gift.GiftItemLayout;
import com.weldalia.sweetmechat.view.gift.GiftRootLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoChatViewActivity_ViewBinding implements Unbinder {
  /**
   * This is null once unbind has run, and unbind uses that to detect a second call.
   */
  public VideoChatViewActivity activity;

  @UiThread
  public VideoChatViewActivity_ViewBinding(VideoChatViewActivity activity) {
    // This form binds against the window's decor view, so the activity's content view must already
    // be set or the required lookups fail.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public VideoChatViewActivity_ViewBinding(VideoChatViewActivity activity, View source) {
    this.activity = activity;

    // findRequiredViewAsType throws if the id is missing from the source view or the view is not
    // of the given class. The quoted string names the field in that error.
    activity.firstItemLayout = Utils.findRequiredViewAsType(source, R.id.firstItemLayout, "field 'firstItemLayout'", GiftItemLayout.class);
    activity.giftRoot = Utils.findRequiredViewAsType(source, R.id.giftRoot, "field 'giftRoot'", GiftRootLayout.class);
    activity.ivChat = Utils.findRequiredViewAsType(source, R.id.iv_chat, "field 'ivChat'", ImageView.class);
    activity.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", ImageView.class);
    activity.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    activity.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    activity.ivSend = Utils.findRequiredViewAsType(source, R.id.iv_send, "field 'ivSend'", ImageView.class);
    activity.lastItemLayout = Utils.findRequiredViewAsType(source, R.id.lastItemLayout, "field 'lastItemLayout'", GiftItemLayout.class);
    activity.llActions = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'llActions'", LinearLayout.class);
    activity.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    activity.rlInput = Utils.findRequiredViewAsType(source, R.id.rl_input, "field 'rlInput'", RelativeLayout.class);
    activity.tvCountryAge = Utils.findRequiredViewAsType(source, R.id.tv_country_age, "field 'tvCountryAge'", TextView.class);
    activity.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    activity.rvIm = Utils.findRequiredViewAsType(source, R.id.rv_im, "field 'rvIm'", RecyclerView.class);
    activity.tvCutDownTime = Utils.findRequiredViewAsType(source, R.id.tv_cut_down_time, "field 'tvCutDownTime'", TextView.class);
    activity.llCutDownTime = Utils.findRequiredViewAsType(source, R.id.ll_cut_down_time, "field 'llCutDownTime'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call this one so the base fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The activity is copied to a local and the field is nulled before the views are cleared, so a
    // repeated call hits the exception instead of clearing twice.
    VideoChatViewActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    // Dropping these references keeps the views from being held by the activity after its layout
    // is gone.
    activity.firstItemLayout = null;
    activity.giftRoot = null;
    activity.ivChat = null;
    activity.ivGift = null;
    activity.ivClose = null;
    activity.ivPhoto = null;
    activity.ivSend = null;
    activity.lastItemLayout = null;
    activity.llActions = null;
    activity.etInput = null;
    activity.rlInput = null;
    activity.tvCountryAge = null;
    activity.tvName = null;
    activity.rvIm = null;
    activity.tvCutDownTime = null;
    activity.llCutDownTime = null;
  }
}
