/*
 * Shows its image cropped to a circle, with an optional ring around it. Each of the four image
 * setters stores a Bitmap, and setupShader wraps it in a BitmapShader and works out the ring and
 * image radii from the view size. updateShaderMatrix then scales and centres the bitmap in the
 * inset rect. onDraw draws one or two circles with these paints and never calls the superclass
 * drawing. Only CENTER_CROP is accepted, and the isReady and needsSetup flags hold setup back
 * until init has run.
 */
package com.weldalia.sweetmechat.view.gift;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.weldalia.sweetmechat.R;

public class CustomRoundView extends AppCompatImageView {
    /**
     * The only scale type: setScaleType rejects any other, and getScaleType always reports this
     * one.
     */
    public static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * A ColorDrawable, or another drawable without an intrinsic size (such as a shape), is drawn
     * into a 2x2 bitmap that the shader matrix stretches to fill the circle.
     */
    public static final int COLORDRAWABLE_DIMENSION = 2;
    public static final int DEFAULT_BORDER_WIDTH = 0;
    public static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    /**
     * Inner rect, inset by borderWidth on every side; the image circle and the shader matrix are
     * fitted to it.
     */
    public final RectF borderRect = new RectF();
    public final RectF viewRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint borderPaint = new Paint();
    public int borderColor = DEFAULT_BORDER_COLOR;
    public int borderWidth = DEFAULT_BORDER_WIDTH;
    public Bitmap bitmap;
    public BitmapShader shader;
    public int bitmapWidth;
    public int bitmapHeight;
    public float borderRadius;
    public float imageRadius;
    public ColorFilter colorFilter;
    /**
     * Set only by init. The superclass constructor can call the overridden image setters before
     * this class's constructor body has run.
     */
    public boolean isReady;
    public boolean needsSetup;


    public CustomRoundView(Context context) {
        super(context);
        init();
    }

    public CustomRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A missing border width gives 0, so no ring is drawn.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundView, defStyle, 0);
        borderWidth = array.getDimensionPixelSize(R.styleable.CustomRoundView_border_width, 0);
        borderColor = array.getColor(R.styleable.CustomRoundView_border_color, DEFAULT_BORDER_COLOR);
        array.recycle();
        // init runs after the attributes are read, because a setup deferred during the super call
        // runs there and uses borderWidth and borderColor.
        init();
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is drawn at its intrinsic size, or
     * into the 2x2 bitmap when it has none. Null is returned for a null drawable or on
     * OutOfMemoryError, and then setupShader builds no new shader.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void setupShader() {
        // Calls made before construction has finished are deferred to init()
        if (!isReady) {
            needsSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }


        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Example for a 100x80 view with borderWidth 4: borderRadius is min(38, 48) = 38,
        // borderRect is (4, 4, 96, 76), and imageRadius is min(36, 46) = 36. The 4-pixel stroke
        // centred on radius 38 spans 36 to 40, so it meets the image edge inside and half the view
        // height outside.
        viewRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
        borderRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        imageRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);

        // Before measurement getWidth and getHeight are 0, which gives a degenerate rect;
        // onSizeChanged runs this again with the real size.
        updateShaderMatrix();
        invalidate();
    }

    // Scales the bitmap to fill the inner rect (center crop) and centers it
    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying; true when the bitmap is relatively wider,
        // so its height fits and its sides are cropped. For a 200x100 bitmap in a 92x72 rect,
        // 14400 > 9200, so scale is 0.72 and dx is (92 - 144) * 0.5 = -26.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = borderRect.width() / bitmapWidth;
            dx = 0;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are cast to int after adding 0.5, then shifted by borderWidth to line up with
        // borderRect. The -26 above becomes (int) -25.5 = -25, plus 4 gives -21.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    private void init() {
        // Calls the superclass directly, because this class's setScaleType only checks the value
        // and never passes it on.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        isReady = true;

        if (needsSetup) {
            setupShader();
            needsSetup = false;
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The centre uses integer division, so a width of 101 puts it at 50, not 50.5.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is rejected; false is accepted but never passed to the superclass.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A new width changes the radii and the inset rect, so the whole setup is rebuilt, not
        // just the paint.
        setupShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        // The filter goes on imagePaint only, since onDraw draws through that paint and not
        // through the drawable.
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
