/*
 * Finds the five views BabyFragment marks with @BindView in the inflated layout and stores them in
 * its public fields; unbind clears them again.
 */
package com.weldalia.sweetmechat.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.view.GradientColorTextView;

public class BabyFragment_ViewBinding implements Unbinder {
   public BabyFragment target;

   @UiThread
   public BabyFragment_ViewBinding(BabyFragment target, View source) {
      this.target = target;
      // Each lookup fails with an exception if the id is missing from the layout or the view has
      // another type.
      target.rvBabys = Utils.findRequiredViewAsType(source, R.id.rv_babys, "field 'rvBabys'", RecyclerView.class);
      target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", GradientColorTextView.class);
      target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
      target.ivNoData = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivNoData'", ImageView.class);
      target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      BabyFragment target = this.target;
      // A second unbind throws, since the first one sets target to null before clearing the
      // fields.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Nulling the fields stops the fragment from holding views after onDestroyView.
         target.rvBabys = null;
         target.tvTitle = null;
         target.srl = null;
         target.ivNoData = null;
         target.ivBg = null;
      }
   }
}
