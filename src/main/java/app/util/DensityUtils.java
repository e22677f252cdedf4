/*
 * Converts between dp and pixels using the display density of the context's resources.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * * dp to px
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values; for example, 10 dp at
        // density 2.625 gives 26.75, which becomes 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * * px to dp
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same conversion through TypedValue, rounded with Math.round.
     */
    public static int dipToPx(@androidx.annotation.NonNull Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics()));
    }

}
