/*
 * This payment channel is registered under PAY_PAYSSION_TYPE. It decides availability from two
 * stored configs, creates an order on the server, and opens CPCandyActivity with the returned
 * transaction number and URL. Order status is checked later through queryOrder. Inside startPay,
 * every failure in onResponse is routed into onFailure, so the activity-finishing check and
 * callback.onFailure are handled in one place.
 */
package pay.channel

import android.app.Activity
import android.text.TextUtils
import app.api.ApiCallback
import app.api.ApiException2
import app.api.ApiHelper
import app.api.ApiResponse
import app.api.ApiService
import app.api.RetrofitClient
import app.config2.VerifyCodeConfig
import app.model.CurrencyInfo
import app.model.PayOrderInfo
import app.model.PaymentOrder
import com.candyme.talk.R
import com.weldalia.sweetmechat.activity.CPCandyActivity
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PayssionPayment : BasePayChannel() {

    override val channelCode: String
        get() = ThirdPayManager.PAY_PAYSSION_TYPE

    override val iconRes: Int
        get() = R.drawable.paytm_icon

    override fun isAvailable(): Boolean {
        // The channel is available only while 744 is less than hidePayssion and the currency
        // config enables it. For example, hidePayssion 745 passes and 744 does not.
        val versionCode = 744

        val versionCheck = versionCode < VerifyCodeConfig.load().hidePayssion

        val payPayssion = CurrencyInfo.load().isPayPayssion

        return versionCheck && payPayssion
    }

    override fun startPay(
        activity: Activity,
        productId: String,
        currency: String,
        appsflyerId: String,
        advertisingId: String,
        callback: PayCallback?
    ) {
        RetrofitClient.getInstance()
            .getService(ApiService::class.java)
            .postPayssionPayment(productId, currency, appsflyerId, advertisingId).enqueue(object : Callback<ApiResponse<PayOrderInfo?>?> {
                override fun onFailure(call: Call<ApiResponse<PayOrderInfo?>?>, t: Throwable) {
                    // Results are dropped once the activity is finishing, so the callback is not
                    // invoked in that case.
                    if (activity.isFinishing) return
                    callback?.onFailure()
                }
                override fun onResponse(
                    call: Call<ApiResponse<PayOrderInfo?>?>,
                    response: Response<ApiResponse<PayOrderInfo?>?>
                ) {
                    if (activity.isFinishing) {
                        return
                    }

                    // An HTTP error status becomes an IOException routed through onFailure, and
                    // the same happens for an empty body below.
                    if (!response.isSuccessful) {
                        onFailure(call, IOException())
                        return
                    }

                    val apiResponse = response.body()
                    if (apiResponse == null) {
                        onFailure(call, IOException())
                        return
                    }

                    // Success needs both the API flag and a non-null result. Otherwise the
                    // server's code and message are wrapped in ApiException2, but onFailure passes
                    // on only callback.onFailure and discards the throwable.
                    if (apiResponse.isSuccess && apiResponse.result != null) {
                        CPCandyActivity.start(
                            activity, apiResponse.result!!.merTransNo,
                            apiResponse.result!!.url, channelCode
                        )
                        // onSuccess is called right after the activity is started, before any
                        // result from that activity is known.
                        callback?.onSuccess()
                        return
                    }

                    onFailure(call, ApiException2(apiResponse.code, apiResponse.message))
                }
            })
    }

    override fun queryOrder(orderId: String, callback: PayCallback) {
        val call = RetrofitClient.getInstance()
            .getService(ApiService::class.java)
            .getPayssionOrder(orderId)
        ApiHelper.enqueueCall(call, OrderStatusCallback(callback))
    }

    override fun isPayUrl(url: String): Boolean {
        // Pay and return URLs are both recognised by a prefix match against the string cached by
        // ThirdPayManager.getDecodedKey. If that decryption failed, the prefix is "unknown".
        return !TextUtils.isEmpty(url) && url.startsWith(ThirdPayManager.getDecodedKey())
    }

    override fun isReturnUrl(url: String): Boolean {
        return isPayUrl(url)
    }

    /**
     * Adapts ApiHelper's callback to PayCallback. A null order, any state other than "completed",
     * or an error all lead to onFailure.
     */
    private class OrderStatusCallback(private val callback: PayCallback) : ApiCallback<PaymentOrder?> {
        override fun onSuccess(order: PaymentOrder?) {
            if (order != null && "completed" == order.state) {
                callback.onSuccess()
            } else {
                callback.onFailure()
            }
        }

        override fun onError(throwable: Throwable?) {
            callback.onFailure()
        }
    }
}
