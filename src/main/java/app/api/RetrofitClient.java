/*
 * Builds one lazily created Retrofit instance over an OkHttp client and hands out cached service
 * proxies. getInstance creates the client from the static baseUrl on first use. The client uses
 * Gson for bodies, the RxJava2 adapter for Observable return types, and an on-disk response cache.
 * Application interceptors run in the order added: a form Content-Type header is added first, then
 * ParamSignInterceptor and DecryptInterceptor handle the request. getService and getApiService
 * both go through one class-keyed cache, so each interface yields a single proxy.
 */
package app.api;

import com.weldalia.sweetmechat.application.MyApplication;

import app.config.AppConstants.ServerConfig;
import app.velnerio.DecryptInterceptor;
import app.velnerio.ParamSignInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Read only when getInstance first creates the client. Changing it afterward does not affect
     * the existing instance.
     */
    public static String baseUrl = ServerConfig.baseUrl;

    /**
     * Keyed by the service interface class and shared across the process, so repeated getService
     * calls reuse one proxy per interface.
     */
    public static final HashMap<Class, Object> serviceCache = new HashMap<>();

    public static RetrofitClient instance;

    public final Retrofit retrofit;//Retrofit的实例

    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public RetrofitClient(String baseUrl) {
        String url = baseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createHttpClient())
                .build();
    }

    private OkHttpClient createHttpClient() {
        // The cache lives in an HttpCache folder under the app cache directory, so MyApplication's
        // context must be available before the first getInstance call.
        File cacheDirectory = new File(MyApplication.getAppContext().getCacheDir().getAbsolutePath(), "HttpCache");
        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB limit beyond which OkHttp evicts older
        // entries.
        Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder.addInterceptor(loggingInterceptor)
                    .readTimeout(12000, TimeUnit.MILLISECONDS)
                    .writeTimeout(12000, TimeUnit.MILLISECONDS)
                    .connectTimeout(12000, TimeUnit.MILLISECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request newRequest = originalRequest.newBuilder()
                                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .addInterceptor(ParamSignInterceptor.INSTANCE)
                    .addInterceptor(DecryptInterceptor.INSTANCE)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();

    }

    public <T> T getService(Class<T> clazz) {
        Object service = serviceCache.get(clazz);
        // On a miss the proxy is created and stored, so later calls for the same class return the
        // same object.
        if (service == null) {
            service = retrofit.create(clazz);
            serviceCache.put(clazz, service);
            return (T) service;
        }
        return (T) service;
    }

    /**
     * Same as getService, but restricted to ApiService and returning it without a cast at the call
     * site.
     */
    public ApiService getApiService(Class<ApiService> clazz) {
        return getService(clazz);
    }
}
