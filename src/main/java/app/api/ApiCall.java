/*
 * Functional contract that maps one input to an Observable stream of wrapped API responses.
 */
package app.api;

import io.reactivex.Observable;

@FunctionalInterface
public interface ApiCall<T, R> {
    Observable<ApiResponse<R>> apply(T t);
}
