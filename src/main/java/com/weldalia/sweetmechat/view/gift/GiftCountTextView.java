/*
 * A TextView that, in each of its four constructors, replaces its typeface with an OpenType font
 * loaded from the app's assets.
 */
package com.weldalia.sweetmechat.view.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class GiftCountTextView extends TextView {
    public GiftCountTextView(Context context) {
        super(context);
        setFont();
    }

    public GiftCountTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public GiftCountTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    public GiftCountTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFont();
    }

    /**
     * Typeface.createFromAsset runs once per instance, so each new view loads the font file again
     * instead of sharing one Typeface.
     */
    private void setFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/customfontstyle.otf"));
    }
}
