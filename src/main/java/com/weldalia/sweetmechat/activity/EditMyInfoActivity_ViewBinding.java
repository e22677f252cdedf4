/*
 * Wires EditMyInfoActivity's five view fields to views found by id under a root view, failing when
 * a view is missing or of the wrong type; unbind nulls them again.
 */
package com.weldalia.sweetmechat.activity;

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

public class EditMyInfoActivity_ViewBinding implements Unbinder {
  public EditMyInfoActivity target;

  @UiThread
  public EditMyInfoActivity_ViewBinding(EditMyInfoActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set
    // beforehand.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMyInfoActivity_ViewBinding(EditMyInfoActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    target.rlPhoto = Utils.findRequiredViewAsType(source, R.id.rl_photo, "field 'rlPhoto'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.rlName = Utils.findRequiredViewAsType(source, R.id.rl_name, "field 'rlName'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditMyInfoActivity target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivPhoto = null;
    target.rlPhoto = null;
    target.tvName = null;
    target.rlName = null;
  }
}
