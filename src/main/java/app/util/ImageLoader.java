package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 加载图片
 */
public class ImageLoader {

    /**
     * 加载网络图片
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Context must be an Activity; any other Context throws ClassCastException here. Skipping
        // destroyed activities avoids loading into a dead screen.
        if (isActivityDestroyed((Activity) context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载网络图片, 并且添加placeHolder(loading)
     *
     * @param context
     * @param url
     * @param defaultImage
     * @param imageView
     */
    public static void loadImageWithPlaceholder(Context context, String url, int defaultImage, ImageView imageView) {
        if (isActivityDestroyed((Activity) context)) {
            return;
        }

        Glide.with(context).load(url).placeholder(defaultImage).into(imageView);
    }

    /**
     * 加载本地图片
     *
     * @param context
     * @param imageId
     * @param imageView
     */
    public static void loadResourceImage(Context context, int imageId, ImageView imageView) {
        if (isActivityDestroyed((Activity) context)) {
            return;
        }
        // Same chain as loadImage plus dontAnimate() before the target.
        Glide.with(context).load(imageId).dontAnimate().into(imageView);
    }

    /**
     * 加载本地图片, 并且添加placeHolder(loading)
     *
     * @param context
     * @param imageId
     * @param defaultImage
     * @param imageView
     */
    public static void loadResourceImageWithPlaceholder(Context context, int imageId, int defaultImage, ImageView imageView) {
        if (isActivityDestroyed((Activity) context)) {
            return;
        }

        Glide.with(context)
                .load(imageId)
                .placeholder(defaultImage)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 判断activity是否销毁
     * @param activity
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed() exists only from API 17, so older devices rely on null and isFinishing()
        // alone.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
