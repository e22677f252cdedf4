/*
 * Shows one web page in a WebView under a title bar. onCreate reads the "title" and "url" extras
 * before initView sets the title, enables JavaScript and loads the URL, so the order of these two
 * steps matters. The back icon finishes the activity.
 */
package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;

public class WebviewActivity extends BaseActivity implements View.OnClickListener{


    @BindView(R.id.iv_back)
    public ImageView ivBack;

    @BindView(R.id.rl_actionbar)
    public RelativeLayout rlActionbar;

    @BindView(R.id.wv)
    public WebView wv;
    @BindView(R.id.tv_title)
    public TextView tvTitle;

    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";

    public String title;
    public String url;


    private void initView() {

        ivBack.setOnClickListener(this);
        tvTitle.setText(title);
        // JavaScript is switched on before loadUrl, so scripts on the first page run.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                WebviewActivity.this.finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, title and url stay null when initView uses them.
        if(bundle!=null){
            title = bundle.getString(TITLE_KEY,"");
            url = bundle.getString(URL_KEY,"");
        }
        initView();
    }


}
