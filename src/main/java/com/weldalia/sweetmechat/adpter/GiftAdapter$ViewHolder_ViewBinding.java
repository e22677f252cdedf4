/*
 * Binds and releases the gift icon and price views of a gift row holder. The constructor finds
 * each view by id in the item view, checks its type and stores it, and unbind clears both fields.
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

public class GiftAdapter$ViewHolder_ViewBinding implements Unbinder {
  public GiftAdapter.ViewHolder target;

  @UiThread
  public GiftAdapter$ViewHolder_ViewBinding(GiftAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivGiftLogo = Utils.findRequiredViewAsType(source, R.id.iv_gift_logo, "field 'ivGiftLogo'", ImageView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    GiftAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGiftLogo = null;
    target.tvPrice = null;
  }
}
