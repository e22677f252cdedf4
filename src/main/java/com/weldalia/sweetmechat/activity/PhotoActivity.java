/*
 * Full-screen image viewer. It reads an image URL from the intent extras, loads it into a zoomable
 * PhotoView, and provides a back arrow that acts like the system back key.
 */
package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.weldalia.sweetmechat.R;

import app.util.ImageLoader;
import app.util.StatusBarUtils;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    public static final String IMG_URL_KEY = "imgUrl";

    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.photoView)
    public PhotoView photoView;


    public String imgUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is applied before the layout is inflated.
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);
        if (getIntent().getExtras() != null) {
            // Without extras imgUrl stays null; with extras but no key it is an empty string.
            // Either value goes straight to ImageLoader.
            imgUrl = getIntent().getExtras().getString(IMG_URL_KEY, "");
        }
        initView();
    }


    private void initView() {
        ivBack.setOnClickListener(this);
        ImageLoader.loadImage(this, imgUrl, photoView);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Goes through onBackPressed rather than finish, so the arrow behaves like the
                // back key.
                onBackPressed();
                break;
        }
    }
}
