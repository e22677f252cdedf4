/*
 * Binds VipActivity's eight view fields to their layout ids and clears them again on unbind. The
 * views are looked up by id under a source view, and findRequiredViewAsType fails when a view is
 * missing or has another type. unbind may run only once per binding.
 */
package com.weldalia.sweetmechat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;
import com.youth.banner.Banner;

public class VipActivity_ViewBinding implements Unbinder {
  public VipActivity target;

  /**
   * Uses the window's decor view as the source, so any view in the activity's content can be
   * found.
   */
  @UiThread public VipActivity_ViewBinding(VipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvVipExpire = Utils.findRequiredViewAsType(source, R.id.tv_vip_expire, "field 'tvVipExpire'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.rvSelectVip = Utils.findRequiredViewAsType(source, R.id.rv_select_vip, "field 'rvSelectVip'", RecyclerView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btn_continue, "field 'btnContinue'", Button.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", LinearLayout.class);
    target.tvBannerText = Utils.findRequiredViewAsType(source, R.id.tv_banner_text, "field 'tvBannerText'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    VipActivity target = this.target;
    // A second unbind throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvVipExpire = null;
    target.banner = null;
    target.rvSelectVip = null;
    target.tvPrice = null;
    target.btnContinue = null;
    target.rlRoot = null;
    target.tvBannerText = null;
  }
}
