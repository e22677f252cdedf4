/*
 * ButterKnife view binding for FreeVideoActivity. The constructor looks up fl_content in the given
 * view, which by default is the window's decor view, assigns it to flContent, and fails if the
 * view is missing. unbind clears both the target and the field, so a second unbind throws
 * IllegalStateException.
 */
package com.weldalia.sweetmechat.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldalia.sweetmechat.R;

public class FreeVideoActivity_ViewBinding implements Unbinder {
    public FreeVideoActivity target;

    @UiThread
    public FreeVideoActivity_ViewBinding(FreeVideoActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public FreeVideoActivity_ViewBinding(FreeVideoActivity activity, View view) {
        this.target = activity;
        activity.flContent = Utils.findRequiredViewAsType(view, R.id.fl_content, "field 'flContent'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FreeVideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.flContent = null;
        }
    }
}
