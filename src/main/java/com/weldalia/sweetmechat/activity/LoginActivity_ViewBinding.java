/*
 * Binds LoginActivity's ten annotated view fields to views under a given root and clears them
 * again. The one-argument constructor uses the window's decor view as that root and delegates to
 * the two-argument one. That constructor looks up each ID with Utils.findRequiredViewAsType, which
 * fails when a view is missing or has the wrong type. unbind nulls the target first, so a second
 * call finds no target and throws.
 */
package com.weldalia.sweetmechat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.weldalia.sweetmechat.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings were already released.
     */
    public LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity loginActivity) {
        this(loginActivity, loginActivity.getWindow().getDecorView());
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        LoginActivity loginActivity = this.target;
        if (loginActivity != null) {
            this.target = null;
            loginActivity.ivClose = null;
            loginActivity.ivLogo = null;
            loginActivity.llLoginFacebook = null;
            loginActivity.llLoginGoogle = null;
            loginActivity.llLoginVisiter = null;
            loginActivity.llLoginType = null;
            loginActivity.tvLoginIdPsw = null;
            loginActivity.ivBg = null;
            loginActivity.tv1 = null;
            loginActivity.ll2 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity loginActivity, View view) {
        this.target = loginActivity;
        // The description string names the field in the error raised when the ID is absent from
        // the layout or the view has another type.
        loginActivity.ivClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        loginActivity.ivLogo = Utils.findRequiredViewAsType(view, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        loginActivity.llLoginFacebook = Utils.findRequiredViewAsType(view, R.id.ll_login_facebook, "field 'llLoginFacebook'", LinearLayout.class);
        loginActivity.llLoginGoogle = Utils.findRequiredViewAsType(view, R.id.ll_login_google, "field 'llLoginGoogle'", LinearLayout.class);
        loginActivity.llLoginVisiter = Utils.findRequiredViewAsType(view, R.id.ll_login_visiter, "field 'llLoginVisiter'", LinearLayout.class);
        loginActivity.llLoginType = Utils.findRequiredViewAsType(view, R.id.ll_login_type, "field 'llLoginType'", LinearLayout.class);
        loginActivity.tvLoginIdPsw = Utils.findRequiredViewAsType(view, R.id.tv_login_id_psw, "field 'tvLoginIdPsw'", TextView.class);
        loginActivity.ivBg = Utils.findRequiredViewAsType(view, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        loginActivity.tv1 = Utils.findRequiredViewAsType(view, R.id.tv_1, "field 'tv1'", TextView.class);
        loginActivity.ll2 = Utils.findRequiredViewAsType(view, R.id.ll_2, "field 'll2'", LinearLayout.class);
    }
}
