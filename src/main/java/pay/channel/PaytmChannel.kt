/*
 * A payment channel built the same way as MiddleEastChannel but using the postCodaPayment and
 * getCodaOrder endpoints. startPay creates an order and opens CPCandyActivity with its tradeNo and
 * URL. queryOrder later fetches the order and treats status 0 as paid. The same URL prefix test
 * serves both isPayUrl and isReturnUrl.
 */
package pay.channel

import android.app.Activity
import android.text.TextUtils
import com.candyme.talk.R
import com.weldalia.sweetmechat.activity.CPCandyActivity
import app.api.ApiCallback
import app.api.ApiException2
import app.api.ApiHelper
import app.api.ApiResponse
import app.api.ApiService
import app.api.RetrofitClient
import app.config2.VerifyCodeConfig
import app.model.CurrencyInfo
import app.model.PayOrderInfo
import app.model.RechargeOrder
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Paytm 支付渠道
 */
class PaytmChannel : BasePayChannel() {

    override val channelCode: String
        get() = "PAY_CODA"

    override val iconRes: Int
        get() = R.drawable.paytm_icon

    /**
     * True only for a non-empty URL that begins with the string returned by
     * ThirdPayManager.getDecodedKey().
     */
    override fun isPayUrl(url: String): Boolean {
        return !TextUtils.isEmpty(url) && url.startsWith(ThirdPayManager.getDecodedKey())
    }

    /**
     * Any URL belonging to this channel counts as a return; unlike MiddleEastChannel, no query
     * status is checked.
     */
    override fun isReturnUrl(url: String): Boolean {
        return isPayUrl(url)
    }

    /**
     * Requires both a hideCodaPay value greater than 744 and the currency flag isPayCoda.
     */
    override fun isAvailable(): Boolean {
        val vcfg = VerifyCodeConfig.load()
        val currencyInfo = CurrencyInfo.load()
        return (744 < vcfg.hideCodaPay
                && currencyInfo.isPayCoda)
    }

    override fun startPay(
        activity: Activity,
        productId: String,
        currency: String,
        appsflyerId: String,
        advertisingId: String,
        callback: PayCallback?
    ) {
        val service = RetrofitClient.getInstance().getService(ApiService::class.java)
        val call: Call<ApiResponse<PayOrderInfo>> = service.postCodaPayment(
            productId,
            currency,
            appsflyerId,
            advertisingId
        )

        // Callbacks arrive asynchronously. A failed HTTP status, a missing body and a server-side
        // failure all go through onFailure.
        call.enqueue(object : Callback<ApiResponse<PayOrderInfo>> {
            override fun onResponse(
                call: Call<ApiResponse<PayOrderInfo>>,
                response: Response<ApiResponse<PayOrderInfo>>
            ) {
                // Once the activity is finishing, nothing is launched or reported.
                if (activity.isFinishing) return

                if (!response.isSuccessful) {
                    onFailure(call, IOException())
                    return
                }

                val body = response.body()
                if (body == null) {
                    onFailure(call, IOException())
                    return
                }

                if (body.isSuccess) {
                    val payOrderInfo: PayOrderInfo? = body.result
                    if (payOrderInfo != null) {
                        // Opens the order page. onSuccess signals only the launch; the final
                        // result comes from queryOrder.
                        CPCandyActivity.start(activity, payOrderInfo.tradeNo, payOrderInfo.url, channelCode)
                        callback?.onSuccess()
                        return
                    }
                }

                // Handles both a failed body and a successful body with no result, wrapping the
                // body's code and message.
                onFailure(call, ApiException2(body.code, body.message))
            }

            override fun onFailure(call: Call<ApiResponse<PayOrderInfo>>, t: Throwable) {
                if (activity.isFinishing) return
                callback?.onFailure()
            }
        })
    }

    override fun queryOrder(orderId: String, callback: PayCallback) {
        val service = RetrofitClient.getInstance().getService(ApiService::class.java)
        val call = service.getCodaOrder(orderId)
        ApiHelper.enqueueCall(call, PaytmOrderCallback(callback))
    }

    /**
     * Paytm订单查询回调
     */
    class PaytmOrderCallback(private val callback: PayCallback) : ApiCallback<RechargeOrder> {
        /**
         * Here 0 means success: status 0 calls onSuccess, and any other status or a null order
         * calls onFailure.
         */
        override fun onSuccess(result: RechargeOrder?) {
            if (result != null && result.status == 0) {
                callback.onSuccess()
            } else {
                callback.onFailure()
            }
        }

        /**
         * Any request error is reported as a plain failure, without the throwable.
         */
        override fun onError(e: Throwable?) {
            callback.onFailure()
        }
    }
}
