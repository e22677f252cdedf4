/*
 * Holds the two gift rows and a queue of gift messages waiting for a free row. An incoming gift
 * either adds to a shown row with the same user and gift names, merges into a queued gift with
 * those names, or is queued by descending sort number. showNextGift hands the head of the queue to
 * the first free row. A row's dismiss callback starts an out animation, and the end of either out
 * animation shows the next queued gift.
 */
package com.weldalia.sweetmechat.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.weldalia.sweetmechat.R;

import app.core.ui.widget.gift.GiftAnimListener;
import app.core.ui.widget.gift.GiftMessage;

import java.util.Comparator;
import java.util.TreeMap;

public class GiftRootLayout extends LinearLayout implements Animation.AnimationListener, GiftAnimListener {

    public final String tag = GiftRootLayout.class.getSimpleName();

    /**
     * Each row has its own instances so both rows can animate at once; only the two out animations
     * report back here.
     */
    public Animation firstInAnimation, firstOutAnimation, lastInAnimation, lastOutAnimation;
    public GiftItemLayout firstItem, lastItem;
    public Context context;

    // Sorted by descending sort number
    public final TreeMap<Long, GiftMessage> giftQueue = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            // Reversed order, so keys 3, 7 and 5 come out as 7, 5, 3. Equal sort numbers share one
            // entry, and the later put replaces the earlier gift.
            return o2.compareTo(o1);
        }
    });

    public GiftRootLayout(Context context) {
        super(context);
        initAnimations(context);
    }

    public GiftRootLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public GiftRootLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        this.context = context;
        firstInAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_in);
        firstInAnimation.setFillAfter(true);
        firstOutAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_out);
        firstOutAnimation.setFillAfter(true);
        lastInAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_in);
        lastInAnimation.setFillAfter(true);
        lastOutAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_out);
        lastOutAnimation.setFillAfter(true);

        firstOutAnimation.setAnimationListener(this);
        lastOutAnimation.setAnimationListener(this);
    }

    // A gift matching one already on screen only raises that item's count
    public void onGiftReceived(GiftMessage gift) {
        if (giftQueue == null) return;

        String tag = gift.getUserName() + gift.getGiftName();

        // firstItem and lastItem are assigned only in onLayout, so this needs a finished layout
        // pass. The first row is checked before the last.
        if (firstItem.getState() == GiftItemLayout.STATE_SHOWN && firstItem.getMyTag().equals(tag))
            firstItem.addGroup(gift.getGroup());
        else if (lastItem.getState() == GiftItemLayout.STATE_SHOWN && lastItem.getMyTag().equals(tag))
            lastItem.addGroup(gift.getGroup());
        else enqueueGift(gift);
    }

    public void enqueueGift(GiftMessage gift) {
        if (giftQueue == null) return;

        // With an empty queue the new gift is shown at once. Otherwise it waits until an out
        // animation ends and onAnimationEnd calls showNextGift.
        if (giftQueue.size() == 0) {
            giftQueue.put(gift.getSortNum(), gift);
            showNextGift();
            return;
        }

        for (Long key : giftQueue.keySet()) {
            GiftMessage compareGift = giftQueue.get(key);

            // A queued gift from the same user and gift is replaced by the new one. The new one
            // takes the sum of both groups and its own sort number.
            if ((gift.getUserName() + gift.getGiftName()).equals(compareGift.getUserName() + compareGift.getGiftName())) {
                // Example: queued key 5 with group 2 and a new key 9 with group 3 leave one entry,
                // key 9 with group 5. Returning right after the map changes ends the keySet
                // iteration before it can throw ConcurrentModificationException.
                gift.setGroup(compareGift.getGroup() + gift.getGroup());
                giftQueue.remove(compareGift.getSortNum());
                giftQueue.put(gift.getSortNum(), gift);
                return;
            }
        }
        giftQueue.put(gift.getSortNum(), gift);
    }

    public GiftMessage getGift() {
        GiftMessage gift = null;
        if (giftQueue.size() != 0) {
            // Takes the highest sort number first; returns null when the queue is empty.
            gift = giftQueue.firstEntry().getValue();
            giftQueue.remove(giftQueue.firstKey());
        }
        return gift;
    }

    public boolean isQueueEmpty() {
        return giftQueue == null || giftQueue.size() == 0;
    }

    public void showNextGift() {
        if (isQueueEmpty()) return;
        // The first row is preferred. If both rows are showing, nothing happens and the gift stays
        // queued.
        if (firstItem.getState() == GiftItemLayout.STATE_NONE) {
            firstItem.bind(getGift(), context);
            firstItem.setVisibility(View.VISIBLE);
            firstItem.startAnimation(firstInAnimation);
            // show sets the row to SHOWN, so the next call fills the other row.
            firstItem.show();
        } else if (lastItem.getState() == GiftItemLayout.STATE_NONE) {
            lastItem.bind(getGift(), context);
            lastItem.setVisibility(View.VISIBLE);
            lastItem.startAnimation(lastInAnimation);
            lastItem.show();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showNextGift();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The lookups repeat on every changed layout, and both rows must be children with these
        // ids.
        if (changed && getChildCount() != 0) {
            firstItem = findViewById(R.id.firstItemLayout);
            firstItem.setAnimListener(this);
            lastItem = findViewById(R.id.lastItemLayout);
            lastItem.setAnimListener(this);
        }
    }

    @Override
    public void onItemDismissed(int index) {
        // Index 0 sends lastItem out and index 1 sends firstItem out. Which row carries which
        // index comes from each row's index attribute.
        switch (index) {
            case 0:
                lastItem.startAnimation(lastOutAnimation);
                break;
            case 1:
                firstItem.startAnimation(firstOutAnimation);
                break;
        }
    }
}
