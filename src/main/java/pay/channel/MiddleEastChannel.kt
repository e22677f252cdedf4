/*
 * A payment channel that creates an order on the server, opens it in a payment activity, and later
 * checks the order's result. startPay posts the purchase and passes the returned order number and
 * URL to DokypayActivity. queryOrder fetches the order by id and maps its status to PayCallback
 * success or failure. isPayUrl and isReturnUrl classify URLs seen during payment, and isAvailable
 * enables the channel based on two loaded settings.
 */
package pay.channel

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.candyme.talk.R
import com.weldalia.sweetmechat.activity.DokypayActivity
import app.api.ApiCallback
import app.api.ApiException2
import app.api.ApiHelper
import app.api.ApiResponse
import app.api.ApiService
import app.api.RetrofitClient
import app.config2.VerifyCodeConfig
import app.model.CurrencyInfo
import app.model.PayOrderInfo
import app.payment.model.PaymentOrder
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Middle East (中东) 支付渠道
 */
class MiddleEastChannel : BasePayChannel() {

    override val channelCode: String
        get() = "PAY_MIDDLE_EAST"

    override val iconRes: Int
        get() = R.drawable.pay_type_gosell

    /**
     * True only for a non-empty URL that begins with ThirdPayManager.getResultUrl().
     */
    override fun isPayUrl(url: String): Boolean {
        return !TextUtils.isEmpty(url) && url.startsWith(ThirdPayManager.getResultUrl())
    }

    /**
     * A URL whose query contains status=1 counts as a return. status=0, no status, or a URL that
     * Uri cannot query (the exception is caught) gives false.
     */
    override fun isReturnUrl(url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            val status = uri.getQueryParameter("status")
            return "1" == status
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Both conditions must hold: the loaded hideMiddlePay value must be greater than 744, and the
     * currency info must allow this channel.
     */
    override fun isAvailable(): Boolean {
        val vcfg = VerifyCodeConfig.load()
        val currencyInfo = CurrencyInfo.load()
        return (744 < vcfg.hideMiddlePay
                && currencyInfo.isPayMiddleEast)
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
        val call: Call<ApiResponse<PayOrderInfo>> = service.postMepPayment(
            productId,
            currency,
            appsflyerId,
            advertisingId
        )

        // The response arrives asynchronously. Every failure path, including a non-2xx status, an
        // empty body and an unsuccessful or empty result, goes through onFailure.
        call.enqueue(object : Callback<ApiResponse<PayOrderInfo>> {
            override fun onResponse(
                call: Call<ApiResponse<PayOrderInfo>>,
                response: Response<ApiResponse<PayOrderInfo>>
            ) {
                // If the activity is closing, nothing is launched and no callback is made.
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
                        // onSuccess here means the payment page was opened, not that the payment
                        // finished; queryOrder reports the final result.
                        DokypayActivity.startPayermax(activity, payOrderInfo.merTransNo, payOrderInfo.url, channelCode)
                        callback?.onSuccess()
                        return
                    }
                }

                // Reached when the server reports failure or reports success without a result. The
                // error carries the body's code and message, but onFailure passes on only a bare
                // failure.
                onFailure(call, ApiException2(body.code, body.message))
            }

            override fun onFailure(call: Call<ApiResponse<PayOrderInfo>>, t: Throwable) {
                if (activity.isFinishing) return
                callback?.onFailure()
            }
        })
    }

    /**
     * ApiHelper.enqueueCall runs the request and reports the result to MiddleEastQueryCallback.
     */
    override fun queryOrder(orderId: String, callback: PayCallback) {
        val service = RetrofitClient.getInstance().getService(ApiService::class.java)
        val call = service.getMiddleEastOrder(orderId)
        ApiHelper.enqueueCall(call, MiddleEastQueryCallback(callback))
    }

    /**
     * 中东订单查询回调
     */
    class MiddleEastQueryCallback(private val callback: PayCallback) : ApiCallback<PaymentOrder> {
        /**
         * The status is compared as text, so a status of 1 gives success, while 0, 2 or a null
         * result give failure.
         */
        override fun onSuccess(result: PaymentOrder?) {
            if (result != null && "1" == result.status.toString()) {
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
