/*
 * VideoView subclass whose measurement fills whatever size the parent gives instead of fitting the
 * video's aspect ratio; the constructors only pass their arguments on.
 */
package com.weldalia.sweetmechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {

        super(context);
    }

    /**
     * Takes the full size offered by the parent, ignoring the video's aspect ratio.
     **/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the given 0 only when
        // the spec is UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);


        setMeasuredDimension(width, height);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }
}
