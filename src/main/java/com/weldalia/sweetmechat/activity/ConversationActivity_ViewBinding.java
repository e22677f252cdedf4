/*
 * Binds ConversationActivity's view fields in the ButterKnife style, for the chat screen's header,
 * message list, input bar and banner views. The constructor finds each view by id under a root and
 * assigns it to the activity. unbind() nulls those same fields and releases the activity. Bind
 * after the layout is inflated. The binding supports a single unbind, since a second call sees the
 * cleared reference and throws.
 */
package com.weldalia.sweetmechat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

public class ConversationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value marks the binding as already
   * released.
   */
  public ConversationActivity activity;

  @UiThread
  public ConversationActivity_ViewBinding(ConversationActivity activity) {
    // Searches the decor view, so the activity's content view must be set before this constructor
    // runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ConversationActivity_ViewBinding(ConversationActivity activity, View source) {
    this.activity = activity;

    // Each lookup fails with the quoted field name if the id is absent or the view is not the
    // expected type.
    activity.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    activity.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    activity.rvChatlist = Utils.findRequiredViewAsType(source, R.id.rv_chatlist, "field 'rvChatlist'", RecyclerView.class);
    activity.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    activity.ivSend = Utils.findRequiredViewAsType(source, R.id.iv_send, "field 'ivSend'", ImageView.class);
    activity.ivVedioChat = Utils.findRequiredViewAsType(source, R.id.iv_vedio_chat, "field 'ivVedioChat'", ImageView.class);
    activity.ivEmoji = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'ivEmoji'", ImageView.class);
    activity.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", ImageView.class);
    activity.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    activity.rlActions = Utils.findRequiredViewAsType(source, R.id.rl_actions, "field 'rlActions'", RelativeLayout.class);
    activity.rlInput = Utils.findRequiredViewAsType(source, R.id.rl_input, "field 'rlInput'", RelativeLayout.class);
    activity.tvCutDownTime = Utils.findRequiredViewAsType(source, R.id.tv_cut_down_time, "field 'tvCutDownTime'", TextView.class);
    activity.rlNewUserBenefits = Utils.findRequiredViewAsType(source, R.id.rl_new_user_benefits, "field 'rlNewUserBenefits'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is checked and then cleared before the views are nulled, so a repeated call throws
    // instead of silently doing nothing.
    ConversationActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    // Every field bound in the constructor is reset here, so the activity holds no view references
    // after unbinding.
    activity.ivBack = null;
    activity.tvName = null;
    activity.rvChatlist = null;
    activity.etInput = null;
    activity.ivSend = null;
    activity.ivVedioChat = null;
    activity.ivEmoji = null;
    activity.ivGift = null;
    activity.rlRoot = null;
    activity.rlActions = null;
    activity.rlInput = null;
    activity.tvCutDownTime = null;
    activity.rlNewUserBenefits = null;
  }
}
