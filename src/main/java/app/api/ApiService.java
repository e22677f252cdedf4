/*
 * Declares the app's HTTP endpoints as a Retrofit interface. RetrofitClient.getService turns it
 * into a proxy that resolves each relative path against the configured base URL. Methods returning
 * Call are run by the caller with execute or enqueue. Methods returning Observable go through the
 * RxJava2 adapter and can be handed to NetworkBoundResource.fromApi, which subscribes on the io
 * scheduler and writes a Resource into LiveData. Map-based methods send caller-built query or form
 * parameters unchanged, while the payment order methods name each field. Every POST or PUT that
 * sends @Field or @FieldMap values is marked @FormUrlEncoded, matching the form content type
 * RetrofitClient adds to each request.
 */
package app.api;

import com.weldalia.sweetmechat.bean.GetPayListBean;

import app.model.BaseResponse;
import app.model.BooleanResponse;
import app.model.ChatRoomResponse;
import app.model.CoinVipBalance;
import app.model.ConfigResponse;
import app.model.CurrencyInfo;
import app.model.GooglePurchaseInfo;
import app.model.ItemListResponse;
import app.model.LoginResponse;
import app.model.MapResponse;
import app.model.MessageEnvelope;
import app.model.MessageOnlyResponse;
import app.model.JoinChatResponse;
import app.model.MessageResponse;
import app.model.MessageWrapper;
import app.model.PayFlags;
import app.model.PayOrderInfo;
import app.model.PayOrderStatus;
import app.model.PayloadResponse;
import app.model.ProductListResponse;
import app.model.RechargeOrder;
import app.model.StringResponse;
import app.model.UserAccountResponse;
import app.model.UserDetail;
import app.model.UserInfoResponse;
import app.model.UserListResponse;
import app.model.UserLoginResponse;
import app.model.UserProfile;
import app.model.UserBasicInfo;
import app.model.UserSearchResponse;
import app.model.VideoPriceResponse;
import app.model.WalletInfo;
import app.model.WalletResponse;

import app.payment.model.PaymentOrder;

import app.tornenix.FreeVideoInfo;
import app.tornenix.TornenixUserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Login parameters come entirely from the caller's map. Retrofit encodes each entry as a form
     * field, so the map keys must match the names the server reads.
     */
    @FormUrlEncoded
    @POST("sh/user/login")
    Call<LoginResponse> login(@FieldMap Map<String, String> params);

    /**
     * Same path as updateUser but sent with PUT and parsed into UserLoginResponse, so the two
     * methods are not interchangeable even with equal parameters.
     */
    @FormUrlEncoded
    @PUT("sh/user")
    Call<UserLoginResponse> replaceUser(@FieldMap Map<String, String> params);

    /**
     * Each map entry becomes a URL query parameter, and an empty map requests the bare path.
     */
    @GET("sh/user/video")
    Call<MessageWrapper> getVideo(@QueryMap Map<String, String> params);

    /**
     * The payload is decoded as a list of SearchUser entries wrapped in BaseResponse, reusing the
     * search result model for this listing.
     */
    @GET("sh/baby/list")
    Call<BaseResponse<List<UserSearchResponse.SearchUser>>> getBabyList(@QueryMap Map<String, String> params);

    @GET("sh/user/getMsg")
    Observable<ApiResponse<TornenixUserInfo>> getMessages(@Query("babyId") String babyId, @Query("originalVc") String originalVc);

    /**
     * Under fromApi's default check, a reply whose list is null counts as an error, while an empty
     * list is passed on as success.
     */
    @GET("sh/user/recList")
    Observable<ApiResponse<List<UserProfile>>> getRecList();

    /**
     * Uses the raw ApiResponse type, so there is no typed result. fromApi's default check still
     * demands a non-null result, so a caller that only needs the status should pass its own
     * predicate.
     */
    @FormUrlEncoded
    @POST("sh/match/like")
    Observable<ApiResponse> likeMatch(@Field("babyId") String babyId);

    /**
     * The result is typed as Object, so Gson builds generic maps, lists or primitives and the
     * caller has to inspect the shape itself.
     */
    @GET("sh/user/rec")
    Observable<ApiResponse<Object>> getRecommendations();
    @GET("sh/user/fcvList")
    Observable<ApiResponse<List<FreeVideoInfo>>> getFcvList();

    @FormUrlEncoded
    @POST("sh/user/signOut")
    Call<MessageOnlyResponse> signOut(@FieldMap Map<String, String> params);

    @GET("sh/user/nearby")
    Call<UserListResponse> getNearby(@QueryMap Map<String, String> params);

    /**
     * A GET, so the map goes into the URL rather than a request body.
     */
    @GET("sh/chat/validate")
    Call<BooleanResponse> validateChat(@QueryMap Map<String, String> params);

    /**
     * Each chat step posts its own map and gets a differently typed reply: accept yields
     * ConfigResponse, join yields JoinChatResponse, call yields ChatRoomResponse and cancel yields
     * MessageEnvelope, so no reply parsing is shared between them.
     */
    @FormUrlEncoded
    @POST("sh/chat/accept")
    Call<ConfigResponse> acceptChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/chat/refuse")
    Call<MessageOnlyResponse> refuseChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/chat/join")
    Call<JoinChatResponse> joinChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/chat/call")
    Call<ChatRoomResponse> callChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/chat/cancel")
    Call<MessageEnvelope> cancelChat(@FieldMap Map<String, String> params);

    /**
     * A GET, so the token request parameters appear in the URL query string.
     */
    @GET("sh/user/getS3SessionToken")
    Call<StringResponse> getS3SessionToken(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/user/userInfo")
    Call<BaseResponse<UserBasicInfo>> getUserInfo(@FieldMap Map<String, String> params);
    @GET("sh/baby/info")
    Call<BaseResponse<UserDetail>> getBabyInfo(@QueryMap Map<String, String> params);

    /**
     * The only map here with Object values. Retrofit sends each value as its string form, so an
     * Integer 3 becomes the field value 3.
     */
    @FormUrlEncoded
    @POST("sh/user/heart")
    Call<PayloadResponse> sendHeartbeat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sh/user")
    Call<UserInfoResponse> updateUser(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("sh/user/feedback")
    Call<MessageResponse> submitFeedback(@FieldMap Map<String, String> params);

    /**
     * Takes no parameters, so it has no form annotation and posts an empty body.
     */
    @POST("sh/user/registerRongCloud")
    Call<UserInfoResponse> registerRongCloud();

    /**
     * Although it only reads a list, it is a form POST, so the parameters travel in the body
     * rather than the URL.
     */
    @FormUrlEncoded
    @POST("sh/user/statusList")
    Call<MapResponse> getStatusList(@FieldMap Map<String, String> params);
    /**
     * Like getCoinLeft, this wraps its payload in BaseResponse inside a Call rather than
     * ApiResponse inside an Observable, so neither can be passed to fromApi.
     */
    @GET("sh/user/paid")
    Call<BaseResponse<PayFlags>> getPaidStatus(@QueryMap Map<String, String> params);
    @GET("sh/user/coinLeft")
    Call<BaseResponse<CoinVipBalance>> getCoinLeft(@QueryMap Map<String, String> params);

    @GET("sh/gift/list")
    Call<ItemListResponse> getGiftList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sh/gift/send")
    Call<WalletResponse> sendGift(@FieldMap Map<String, String> params);

    /**
     * Despite the config path, the body is decoded as VideoPriceResponse.
     */
    @GET("sh/config/common")
    Call<VideoPriceResponse> getCommonConfig(@QueryMap Map<String, String> params);
    /**
     * Wrapped as ApiResponse<String>, so the whole config arrives as one string result.
     */
    @GET("sh/config/cloudConfig")
    Call<ApiResponse<String>> getCloudConfig(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/sh/user/bind")
    Call<UserAccountResponse> bindUser(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("sh/pay/coda")
    Call<ApiResponse<PayOrderInfo>> postCodaPayment(@Field("productId") String productId,
                                                    @Field("currency") String currency,
                                                    @Field("appsflyerId") String appsflyerId,
                                                    @Field("advertisingId") String advertisingId);

    @FormUrlEncoded
    @POST("sh/pay/mep")
    Call<ApiResponse<PayOrderInfo>> postMepPayment(@Field("productId") String productId,
                                                   @Field("currency") String currency,
                                                   @Field("appsflyerId") String appsflyerId,
                                                   @Field("advertisingId") String advertisingId);

    @GET("sh/pay/currency/payScene")
    Call<GetPayListBean> getPayScene(@QueryMap Map<String, String> params);

    /**
     * getPayList and getCurrencyList request the same path with the same map type but decode into
     * different models, so pick the method whose model has the fields needed. getPayScene shares
     * getPayList's model.
     */
    @GET("sh/pay/currency/list")
    Call<GetPayListBean> getPayList(@QueryMap Map<String, String> params);

    @GET("sh/pay/currency/list")
    Call<ProductListResponse> getCurrencyList(@QueryMap Map<String, String> params);

    /**
     * The order lookups differ by channel. The coda, middle-east and payssion lookups take
     * orderId, while getPayOrder takes merTransNo.
     */
    @GET("sh/pay/coda/order")
    Call<ApiResponse<RechargeOrder>> getCodaOrder(@Query("orderId") String orderId);

    @GET("sh/pay/middleEastPay/order")
    Call<ApiResponse<PaymentOrder>> getMiddleEastOrder(@Query("orderId") String orderId);

    @GET("sh/pay/order")
    Call<ApiResponse<PayOrderStatus>> getPayOrder(@Query("merTransNo") String merTransNo);

    /**
     * Sends the purchase signature and original JSON as form fields and decodes the reply as
     * WalletInfo.
     */
    @FormUrlEncoded
    @POST("sh/pay/google")
    Call<ApiResponse<WalletInfo>> postGooglePay(@Field("signature") String signature,
                                                @Field("originalJson") String originalJson,
                                                @Field("appsflyerId") String appsflyerId,
                                                @Field("advertisingId") String advertisingId);

    /**
     * Unlike postGooglePay, this also sends a gaid field alongside advertisingId.
     */
    @FormUrlEncoded
    @POST("sh/pay/google/subscribe")
    Call<ApiResponse<WalletInfo>> subscribeGooglePay(@Field("signature") String signature,
                                                     @Field("originalJson") String originalJson,
                                                     @Field("appsflyerId") String appsflyerId,
                                                     @Field("gaid") String gaid,
                                                     @Field("advertisingId") String advertisingId);

    @GET("sh/pay/google/subscription/current")
    Call<ApiResponse<GooglePurchaseInfo>> getSubscriptionCurrent();

    @GET("sh/pay/config")
    Call<ApiResponse<CurrencyInfo>> getPayConfig(@Query("currency") String currency);

    /**
     * The only order call that carries an amount. The double is sent in Java's string form, so
     * 4.99 is sent as 4.99 and 10 as 10.0.
     */
    @FormUrlEncoded
    @POST("sh/pay/currency/dp")
    Call<ApiResponse<PayOrderInfo>> postDirectPayment(@Field("productId") String productId,
                                                      @Field("amount") double amount,
                                                      @Field("currency") String currency,
                                                      @Field("appsflyerId") String appsflyerId,
                                                      @Field("advertisingId") String advertisingId);

    @FormUrlEncoded
    @POST("sh/pay/payssion")
    Call<ApiResponse<PayOrderInfo>> postPayssionPayment(@Field("productId") String productId,
                                                        @Field("currency") String currency,
                                                        @Field("appsflyerId") String appsflyerId,
                                                        @Field("advertisingId") String advertisingId);

    /**
     * Fully qualified because app.payment.model.PaymentOrder is already imported under the same
     * simple name.
     */
    @GET("sh/pay/payssion/order")
    Call<ApiResponse<app.model.PaymentOrder>> getPayssionOrder(@Query("orderId") String orderId);
}
