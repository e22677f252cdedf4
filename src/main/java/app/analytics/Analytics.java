/*
 * Passes an event and its parameters unchanged to analytics.Analytics.logEvent, which logs them
 * through Flurry.
 */
package app.analytics;

import java.util.Map;

/**
 * Event reporting, as analytics.Analytics.
 */
public final class Analytics {

    public static void trackEvent(String event, Map<String, String> params) {
        analytics.Analytics.logEvent(event, params);
    }
}
