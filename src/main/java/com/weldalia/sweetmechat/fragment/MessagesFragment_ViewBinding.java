/*
 * Binds and clears the three view fields of MessagesFragment. The constructor looks up each id in
 * the inflated source view as a required view of the given type. unbind nulls those fields and the
 * stored target, so a second call throws.
 */
package com.weldalia.sweetmechat.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.weldalia.sweetmechat.R;

public class MessagesFragment_ViewBinding implements Unbinder {
  public MessagesFragment target;

  @UiThread
  public MessagesFragment_ViewBinding(MessagesFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error ButterKnife raises when the view is missing or
    // of another type.
    target.rvConversations = Utils.findRequiredViewAsType(source, R.id.rv_conversations, "field 'rvConversations'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivNoData = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivNoData'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvConversations = null;
    target.tvTitle = null;
    target.ivNoData = null;
  }
}
