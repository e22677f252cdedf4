/*
 * Collects a contact email and feedback text, validates them in onClick, and posts them to the
 * server behind a loading dialog. An accepted reply closes the screen; otherwise a toast reports a
 * network or server failure.
 */
package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;

import app.model.MessageResponse;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.util.ToastUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.et_feedback_email)
    public EditText etFeedbackEmail;
    @BindView(R.id.et_feedback_content)
    public EditText etFeedbackContent;
    @BindView(R.id.btn_commit)
    public Button btnCommit;

    public static final String EMAIL_KEY = "email";
    public static final String CONTENT_KEY = "content";

    public static boolean isValidEmail(String email) {
        return email.matches("^[\\w\\-.]+@[a-z0-9A-Z\\-]+(\\.[A-Za-z]{2,4}){1,2}$");
    }

    private void submitFeedback() {
        showLoading(getString(R.string.loading_dialog_commiting));
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.create();
        params.put(EMAIL_KEY, etFeedbackEmail.getText().toString());
        params.put(CONTENT_KEY, etFeedbackContent.getText().toString());
        // Success is judged only by HTTP success and a non-null body; the body's content is not
        // inspected.
        apiService.submitFeedback(params).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // Replies that arrive after the activity is gone are dropped.
                if(isActivityDead(FeedbackActivity.this)) return;
                // Dismiss loading
                dismissLoading();
                ToastUtils.showToast(getString(R.string.network_is_not_available));
            }

            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(isActivityDead(FeedbackActivity.this)) return;
                dismissLoading();
                if (response.isSuccessful() && response.body() != null) {
                    ToastUtils.showToastRes(R.string.toast_feed_back_success);
                    FeedbackActivity.this.finish();
                } else {
                    ToastUtils.showToastRes(R.string.toast_feed_back_failed);
                }
            }
        });
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Checks run in order: empty content, then empty email, then email format;
                // submission happens only when all three pass.
                if (TextUtils.isEmpty(etFeedbackContent.getText().toString())) {
                    ToastUtils.showToastRes(R.string.toast_feedback_content_can_not_be_null);
                } else {
                    if (TextUtils.isEmpty(etFeedbackEmail.getText().toString())) {
                        ToastUtils.showToastRes(R.string.toast_email_can_not_be_null);
                    } else if (!isValidEmail(etFeedbackEmail.getText().toString())) {
                        ToastUtils.showToastRes(R.string.please_input_correct_email);
                    } else {
                        submitFeedback();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        initView();
    }
}
