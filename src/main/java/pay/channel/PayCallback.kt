/*
 * Result listener that the payment channels use to report success or failure.
 */
package pay.channel

/**
 * 支付渠道回调接口
 */
interface PayCallback {
    fun onSuccess()
    fun onFailure()
}
