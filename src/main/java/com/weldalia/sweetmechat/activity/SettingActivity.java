/*
 * Settings screen with three actions: sign out, open the About page, or go back. Sign-out shows a
 * loading dialog and sends the request with the common parameters. Only on a success code does it
 * clear the local session through UserSession.INSTANCE.logout() and open LoginActivity.
 */
package com.weldalia.sweetmechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;

import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants.ResponseCode;
import session.UserSession;
import app.model.MessageOnlyResponse;
import app.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_sign_out)
    public TextView tvSignOut;
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.rl_actionbar)
    public RelativeLayout rlActionbar;
    @BindView(R.id.rl_about)
    public RelativeLayout rlAbout;

    public static final String TAG = "SettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvSignOut.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
    }

    /**
     * The loading dialog is dismissed on each response or failure that arrives while the activity
     * is alive.
     */
    public void signOut() {
        showLoading(this.getString(R.string.loading_dialog_sign_out));

        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        Call<MessageOnlyResponse> call = api.signOut(RequestParams.commonParams());

        call.enqueue(new Callback<MessageOnlyResponse>() {
            @Override
            public void onResponse(Call<MessageOnlyResponse> call, Response<MessageOnlyResponse> response) {
                if (isActivityDead(SettingActivity.this)) return;
                dismissLoading();

                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(SettingActivity.this.getString(R.string.request_server_failed));
                    return;
                }
                MessageOnlyResponse result = response.body();
                // Any other code leaves the user signed in, with no toast.
                if (result.getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                    // The session is cleared before LoginActivity starts; this activity is not
                    // finished here.
                    UserSession.INSTANCE.logout();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<MessageOnlyResponse> call, Throwable e) {
                if (isActivityDead(SettingActivity.this)) return;
                dismissLoading();
                ToastUtils.showToast(SettingActivity.this.getString(R.string.network_is_not_available));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_out:
                signOut();
                break;
            case R.id.rl_about:
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
