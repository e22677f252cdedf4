/*
 * This OkHttp interceptor replaces a successful response body with its decrypted text, expecting
 * URL-safe Base64 of AES output as produced by AesCrypto. Non-successful responses are closed and
 * turned into an IOException, and any failure while decrypting also becomes an IOException.
 */
package app.velnerio

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException

object DecryptInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            response.close()
            throw IOException("decrypt error" + response.code)
        }

        return try {
            val body = response.body
            val contentType = body?.contentType()
            // Bodies without a content type pass through unchanged.
            if (body == null || contentType == null) {
                response
            } else {
                // string() consumes the original body, so the returned response must carry
                // newBody.
                val encodedText = body.string()
                val decodedText = AesCrypto.decryptString(encodedText)
                val newBody = ResponseBody.create(contentType, decodedText)
                response.newBuilder().body(newBody).build()
            }
        } catch (e: Exception) {
            throw IOException("decrypt error" + response.code)
        }
    }
}
