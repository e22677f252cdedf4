/*
 * Only shows the first video chat layout; no listeners are registered here, and its click handler
 * does nothing.
 */
package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.view.View;

import com.weldalia.sweetmechat.R;

public class FirstVideoChatActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_video_chat);

    }

    @Override
    public void onClick(View view) {
    }
}
