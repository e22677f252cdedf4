/*
 * Finds the thirteen views FreeVideoCallFragment marks with @BindView in the inflated layout and
 * stores them in its public fields; unbind sets them all back to null. ButterKnife.bind in the
 * fragment's onCreateView leads here, and the fragment calls unbind in onDestroyView.
 */
package com.weldalia.sweetmechat.fragment;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FreeVideoCallFragment_ViewBinding implements Unbinder {
   public FreeVideoCallFragment target;

   @UiThread
   public FreeVideoCallFragment_ViewBinding(FreeVideoCallFragment target, View source) {
      this.target = target;
      // Each typed lookup fails with an exception when the id is missing from the layout or the
      // view has another type; the string names the field in that message.
      target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
      target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", CircleImageView.class);
      target.tvNameAge = Utils.findRequiredViewAsType(source, R.id.tv_name_age, "field 'tvNameAge'", TextView.class);
      target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tvCountry'", TextView.class);
      target.llCountry = Utils.findRequiredViewAsType(source, R.id.ll_country, "field 'llCountry'", LinearLayout.class);
      target.tvTipFreeVideo = Utils.findRequiredViewAsType(source, R.id.tv_tip_free_video, "field 'tvTipFreeVideo'", TextView.class);
      target.ivEndCall = Utils.findRequiredViewAsType(source, R.id.iv_end_call, "field 'ivEndCall'", ImageView.class);
      target.llEndCall = Utils.findRequiredViewAsType(source, R.id.ll_end_call, "field 'llEndCall'", LinearLayout.class);
      target.ivCall = Utils.findRequiredViewAsType(source, R.id.iv_call, "field 'ivCall'", ImageView.class);
      target.llCall = Utils.findRequiredViewAsType(source, R.id.ll_call, "field 'llCall'", LinearLayout.class);
      target.ll1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll1'", LinearLayout.class);
      // video_bg_calling is bound to mTextureView and must be a TextureView, which
      // TextureVideoPlayer draws into.
      target.mTextureView = Utils.findRequiredViewAsType(source, R.id.video_bg_calling, "field 'mTextureView'", TextureView.class);
      // The overlay is looked up without a type check, since the field is a plain View.
      target.mVideoOverLayer = Utils.findRequiredView(source, R.id.video_overlay, "field 'mVideoOverLayer'");
   }

   @Override
   @CallSuper
   public void unbind() {
      FreeVideoCallFragment target = this.target;
      // Calling unbind twice throws, because target is cleared before the fields.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Every field set in the constructor is cleared here, so the fragment holds no views
         // after onDestroyView, and code that reaches these fields later finds null.
         target.ivBg = null;
         target.ivPhoto = null;
         target.tvNameAge = null;
         target.tvCountry = null;
         target.llCountry = null;
         target.tvTipFreeVideo = null;
         target.ivEndCall = null;
         target.llEndCall = null;
         target.ivCall = null;
         target.llCall = null;
         target.ll1 = null;
         target.mTextureView = null;
         target.mVideoOverLayer = null;
      }
   }
}
