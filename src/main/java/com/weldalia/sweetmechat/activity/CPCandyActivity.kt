/*
 * Hosts a payment web page in a WebView and checks the order's result once the page reaches a
 * payment address. The pay type from the intent picks a PayChannel from ThirdPayManager, and the
 * activity closes if none is found. When that channel recognises a navigated URL, a progress bar
 * shows and, 2 s later, the order is queried by trade number. Success posts event 1110 and closes
 * the screen; failure shows an error toast and closes. Leaving without a recorded success posts
 * event 1111 from onDestroy.
 */
package com.weldalia.sweetmechat.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.weldalia.sweetmechat.R
import kotlinx.android.synthetic.main.activity_cp_web.*
import org.greenrobot.eventbus.EventBus
import pay.channel.PayCallback
import pay.channel.PayChannel
import pay.channel.ThirdPayManager

class CPCandyActivity : BaseActivity() {

    companion object {
        const val TAG = "CPActivity"
        const val URL_KEY = "url"
        const val TRADE_NO_KEY = "tradeNo"
        const val FROM_PAGE_KEY="from_page"
        const val PAY_TYPE_KEY="pay_type"
        /**
         * Puts the URL, pay type and trade number into the intent, but not a from-page extra, so
         * fromPage reads back as an empty string.
         */
        @JvmStatic
        fun start(context :Context,txnId:String,url:String,payType:String){
            val intent=Intent(context,CPCandyActivity::class.java).putExtra(URL_KEY,url)
                .putExtra(PAY_TYPE_KEY,payType)
                .putExtra(TRADE_NO_KEY,txnId)
            context.startActivity(intent)
        }
    }

    lateinit var mWebView: WebView
    private var popupWebView: WebView? = null
    private val urlHistory = mutableListOf<String>()
    private var attemptCount = 0
    var fromPage="";
    var url="";
    var tradeNo="";
    var payType="";
    /**
     * Set only by a successful order query; onDestroy reads it to decide whether to post the
     * not-completed event.
     */
    private var paymentSucceeded=false
    private lateinit var  mPayInterface:PayChannel
    inner class PayWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Returning false lets the WebView load the page itself, while true means the activity has
         * handled the URL instead.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http:") || url.startsWith("https:")) { // 如果是http 或 https 则正常 加载
                // The page keeps loading while the check is scheduled, and each matching
                // navigation schedules its own separate query.
                if(mPayInterface.isPayUrl(url)){
                    scheduleRetry()
                }
                return false
            }
            try { // 非跳转到 http url 进行 拦截处理
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                view.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true // 调用者不用处理
        }
    }

    inner class PayWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }

        /**
         * Hands a new WebView to the page through the WebViewTransport in resultMsg; sendToTarget
         * completes the handoff, and returning true reports that a window was created.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {


            // 创建一个新的WebView
            popupWebView = WebView(this@CPCandyActivity).apply {
                this@CPCandyActivity.configureSettings(this) // 配置WebView设置
                container.addView(this) // 显示WebView
            }
            val transport = resultMsg!!.obj as WebView.WebViewTransport
            transport.webView = popupWebView // 将新创建的WebView设置为WebViewTransport的webView
            resultMsg.sendToTarget() // 发送给目标
            return true
        }

        override fun onCloseWindow(view: WebView?) {
            super.onCloseWindow(view)
            // Clearing the reference keeps onDestroy from destroying a popup that is already out
            // of the layout.
            popupWebView?.let {
                container.removeView(it) // 从父视图中移除WebView
                popupWebView=null;
            }

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cp_web)
        url=intent.getStringExtra(URL_KEY)?:""
        fromPage=intent.getStringExtra(FROM_PAGE_KEY)?:""
        tradeNo=intent.getStringExtra(TRADE_NO_KEY)?:""
        payType=intent.getStringExtra(PAY_TYPE_KEY)?:""
        // An empty pay type closes the screen before mWebView is assigned, which is why onDestroy
        // checks isInitialized.
        if(TextUtils.isEmpty(payType)){
            finish()
            return
        }
        // run with return leaves onCreate entirely, so an unknown pay type also finishes without
        // creating the WebView.
        mPayInterface=ThirdPayManager.getHandler(payType)?:run{
            finish()
            return
        }
        mWebView=createWebView(url)

    }

    private fun queryPayResult(){
        if (isDestroyed) return // the page was left within the 2 s: onDestroy has posted 'not completed'
        // Reads the trade number from the intent again; start() always puts it, so the non-null
        // assertion holds for screens opened through start().
        mPayInterface.queryOrder(intent.getStringExtra(TRADE_NO_KEY)!!, object : PayCallback{
            override fun onFailure() {
                findViewById<android.widget.ProgressBar>(R.id.progress_bar).visibility=View.GONE
                showToast(R.string.meet_pay_check_error)
                finish()
            }

            // The flag must be set before finish(), so that onDestroy skips posting 1111 after
            // 1110 has been sent.
            override fun onSuccess() {
                findViewById<android.widget.ProgressBar>(R.id.progress_bar).visibility=View.GONE
                paymentSucceeded=true
                // payment success event
                EventBus.getDefault().post(1110)
                showToast(R.string.meet_pay_success)
                finish()
            }
        })
    }

    /**
     * The query runs on the WebView's handler after 2000 ms; if the page is left within that time,
     * queryPayResult returns at its isDestroyed check.
     */
    fun scheduleRetry(){
        findViewById<android.widget.ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
        mWebView.postDelayed({
            queryPayResult()
        },2000)
    }


    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            // Hides the result frame and clears the status text before going back, so a previous
            // page is not shown with an old result.
            findViewById<FrameLayout>(R.id.success).visibility=View.GONE
            findViewById<TextView>(R.id.tv_status).text=""
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Views are removed from the container before being destroyed; if onCreate ended early,
     * paymentSucceeded is still false, so 1111 is posted anyway.
     */
    override fun onDestroy() {
        container.removeAllViews()
        if (::mWebView.isInitialized) mWebView.destroy()
        popupWebView?.destroy()
        if(!paymentSucceeded){
            // payment not completed event
            EventBus.getDefault().post(1111)
        }
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(url: String):WebView {
        val webView = WebView(this)
        // Clears cached content so each payment page is loaded fresh from the network.
        webView.clearCache(true)
        webView.settings.domStorageEnabled=true
        // Third-party cookies can be turned on only from Lollipop, where the per-WebView call
        // exists.
        CookieManager.getInstance().setAcceptCookie(true)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true)
        }
        webView.settings.loadsImagesAutomatically = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true//支持js
        webView.settings.setSupportZoom(false)//不支持缩放
        webView.settings.builtInZoomControls = false//不支持缩放
        webView.settings.useWideViewPort = true//将图片调整到适合webview的大小
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.setAppCacheEnabled(true)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = PayWebViewClient()
        webView.loadUrl(url)
        webView.layoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        container.addView(webView)

        return webView
    }
    private fun configureSettings(webView: WebView) {
        webView.settings.apply {
            // Both window settings are needed for window.open to reach onCreateWindow, and popups
            // share the container with the main WebView.
            javaScriptCanOpenWindowsAutomatically = true
            setAllowFileAccess(true)
            setSupportMultipleWindows(true) // 允许在单个WebView中使用多窗口功能
            domStorageEnabled = true // 启用DOM存储
            javaScriptEnabled = true
        }
    }
}
