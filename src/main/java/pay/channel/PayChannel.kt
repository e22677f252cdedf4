package pay.channel

import android.app.Activity

/**
 * 支付渠道接口
 */
interface PayChannel {
    /**
     * 获取渠道代码
     */
    val channelCode: String

    /**
     * 获取渠道图标资源
     */
    val iconRes: Int

    /**
     * 发起支付
     */
    fun startPay(
        activity: Activity,
        productId: String,
        currency: String,
        appsflyerId: String,
        advertisingId: String,
        callback: PayCallback?
    )

    /**
     * 查询订单
     */
    fun queryOrder(orderId: String, callback: PayCallback)

    /**
     * 判断URL是否是该渠道的支付返回
     */
    fun isReturnUrl(url: String): Boolean

    /**
     * 判断URL是否属于该渠道
     */
    fun isPayUrl(url: String): Boolean

    /**
     * 是否可用（根据配置）
     */
    fun isAvailable(): Boolean
}
