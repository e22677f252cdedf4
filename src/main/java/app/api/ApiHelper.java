/*
 * Connects Retrofit calls to ApiCallback, and fires a background request whose outcome is ignored.
 * enqueueCall sends three cases to onError: an unsuccessful HTTP response, an empty body, or an
 * envelope code other than 200. Only a 200 envelope code reaches onSuccess. prefetch subscribes on
 * the io scheduler with an observer that does nothing.
 */
package app.api;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiHelper {

    public static <T> void enqueueCall(Call<ApiResponse<T>> call, ApiCallback<T> callback) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                // Without a callback the response is dropped, and onFailure makes the same null
                // check.
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()){
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                ApiResponse<T> body = response.body();
                if (body == null) {
                    callback.onError(new IOException("response body is null"));
                    return;
                }
                // Success depends on the envelope code, not the HTTP status. For example, HTTP 200
                // with envelope code 1001 reaches onError as an ApiException2 carrying 1001 and
                // the server message.
                if (body.isSuccess()) {
                    callback.onSuccess(body.result);
                } else {
                    callback.onError(new ApiException2(body.getCode(), body.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });
    }

    /**
     * Sends a like-match request for the given value and discards every event, errors included,
     * since all four observer methods are empty.
     */
    public static void prefetch(String self) {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .likeMatch(self)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {}
                    @Override
                    public void onNext(@NonNull ApiResponse response) {}
                    @Override
                    public void onError(@NonNull Throwable e) {}
                    @Override
                    public void onComplete() {}
                });
    }

}
