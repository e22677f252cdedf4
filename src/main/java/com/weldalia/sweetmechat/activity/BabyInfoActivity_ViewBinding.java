/*
 * Binding for BabyInfoActivity: the constructor looks up eighteen views by id, including the
 * Banner, and writes each into its public activity field, and unbind drops the link to the
 * activity and clears all those fields, once only.
 */
package com.weldalia.sweetmechat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.weldalia.sweetmechat.R;
import com.youth.banner.Banner;

public class BabyInfoActivity_ViewBinding implements Unbinder {
  public BabyInfoActivity target;

  @UiThread
  public BabyInfoActivity_ViewBinding(BabyInfoActivity target) {
    // Uses the window's decor view as root, so it works only after the layout holding these ids
    // has been set as content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BabyInfoActivity_ViewBinding(BabyInfoActivity target, View source) {
    // target is kept so unbind can later find and clear the same activity.
    this.target = target;

    // Each lookup throws at once if the layout lacks the id or the view is not of the named class,
    // so a renamed or retyped view in the layout fails here rather than at first use.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.tvSexAge = Utils.findRequiredViewAsType(source, R.id.tv_sex_age, "field 'tvSexAge'", TextView.class);
    target.rlTopBack = Utils.findRequiredViewAsType(source, R.id.rl_top_back, "field 'rlTopBack'", RelativeLayout.class);
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tvLanguage'", TextView.class);
    target.ll1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll1'", LinearLayout.class);
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tvIntro'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    // ivChat and llVideoChat are bound here, but the activity attaches their click listeners only
    // after its profile request succeeds.
    target.ivChat = Utils.findRequiredViewAsType(source, R.id.iv_chat, "field 'ivChat'", ImageView.class);
    target.tvVedioChat = Utils.findRequiredViewAsType(source, R.id.tv_vedio_chat, "field 'tvVedioChat'", TextView.class);
    target.llVideoChat = Utils.findRequiredViewAsType(source, R.id.ll_video_chat, "field 'llVideoChat'", LinearLayout.class);
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", ImageView.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.ll2 = Utils.findRequiredViewAsType(source, R.id.ll_2, "field 'll2'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BabyInfoActivity target = this.target;
    // Throws on a repeated call, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the activity's data fields such as userId and mediaItems keep
    // their values.
    target.banner = null;
    target.ivBack = null;
    target.tvName = null;
    target.ivStatus = null;
    target.rlTop = null;
    target.tvSexAge = null;
    target.rlTopBack = null;
    target.tvLanguage = null;
    target.ll1 = null;
    target.tvIntro = null;
    target.tvPrice = null;
    target.ivChat = null;
    target.tvVedioChat = null;
    target.llVideoChat = null;
    target.ivGift = null;
    target.rlBottom = null;
    target.tvLocation = null;
    target.ll2 = null;
  }
}
