package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Helper that wraps the context with an empty configuration on API 21 and 22.
 */
public class ConfigContextHelper {
    /**
     * Only on API 21 and 22 is a context built from a fresh default Configuration returned; every
     * other version gets baseContext back unchanged.
     */
    public static Context wrapConfigContext(Context baseContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return baseContext.createConfigurationContext(new Configuration());
        }
        return baseContext;
    }
}
