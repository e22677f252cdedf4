/*
 * Binds MineFragment's view fields to views in a given layout and releases them again. The
 * constructor looks up eleven ids in source, checks each view's type and stores it in the matching
 * field of target; unbind nulls those same fields. The object holds on to target only until
 * unbind, so unbind can succeed once; a second call finds target null and throws.
 */
package com.weldalia.sweetmechat.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  public MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from source or the view has
    // another type. A layout that drops or retypes one of these ids fails here at bind time
    // instead of leaving a null field for later code.
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.tvSignIn = Utils.findRequiredViewAsType(source, R.id.tv_sign_in, "field 'tvSignIn'", TextView.class);
    // ivPhoto must be a CircleImageView in the layout; a plain ImageView under this id fails the
    // type check.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tvId'", TextView.class);
    target.rlMyWallet = Utils.findRequiredViewAsType(source, R.id.rl_my_wallet, "field 'rlMyWallet'", RelativeLayout.class);
    target.rlVip = Utils.findRequiredViewAsType(source, R.id.rl_vip, "field 'rlVip'", RelativeLayout.class);
    target.rlFeedback = Utils.findRequiredViewAsType(source, R.id.rl_feedback, "field 'rlFeedback'", RelativeLayout.class);
    target.rlSetting = Utils.findRequiredViewAsType(source, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    target.ivIsVip = Utils.findRequiredViewAsType(source, R.id.iv_is_vip, "field 'ivIsVip'", ImageView.class);
    target.ivTopBg = Utils.findRequiredViewAsType(source, R.id.iv_top_bg, "field 'ivTopBg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes the null check above reject a repeat call.
    this.target = null;

    target.ivEdit = null;
    target.tvSignIn = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvId = null;
    target.rlMyWallet = null;
    target.rlVip = null;
    target.rlFeedback = null;
    target.rlSetting = null;
    target.ivIsVip = null;
    target.ivTopBg = null;
  }
}
