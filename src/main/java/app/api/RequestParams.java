package app.api;

import java.util.HashMap;

/**
 * Fresh, empty parameter maps for @QueryMap / @FieldMap requests; callers put the endpoint's own
 * fields. The common device and session parameters are added by ParamSignInterceptor.
 */
public final class RequestParams {

    public static HashMap<String, String> create() {
        return new HashMap<>();
    }

    public static HashMap<String, String> newParams() {
        return create();
    }

    public static HashMap<String, String> commonParams() {
        return create();
    }

    public static HashMap<String, String> getBaseParams() {
        return create();
    }

    /**
     * For endpoints whose field map takes Object values (each sent as its toString() form).
     */
    public static HashMap<String, Object> baseParams() {
        return new HashMap<>();
    }
}
