package analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Hands app events (the wk_* names) to the analytics SDK.
 */
public final class Analytics {

    public static void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }

    public static void trackEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void trackEventWithParams(String event, Map<String, String> params) {
        logEvent(event, params);
    }
}
