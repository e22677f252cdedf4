/*
 * Binds and releases the six views of a conversation row holder. The constructor finds each view
 * by id in the row view, checks it against the expected class and stores it in the matching holder
 * field. unbind nulls all six fields again.
 */
package com.weldalia.sweetmechat.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConversationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ConversationListAdapter.ViewHolder target;

  @UiThread
  public ConversationListAdapter$ViewHolder_ViewBinding(ConversationListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different class. The quoted field name is what that error message reports.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvUnread = Utils.findRequiredViewAsType(source, R.id.tv_unread, "field 'tvUnread'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ConversationListAdapter.ViewHolder target = this.target;
    // target is nulled by the first unbind, so a second call throws here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvName = null;
    target.ivStatus = null;
    target.tvContent = null;
    target.tvTime = null;
    target.tvUnread = null;
  }
}
