/*
 * A singleton registry of payment channels keyed by pay-kind string, with helpers that read the
 * stored CurrencyInfo to choose a channel. fetchCurrencyInfo requests the pay config from the
 * server, and CurrencyInfoCallback writes the result as JSON to preferences under
 * "k_currency_info". The ready flag is a plain field that callers set and read; nothing in this
 * object changes it.
 */
package pay.channel

import android.text.TextUtils
import app.api.ApiCallback
import app.api.ApiHelper
import app.api.ApiService
import app.api.RetrofitClient
import app.model.CurrencyInfo
import app.velnerio.AesCrypto
import app.util.PrefsUtil
import com.google.gson.Gson

object ThirdPayManager{
    const val TAG: String = "ThirdPayManager"

    const val PAY_MIDDLE_EAST_TYPE: String = "PAY_MIDDLE_EAST"
    const val PAY_CODA_TYPE: String = "PAY_CODA"
    const val PAY_PAYSSION_TYPE: String = "PAY_PAYSSION"

    private var sReady: Boolean = false
    /**
     * Filled once in init with three channels and never modified afterwards.
     */
    private val handlers: MutableMap<String, BasePayChannel> = mutableMapOf()
    private var sEncodeUrl: String = ""

    init {
        handlers.put(PAY_MIDDLE_EAST_TYPE, MiddleEastChannel())
        handlers.put(PAY_CODA_TYPE, PaytmChannel())
        handlers.put(PAY_PAYSSION_TYPE, PayssionPayment())
    }

    val RESULT_URL: String = "https://app.example/pay/result.html"

    @JvmStatic
    fun isReady(): Boolean {
        return sReady
    }

    @JvmStatic
    fun setReady(ready: Boolean) {
        sReady = ready
    }

    /**
     * Decrypts the fixed string on first use and caches the result. If decryption fails, the cache
     * stays empty, so the next call retries, and "unknown" is returned in the meantime.
     */
    fun getDecodedKey(): String {
        if (sEncodeUrl.isEmpty()) {
            try {
                sEncodeUrl = AesCrypto.decryptString("3L21N1uXY__hg_2Ucaf-9fblIB5GtH6DpA__KgqlbqldIJ5KrByVbm0hdW8tA-pN")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return if (sEncodeUrl.isEmpty()) "unknown" else sEncodeUrl
    }

    fun getResultUrl(): String {
        return RESULT_URL
    }

    fun getCurrencyIcon(): String {
        val currencyInfo = CurrencyInfo.load()
        return currencyInfo.icon
    }

    fun getCurrentHandler(): BasePayChannel? {
        var payChannel: BasePayChannel? = null
        val currencyInfo: CurrencyInfo = CurrencyInfo.load()
        // A channel is returned only when the currency icon is non-empty and payKind matches a
        // registered key; otherwise the result is null.
        if (!TextUtils.isEmpty(currencyInfo.icon)) {
            payChannel = handlers.get(currencyInfo.payKind)
        }
        return payChannel
    }

    fun hasAvailableHandler(): Boolean {
        val info = CurrencyInfo.load()
        var flag = false
        // The loop does not stop early, so isAvailable runs on every channel even after one has
        // matched. The result also requires a non-empty icon.
        val iterator: Iterator<BasePayChannel> = handlers.values.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().isAvailable()) {
                flag = true
            }
        }
        return flag && !info.icon.isNullOrEmpty()
    }

    fun fetchCurrencyInfo() {
        ApiHelper.enqueueCall(
            RetrofitClient.getInstance()
                .getService(ApiService::class.java)
                .getPayConfig(""),
            CurrencyInfoCallback()
        )
    }

    fun getHandler(payKind: String): BasePayChannel? {
        return handlers.get(payKind)
    }

    class CurrencyInfoCallback : ApiCallback<CurrencyInfo?> {
        override fun onSuccess(info: CurrencyInfo?) {
            if (info != null) {
                PrefsUtil.putString("k_currency_info", Gson().toJson(info))
            } else {
                // A null config stores an empty string and overwrites any earlier value, while
                // onError leaves the stored value untouched.
                PrefsUtil.putString("k_currency_info", "")
            }
        }

        override fun onError(throwable: Throwable?) {
        }
    }
}
