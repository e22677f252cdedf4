/*
 * Serves the advertising ID from a memory cache, then from preferences, and otherwise starts a
 * background fetch, so the first call on a fresh install returns "" while later calls return the
 * stored ID.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Unit;

public final class AdvertisingIdProvider {

    public static final String TAG = AdvertisingIdProvider.class.getName();
    public final static String ADVERTISING_ID_KEY = "k_advertisingId";

    public static String cachedAdvertisingId;

    public static String getAdvertisingId(@androidx.annotation.NonNull Context context) {
        if (!TextUtils.isEmpty(cachedAdvertisingId)) {
            return cachedAdvertisingId;
        }
        cachedAdvertisingId = PrefsUtil.getString(ADVERTISING_ID_KEY, "");
        if (TextUtils.isEmpty(cachedAdvertisingId)) {
            // The fetch runs asynchronously, so this call still returns "", and the cache is
            // filled once loadAdvertisingId finishes.
            BackgroundExecutor.schedule(() -> {
                cachedAdvertisingId =  loadAdvertisingId(context);
                return Unit.INSTANCE;
            });
        }
        if (cachedAdvertisingId == null) {
            cachedAdvertisingId = "";
        }
        return cachedAdvertisingId;
    }

    public static String loadAdvertisingId(@androidx.annotation.NonNull Context context) {
        try {
            // Any failure, whether on the main thread, without the Play Store, or with binding
            // refused, yields null and leaves preferences untouched.
            String advertisingId = AdvertisingIdClient.fetchAdvertisingInfo(context).getAdvertisingId();
            PrefsUtil.putString(ADVERTISING_ID_KEY, advertisingId);
            return advertisingId;
        } catch (Exception e) {
            return null;
        }
    }
}
