package app.net

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/**
 * Starts and returns an endlessly repeating pulse on this view's scale.
 */
fun View.applyHeartBeatAnim(): ObjectAnimator {
    // Each 1200 ms cycle scales 1.0 → 1.1 → 1.0 → 0.95 → 1.0 on both axes, so the view swells,
    // shrinks slightly and settles back.
    val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f, 1.0f, 0.95f, 1.0f)
    val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f, 1.0f, 0.95f, 1.0f)
    return ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
        duration = 1200
        // INFINITE means it never stops by itself; the caller must cancel the returned animator,
        // or it keeps running.
        repeatCount = ObjectAnimator.INFINITE
        start()
    }
}
