/*
 * Builds a fixed list of "key=value" strings describing the screen, device, build and locale,
 * once, when the object is first accessed. On each request, intercept joins those entries with the
 * request's own query parameters into one AES-encrypted string. It then strips the original query,
 * adds the encrypted string under AppConstants.HTTP_COMMON_PARAMS_KEY, and sets an authKey header
 * from the UserSession settings. Because commonParams is computed in init, values such as token,
 * network type and locale reflect the moment of first access, not the time of each request.
 */
package app.velnerio

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import app.api.DeviceInfoProvider
import app.config.AppConstants
import com.weldalia.sweetmechat.application.MyApplication
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import session.UserSession

object ParamSignInterceptor : Interceptor {
    private const val KEY_V = "v"
    private const val KEY_VN = "vn"
    private const val KEY_SV = "sv"
    private const val KEY_SVN = "svn"
    private const val KEY_PKG = "pkg"
    private const val KEY_DPI = "dpi"
    private const val KEY_OS = "os"
    private const val KEY_SDK = "sdk"
    private const val KEY_VENDOR = "vendor"
    private const val KEY_MODEL = "model"
    private const val KEY_W = "w"
    private const val KEY_H = "h"
    private const val KEY_LC = "lc"
    private const val KEY_TK = "tk"
    private const val KEY_LANG = "lang"
    private const val KEY_LOCALE = "locale"
    private const val KEY_NTT = "ntt"
    private const val KEY_AID = "aid"
    private const val KEY_OP = "op"
    private const val KEY_TN = "tn"
    private const val KEY_AUTH = "authKey"
    private val commonParams: List<String>

    /**
     * Runs on first access to the object, so MyApplication's context must already be available.
     */
    init {
        val context: Context = MyApplication.getAppContext()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        val heightPixels = dm.heightPixels
        val widthPixels = dm.widthPixels
        val model = Build.MODEL
        val vendor = Build.MANUFACTURER
        val sdk = Build.VERSION.SDK_INT
        val densityDpi = dm.densityDpi
        val sv = 744
        val pkg = "com.candyme.talk"
        val v = 744
        val vn = "1.0.6"

        val lc = DeviceInfoProvider.getLc(context)
        val tk = DeviceInfoProvider.getToken(context)
        val lang = Locale.getDefault().language
        val os = "android"
        val locale = DeviceInfoProvider.getLocale(context)
        val ntt = DeviceInfoProvider.getNetworkType(context)
        val aid = DeviceInfoProvider.getAndroidID(context)
        val op = DeviceInfoProvider.getOperator(context)

        // Eighteen entries are always added and op makes nineteen, which matches this capacity.
        val paramList: MutableList<String> = ArrayList<String>(19)
        addParam(KEY_H, heightPixels.toString(), paramList)
        addParam(KEY_W, widthPixels.toString(), paramList)
        addParam(KEY_MODEL, model, paramList)
        addParam(KEY_VENDOR, vendor, paramList)
        addParam(KEY_SDK, sdk.toString(), paramList)
        addParam(KEY_DPI, densityDpi.toString(), paramList)
        addParam(KEY_SV, sv, paramList)
        // svn is given the same value as sv.
        addParam(KEY_SVN, sv, paramList)
        addParam(KEY_PKG, pkg, paramList)
        addParam(KEY_V, v, paramList)
        addParam(KEY_VN, vn, paramList)
        addParam(KEY_LC, lc, paramList)
        addParam(KEY_TK, tk, paramList)
        addParam(KEY_LANG, lang, paramList)
        addParam(KEY_OS, os, paramList)
        addParam(KEY_LOCALE, locale, paramList)
        addParam(KEY_NTT, ntt, paramList)
        addParam(KEY_AID, aid, paramList)
        // op is added only when it is non-empty, so the list holds either 18 or 19 entries.
        if (op.isNotEmpty()) {
            addParam(KEY_OP, op, paramList)
        }

        // The list is exposed as an unmodifiable view, so encryptParams copies it before appending
        // request parameters.
        commonParams = Collections.unmodifiableList(paramList)
    }

    /**
     * The key and value are joined as they are, with no escaping.
     */
    private fun addParam(key: Any, value: Any, params: MutableList<String>) {
        params.add("$key=$value")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // All query parameters are replaced by a single encrypted parameter
        val result = encryptParams(request.url)
        val displayParams = result.encryptedParams
        val url = result.builder.addQueryParameter(AppConstants.HTTP_COMMON_PARAMS_KEY, displayParams).build()
        val signedRequest = request.newBuilder()
            .header(KEY_AUTH, UserSession.getSettings().authKey)
            .url(url).build()
        return chain.proceed(signedRequest)
    }

    /**
     * Common params come first and request params follow in queryParameterNames order. For
     * example, ?page=2 gives "h=1920&w=1080&...&page=2" before encryption, and the returned
     * builder no longer has page. queryParameter returns only the first value of a repeated name.
     * A name with no value is concatenated as "name=null".
     */
    private fun encryptParams(url: HttpUrl): EncryptResult {
        val builder = url.newBuilder()
        val fullParams: MutableList<String> = ArrayList(commonParams)
        val names: Set<String> = url.queryParameterNames
        for (name in names) {
            fullParams.add(name + "=" + url.queryParameter(name))
            builder.removeAllQueryParameters(name)
        }
        val join = TextUtils.join("&", fullParams)
        val encryptString: String = AesCrypto.encryptString(join)
        return EncryptResult(encryptString, builder)
    }

    /**
     * Pairs the encrypted string with a builder whose query has been emptied, ready for intercept
     * to add the single encrypted parameter.
     */
    data class EncryptResult(
        val encryptedParams: String,
        val builder: HttpUrl.Builder
    )
}
