package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import app.prefs.PrefsHolder;

/** Money tests' set-up: SKUs on sale in the billing stand-in, and cloud-config pipes as the app stores them. */
public final class Money {
    private Money() {
    }

    /** Puts one SKU on sale (nothing else, nothing owned). */
    public static void sell(String sku, String type, String price) throws Exception {
        BillingClient.sellForTest(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_amount_micros", 1_000_000L).put("price_currency_code", "INR").toString()));
    }

    /** Forgets the screens started so far (home after sign-in), so that the next one read is the job's own. */
    public static void forgetStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Stores a cloud-config pipe as CloudConfig.refresh does. */
    public static void pipe(String id, String json) {
        PrefsHolder.INSTANCE.getPrefs().putString(id, json);
    }
}
