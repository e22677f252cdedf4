/*
 * TextView that draws its text itself as a single line, centered in the view and filled with a
 * horizontal two-color gradient across the view's width. setGradientColors stores new colors and
 * asks for a redraw, and onDraw builds a fresh shader from them on every draw.
 */
package com.weldalia.sweetmechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {

    public Paint paint;
    public int measuredWidth = 0;
    public LinearGradient gradient;
    public Rect textBounds = new Rect();
    public int[] gradientColors = new int[]{
            0xFF0D6CFF, 0xFFEE44FF
    };

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int startColor, int endColor) {
        // endColor is stored at index 0, and onDraw places index 0 at x = 0, so endColor shows at
        // the left edge.
        this.gradientColors = new int[]{endColor, startColor};
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        measuredWidth = this.getMeasuredWidth();
        paint = this.getPaint();
        String text = this.getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The gradient spans 0 to the measured width, so the full color range always covers the
        // view, whatever the text length.
        gradient = new LinearGradient(0, 0, measuredWidth, 0, gradientColors, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Example: a 200×100 view with 80×30 text bounds gives x = 100 − 40 = 60 and a baseline at
        // y = 50 + 15 = 65.
        canvas.drawText(text,
                this.getMeasuredWidth() / 2f - textBounds.width() / 2f,
                this.getMeasuredHeight() / 2f + textBounds.height() / 2f, paint
        );
    }
}
