/*
 * Callback with two outcomes: a result or an error, and either may be null.
 */
package app.api;

import androidx.annotation.Nullable;

public interface ApiCallback<T> {
    void onSuccess(@Nullable T result);
    void onError(@Nullable Throwable throwable);
}
