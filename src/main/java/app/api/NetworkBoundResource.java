/*
 * Wraps one network request as LiveData holding a Resource. The constructor posts a LOADING value,
 * then getResult calls the subclass's fetchData with that same LiveData and returns it. fromApi
 * builds an anonymous subclass that gets the service from RetrofitClient, runs the caller's
 * ApiCall on the io scheduler and delivers on the main thread. It turns the reply into SUCCESS
 * with the result, or ERROR with the throwable's message. Only ResultType is used; fromApi fixes
 * RequestType to Void.
 */
package app.api;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class NetworkBoundResource<ResultType, RequestType> {
    /**
     * fetchData writes into this same object, and getResult returns it, so observers see every
     * value written for the request.
     */
    public MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();

    public NetworkBoundResource() {
        // postValue rather than setValue, so construction may happen off the main thread. The
        // value is applied later on the main thread.
        result.postValue(Resource.createLoading(null));
    }

    /**
     * 构造时已发出了一个loading状态，
     * 由子类实现fetchData()去具体的请求，并将结果写入 dbSource
     */
    @MainThread
    public abstract void fetchData(MutableLiveData<Resource<ResultType>> dbSource);

    public MutableLiveData<Resource<ResultType>> getResult() {
        // Each call runs fetchData again on the same LiveData. fromApi calls it exactly once.
        fetchData(result);
        return result;
    }

    public static <T, ResultType> MutableLiveData<Resource<ResultType>> fromApi(Class<T> serviceClass, ApiCall<T, ResultType> apiCall) {
        // Passes no predicate, so the default success check applies.
        return fromApi(serviceClass, apiCall, null);
    }

    /**
     * @param serviceClass 服务的类型
     * @param apiCall  用对应的服务发起网络请求
     * @param predicate 返回 true 时视为失败；为 null 时要求 response 成功且 data 不为 null
     * @param <T>  请求的服务类型
     * @param <ResultType> 返回body的结果类型
     * @return 返回请求的结果，Resource类型
     */
    public static <T, ResultType> MutableLiveData<Resource<ResultType>> fromApi(Class<T> serviceClass, ApiCall<T, ResultType> apiCall, ResponsePredicate<ApiResponse> predicate) {

        return new NetworkBoundResource<ResultType, Void>() {

            @Override
            public void fetchData(MutableLiveData<Resource<ResultType>> liveData) {
                //1.拿到对应的Http服务
                T service = RetrofitClient.getInstance().getService(serviceClass);
                //2.apiCall的使用者对应的service进行网络请求
                //3.拿到 ApiResponse<ResultType> response
                //将结果交付给LiveData
                apiCall.apply(service).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<ApiResponse<ResultType>>() {
                            @Override
                            public void onNext(ApiResponse<ResultType> response) {
                                // A caller predicate replaces the default check entirely.
                                // Returning true routes to onError, and returning false accepts
                                // the response as it is, even when its result is null.
                                if (predicate != null) {
                                    if (predicate.test(response)) {
                                        onError(new Throwable("response is no success ！"));
                                        return;
                                    }
                                } else {
                                    // Default check: a null response, a false isSuccess, or a null
                                    // result each become an error with a fixed message. For
                                    // example, a success reply with an empty list passes, but one
                                    // with a null list does not.
                                    if (response == null || (!response.isSuccess() || response.result == null)) {
                                        onError(new Throwable("response is no success ！"));
                                        return;
                                    }
                                }
                                liveData.setValue(Resource.createSuccess(response.result));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // The error Resource carries no data, only the throwable's
                                // message, which may itself be null.
                                liveData.setValue(Resource.createError(null, throwable.getMessage()));
                            }
                        });
            }
        }.getResult();
    }
}
