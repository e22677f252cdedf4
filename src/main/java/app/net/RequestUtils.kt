/*
 * Builds a Retrofit call by handing the caller's lambda the shared client's service for the
 * reified type.
 */
package app.net

import app.api.RetrofitClient
import retrofit2.Call

/**
 * 通用请求工具
 */

/**
 * 通用请求执行器，用 CLASS 对应的服务发起请求
 */
inline fun <reified CLASS, RESPONSE> executeRequest(crossinline requestAction: (CLASS) -> Call<RESPONSE>): Call<RESPONSE> {
    return requestAction(RetrofitClient.getInstance().getService(CLASS::class.java))
}
