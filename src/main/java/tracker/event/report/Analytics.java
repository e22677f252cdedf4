/*
 * Passes an event name and its string parameters straight to analytics.Analytics.logEvent.
 */
package tracker.event.report;

import java.util.Map;

/**
 * Event reporting, as analytics.Analytics.
 */
public final class Analytics {

    public static void logEvent(String event, Map<String, String> params) {
        analytics.Analytics.logEvent(event, params);
    }
}
