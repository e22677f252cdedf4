/*
 * Binds and releases the two image views of a banner page holder. The constructor finds each view
 * by id in the item view, checks its type and stores it in the holder, and unbind clears both
 * fields again.
 */
package com.weldalia.sweetmechat.adpter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

public class BabyInfoBannerAdapter$ViewHolder_ViewBinding implements Unbinder {
    public BabyInfoBannerAdapter.ViewHolder target;

    @UiThread
    public BabyInfoBannerAdapter$ViewHolder_ViewBinding(BabyInfoBannerAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
        target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BabyInfoBannerAdapter.ViewHolder target = this.target;
        // The first unbind sets target to null, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivImg = null;
        target.ivPlay = null;
    }
}
