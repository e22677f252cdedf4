package com.weldalia.sweetmechat.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.view.FullScreenVideoView;

import app.util.StatusBarUtils;

/**
 * Full-screen player of the video whose URL comes in the videoUrl extra; it plays once from the
 * start. The back icon closes the screen.
 */
public class VideoActivity extends BaseActivity {
    public static final String VIDEO_URL_KEY = "videoUrl";

    public FullScreenVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_video);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        videoView = findViewById(R.id.vv);
        String videoUrl = getIntent().getStringExtra(VIDEO_URL_KEY);
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
