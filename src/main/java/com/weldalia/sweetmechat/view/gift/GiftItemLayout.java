/*
 * One row of the gift display. A caller binds a gift message, then show slides the avatar in; the
 * count pops when the slide ends, and the end of that pop schedules a dismiss three seconds later.
 * addGroup raises the bound gift's count and restarts that cycle. When the dismiss message
 * arrives, the row returns to STATE_NONE and reports its index to the listener.
 */
package com.weldalia.sweetmechat.view.gift;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.weldalia.sweetmechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.ui.widget.gift.GiftAnimListener;
import app.core.ui.widget.gift.GiftMessage;

import java.lang.ref.WeakReference;

public class GiftItemLayout extends LinearLayout implements Animation.AnimationListener {

    public static final int MSG_DISMISS = 0;
    public static final int DISPLAY_DURATION_MS = 3000;
    public static final int STATE_NONE = 0;
    public static final int STATE_SHOWN = 1;
    public final String tag = GiftItemLayout.class.getSimpleName();
    /**
     * Read from the index attribute and passed to onItemDismissed, so the listener can tell the
     * rows apart; without attributes it stays 0.
     */
    public int index;
    public int state = STATE_NONE;
    public GiftAnimListener animListener;
    public ImageView giftImage;
    public CircleImageView avatarImage;
    public TextView userNameText;
    public TextView messageText;
    public GiftCountTextView countText;
    public Animation countAnimation;
    public Animation slideInAnimation;
    /**
     * User name followed by gift name. GiftRootLayout compares it with an incoming gift's key to
     * decide whether to add to this row instead of queueing.
     */
    public String myTag;
    public GiftMessage gift;
    public DismissHandler handler;

    public GiftItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public GiftItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GiftItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GiftItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // DismissHandler holds this layout only through a WeakReference. Its no-argument Handler
        // constructor binds it to the looper of the thread that builds the view.
        handler = new DismissHandler(this);

        View.inflate(context, R.layout.item_gift, this);
        avatarImage = findViewById(R.id.ivPhoto);
        userNameText = findViewById(R.id.tv_UserName);
        messageText = findViewById(R.id.tv_Message);
        giftImage = findViewById(R.id.ivgift);
        countText = findViewById(R.id.giftNum);

        initSlideAnimation();
        initCountAnimation();

        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftItemLayout, 0, 0);
        if (typedArray == null) return;
        index = typedArray.getInteger(R.styleable.GiftItemLayout_index, 0);
        typedArray.recycle();
    }

    private void initSlideAnimation() {
        // Starts 300 pixels to the left and ends in place after 200 ms; fillAfter keeps the end
        // position.
        slideInAnimation = new TranslateAnimation(-300, 0, 0, 0);
        slideInAnimation.setDuration(200);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setAnimationListener(this);
    }

    private void initCountAnimation() {
        // Grows from 20% to 120% around its own centre. Without fillAfter, the text returns to
        // normal size when the animation ends.
        countAnimation = new ScaleAnimation(0.2f, 1.2f, 0.2f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        countAnimation.setDuration(200);
        countAnimation.setAnimationListener(this);
    }

    public void bind(GiftMessage gift, Context context) {
        this.gift = gift;
        myTag = gift.getUserName() + gift.getGiftName();
        userNameText.setText(gift.userName);
        messageText.setText(gift.giftName);
        countText.setText("x" + gift.group);
        // Any exception from Glide is printed and swallowed, and the texts set above stay.
        try {
            Glide.with(context).load(gift.getGiftImage()).into(giftImage);
            Glide.with(context).load(gift.getUserAvatar()).into(avatarImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds to the shown count and restarts the dismiss countdown
    public void addGroup(int num) {
        handler.removeMessages(MSG_DISMISS);
        // Changes the bound GiftMessage itself; for example, x3 followed by addGroup(2) shows x5.
        gift.group += num;
        countText.setText("x" + gift.group);
        // Rerunning the count animation is what schedules the next dismiss when it ends.
        countText.startAnimation(countAnimation);
    }

    public void show() {
        avatarImage.startAnimation(slideInAnimation);
        // State becomes SHOWN at once, before the slide finishes, so a matching gift that arrives
        // during the slide is already added to this row.
        state = STATE_SHOWN;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This listener is attached only to the slide and count animations, so any other end is
        // the count animation.
        if (animation == slideInAnimation) {
            avatarImage.clearAnimation();
            countText.startAnimation(countAnimation);
        } else {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, DISPLAY_DURATION_MS);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public GiftAnimListener getAnimListener() {
        return animListener;
    }

    public void setAnimListener(GiftAnimListener listener) {
        animListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMyTag() {
        return myTag;
    }

    public void setMyTag(String myTag) {
        this.myTag = myTag;
    }

    public static class DismissHandler extends Handler {
        public WeakReference<GiftItemLayout> layoutRef;

        public DismissHandler(GiftItemLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftItemLayout layout = layoutRef.get();

            if (layout != null) {
                switch (msg.what) {
                    case MSG_DISMISS:
                        // Drops any other pending message for this row before the state is reset.
                        layout.handler.removeCallbacksAndMessages(null);
                        layout.state = STATE_NONE;
                        // The listener can treat the row as free, since state is already NONE when
                        // it is called.
                        if (layout.animListener != null) layout.animListener.onItemDismissed(layout.index);
                        break;
                }
            }
        }
    }
}
