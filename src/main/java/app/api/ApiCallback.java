package app.api;

import c.b.i0;

/**
 * Receiver for ApiHelper.enqueueCall. A finished call ends in exactly one of these two methods.
 */
public interface ApiCallback<T> {
    void onSuccess(@i0 T result);
    void onError(@i0 Throwable throwable);
}
