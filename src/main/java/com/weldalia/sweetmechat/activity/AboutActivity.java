/*
 * Shows the about screen: a version label plus two underlined links that each open WebviewActivity
 * with a title and a URL, while the back icon closes the screen.
 */
package com.weldalia.sweetmechat.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public static final String PRIVACY_POLICY_URL     = "https://www.service.example/app/privacy-policy.html";
    public static final String TERMS_OF_SERVICE_URL   = "https://www.service.example/app/user-agreement.html";
    /**
     * Extra keys for the page title and address; the screen that receives them has to read the
     * same keys.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    @BindView(R.id.iv_back)
    public ImageView   ivBack;
    @BindView(R.id.rl_actionbar)
    public RelativeLayout  rlActionbar;
    @BindView(R.id.iv_logo)
    public ImageView  ivLogo;
    @BindView(R.id.tv_app_name)
    public TextView  tvAppName;
    @BindView(R.id.tv_version_name)
    public TextView  tvVersionName;
    @BindView(R.id.tv_privacy_policy)
    public TextView  tvPrivacyPolicy;
    @BindView(R.id.tv_terms_of_service)
    public TextView  tvTermsOfService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must come after setContentView, because it looks the views up in the inflated
        // layout, and before initView, which uses the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        ivBack.setOnClickListener(this);

        // The version number is a fixed literal appended to the localized label, so it does not
        // follow the installed package version and must be edited by hand.
        tvVersionName.setText(getString(R.string.about_version) + "1.0.6");

        // Underlining makes the two text views read as links; they get click listeners just below.
        tvPrivacyPolicy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTermsOfService.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        tvPrivacyPolicy.setOnClickListener(this);
        tvTermsOfService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views other than the three handled ids fall through with no action.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_privacy_policy:
                // Both link cases build the same explicit intent, differing only in the title
                // resource and the URL.
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra(KEY_TITLE, getString(R.string.privacy_policy));
                intent.putExtra(KEY_URL, PRIVACY_POLICY_URL);
                startActivity(intent);
                break;
            case R.id.tv_terms_of_service:
                Intent intent2 = new Intent(this, WebviewActivity.class);
                intent2.putExtra(KEY_TITLE, getString(R.string.terms_of_service));
                intent2.putExtra(KEY_URL, TERMS_OF_SERVICE_URL);
                startActivity(intent2);
                break;

        }
    }
}
