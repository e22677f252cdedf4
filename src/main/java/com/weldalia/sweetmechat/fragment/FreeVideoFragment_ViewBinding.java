/*
 * Connects the fragment's annotated fields to views in its inflated layout and clears them again.
 * The constructor looks up each of the 17 ids in the source view with a required lookup that fails
 * when a view is missing or has another type. unbind sets every one of those fields back to null.
 * ButterKnife.bind in the fragment returns an instance of this class, which onDestroyView later
 * unbinds.
 */
package com.weldalia.sweetmechat.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.view.FullScreenVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.uikit.logger.LoggerRecyclerView;

public class FreeVideoFragment_ViewBinding implements Unbinder {
  public FreeVideoFragment target;

  /**
   * Must run on the UI thread with the inflated layout as source. Each field is assigned directly
   * on the target, which is why the fragment's fields are public.
   */
  @UiThread
  public FreeVideoFragment_ViewBinding(FreeVideoFragment target, View source) {
    this.target = target;

    target.vv = Utils.findRequiredViewAsType(source, R.id.vv, "field 'vv'", FullScreenVideoView.class);
    target.localVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'localVideoViewContainer'", FrameLayout.class);
    target.ivCutDown = Utils.findRequiredViewAsType(source, R.id.iv_cut_down, "field 'ivCutDown'", ImageView.class);
    target.tvCutDownTime = Utils.findRequiredViewAsType(source, R.id.tv_cut_down_time, "field 'tvCutDownTime'", TextView.class);
    target.llCutDownTime = Utils.findRequiredViewAsType(source, R.id.ll_cut_down_time, "field 'llCutDownTime'", LinearLayout.class);
    target.logRecyclerView = Utils.findRequiredViewAsType(source, R.id.log_recycler_view, "field 'logRecyclerView'", LoggerRecyclerView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCountryAge = Utils.findRequiredViewAsType(source, R.id.tv_country_age, "field 'tvCountryAge'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvTip20sCharge = Utils.findRequiredViewAsType(source, R.id.tv_tip_20s_charge, "field 'tvTip20sCharge'", TextView.class);
    target.ivChat = Utils.findRequiredViewAsType(source, R.id.iv_chat, "field 'ivChat'", ImageView.class);
    target.llActions = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'llActions'", LinearLayout.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.ivSend = Utils.findRequiredViewAsType(source, R.id.iv_send, "field 'ivSend'", ImageView.class);
    target.rlInput = Utils.findRequiredViewAsType(source, R.id.rl_input, "field 'rlInput'", RelativeLayout.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeVideoFragment target = this.target;
    // A second unbind throws, so the fragment must unbind only once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the fragment.
    this.target = null;

    // After these assignments the fragment's view fields are null, and its late callbacks check
    // for null before using them.
    target.vv = null;
    target.localVideoViewContainer = null;
    target.ivCutDown = null;
    target.tvCutDownTime = null;
    target.llCutDownTime = null;
    target.logRecyclerView = null;
    target.ivPhoto = null;
    target.tvName = null;
    target.tvCountryAge = null;
    target.ivClose = null;
    target.tvTip20sCharge = null;
    target.ivChat = null;
    target.llActions = null;
    target.etInput = null;
    target.ivSend = null;
    target.rlInput = null;
    target.rlRoot = null;
  }
}
