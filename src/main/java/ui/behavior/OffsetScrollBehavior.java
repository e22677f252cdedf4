/*
 * Provides an abstract CoordinatorLayout behavior that accepts only vertical nested scrolls and
 * tracks them for subclasses. It keeps two running offsets, one from unconsumed scroll distance
 * and one from pre-scroll distance. Each offset is zeroed when a delta of the opposite sign
 * arrives. The results are handed to three abstract callbacks, and flings set the pre-scroll
 * direction from velocity. The offsets and directions are public fields that persist across
 * gestures, because stopping a scroll does not reset them.
 */
package ui.behavior;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

import androidx.annotation.NonNull;

public abstract class OffsetScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Running sum of dyUnconsumed. It is zeroed when a delta of the opposite sign arrives and is
     * not reset between gestures.
     */
    public int verticalOffset = 0;
    /**
     * Fed from dy in onNestedPreScroll, so it tracks vertical pre-scroll distance.
     */
    public int preScrollOffset = 0;

    /**
     * Stays 0 until the first reversal, because it is assigned only when an offset is reset and
     * not on the first scroll in a direction.
     */
    public int verticalDirection = 0;
    /**
     * Set like verticalDirection, but from pre-scroll; onNestedFling also overwrites it with the
     * sign of velocityY.
     */
    public int preScrollDirection = 0;

    public OffsetScrollBehavior() {
    }

    public OffsetScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public int getVerticalDirection() {
        return verticalDirection;
    }

    public int getPreScrollDirection() {
        return preScrollDirection;
    }

    /**
     * Returning false for horizontal-only scrolls means this behavior gets no further nested
     * callbacks for that gesture.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        // 只处理竖直方向的滚动
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // 停止滚动时的回调
    }

    /**
     * Example: offset -30 and dyUnconsumed 10 reset the offset to 0 and set direction 1, then the
     * offset becomes 10. With offset 0 and dyUnconsumed 10 neither branch runs, so the direction
     * keeps its previous value (0 at the start).
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // 根据dyUnconsumed判断携带的方向
        if (dyUnconsumed > 0 && verticalOffset < 0) {
            // 冲突需要重置
            verticalOffset = 0;
            // 重置方向
            verticalDirection = 1;
        } else if (dyUnconsumed < 0 && verticalOffset > 0) {
            // 冲突需要重置
            verticalOffset = 0;
            // 重置方向
            verticalDirection = -1;
        }
        // 累积滚动偏移值，正值表示内容向上滚动（手指向上滑动），负值表示内容向下滚动（手指向下滑动）
        verticalOffset += dyUnconsumed;
        // 对外回调
        onScrollOffset(coordinatorLayout, child, verticalDirection, dyConsumed, verticalOffset);
    }

    /**
     * Mirrors onNestedScroll, but uses dy before the target scrolls. This class writes nothing
     * into consumed, so the target keeps the full dy unless onPreScrollOffset fills consumed.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // 根据dy判断方向
        if (dy > 0 && preScrollOffset < 0) {
            // 冲突需要重置
            preScrollOffset = 0;
            // 重置方向
            preScrollDirection = 1;
        } else if (dy < 0 && preScrollOffset > 0) {
            // 冲突需要重置
            preScrollOffset = 0;
            // 重置方向
            preScrollDirection = -1;
        }
        // 累积滚动偏移值，正值表示内容向上滚动（手指向上滑动），负值表示内容向下滚动（手指向下滑动）
        preScrollOffset += dy;
        // 对外回调
        onPreScrollOffset(coordinatorLayout, child, target, dx, dy, consumed, preScrollDirection);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        // 手指快速滑动（Fling）
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * A velocityY of 0 counts as direction -1, because only a positive velocity gives 1. The super
     * result is discarded, and the subclass's return value decides what is reported.
     */
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // 根据velocityY判断方向
        preScrollDirection = velocityY > 0 ? 1 : -1;
        // 对外回调
        return onScrollFling(coordinatorLayout, child, target, velocityX, velocityY, preScrollDirection);
    }

    /**
     * 快速滑动回调
     *
     * @param direction 根据velocityY得出的方向，1或-1
     * @return 作为onNestedFling的返回值
     */
    public abstract boolean onScrollFling(CoordinatorLayout coordinatorLayout, V child,
                                          View target, float velocityX, float velocityY, int direction);

    /**
     * 对外回调
     *
     * @param direction  当前滚动方向
     * @param dyConsumed 已消费的竖直滚动距离
     * @param offset     累积的滚动偏移值
     */
    public abstract void onScrollOffset(CoordinatorLayout coordinatorLayout, V child,
                                        int direction, int dyConsumed, int offset);

    /**
     * 滚动偏移预处理
     *
     * @param direction 当前滚动方向
     */
    public abstract void onPreScrollOffset(CoordinatorLayout coordinatorLayout, V child, View target, int dx,
                                           int dy, int[] consumed, int direction);

    @Override
    @NonNull
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        return super.onApplyWindowInsets(coordinatorLayout, child, insets);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout coordinatorLayout, V child) {
        return super.onSaveInstanceState(coordinatorLayout, child);
    }
}
