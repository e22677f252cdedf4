/*
 * Converts dp to pixels by scaling with display density and rounding, so at density 2.75, 10dp
 * gives 27.5 + 0.5, which is 28px.
 */
package ui.util;

import android.content.Context;

/**
 * 类的用途：dp和像素px转换
 */
public class DensityUtil {

    /**
     * dp 转换像素 px
     */
    public static int dpToPx(Context context, float dpValue){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(density * dpValue + 0.5f);
    }
}
