package app.api;

import h.a.b0;

/**
 * Builds an API request from input t, with the reply kept wrapped in ApiResponse.
 */
@FunctionalInterface
public interface ApiCall<T, R> {
    b0<ApiResponse<R>> apply(T t);
}
