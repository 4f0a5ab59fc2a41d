/*
 * Hosts a web page that runs image upload and payments through a JavaScript bridge named
 * "payment". The page calls the @JavascriptInterface methods, which hand work to the presenter or
 * to the WeChat and Alipay SDKs. Results go back into the page as javascript: calls to
 * __onAppMessage. loadWebView records the opened page's host, and the WebViewClient keeps only
 * pages on that host inside the WebView. webPagePresenter is lateinit and set in initEvent, so
 * requestImage and onStop depend on that having run first.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alipay.sdk.app.PayTask
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ActivityTracker
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_payrule.*

@SuppressLint("Registered")
class ComposingWebPageActivity : BaseActivity(), ComposingWebPageContract.IView {

    private val webChromeClient = ProgressChromeClient()
    private val webViewClient = PayRuleWebViewClient()

    private lateinit var webPagePresenter: ComposingWebPagePresenter

    // Nullable so onDestroy unregisters only a receiver that initUI actually registered.
    private var wechatPayReceiver: WechatPayReceiver? = null

    // Host of the page this screen opened; only its pages load here, beside the payment bridge.
    private var pageHost: String? = null

    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        // Bridge calls arrive on a WebView background thread, not the UI thread. The presenter's
        // result comes back through uploadImage.
        webPagePresenter.requestImage(name, phone)
    }

    @JavascriptInterface
    fun moreOrder() {
        // Moved to the UI thread because bridge methods run off it.
        runOnUiThread { ActivityTracker.finishAll() }
    }

    @JavascriptInterface
    fun askWechatRequest(
        noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String
    ) {

        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // The app id is registered with the API before sending, so the request is tied to that id.
        api.registerApp("YOUR_WECHAT_APP_ID")

        val payReq = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            nonceStr = noncestr
            // packageValue is fixed, and the other fields are passed through unchanged from the
            // page. The payment outcome is not returned here: WechatPayReceiver handles it when a
            // wechat_payment_action broadcast arrives.
            packageValue = "Sign=WXPay"
            partnerId = partnerid
            this.prepayId = prepayid
            this.timeStamp = timestamp
            this.sign = sign
        }
        api.sendReq(payReq)
    }

    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        // payV2 blocks, so it runs on the io scheduler. There is no observeOn, so onNext and
        // onError also run there, which is why onAliResult switches to the UI thread.
        Observable.just(orderStr)
            .flatMap {
                val aliPay = PayTask(this@ComposingWebPageActivity)
                Observable.just(aliPay.payV2(it, true))
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<Map<String, String>> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(map: Map<String, String>) {
                    // Only a resultStatus of exactly "9000" counts as success. A missing key gives
                    // null, which is reported as a failure.
                    val resultStatus = map["resultStatus"]
                    val isSuccess = "9000" == resultStatus
                    if (isSuccess) {
                        onAliResult(true)
                    } else if (!isSuccess) {
                        onAliResult(false)
                    }
                }

                // Errors from the pay call are logged and shown as a toast, and the page gets no
                // payResult message.
                override fun onError(e: Throwable) {
                    AppLogger.error("sfy:::$e")
                    onPayError("支付宝支付回调异常~~")
                }

                override fun onComplete() {

                }
            })
    }

    override fun loadWebView(url: String) {
        // Saved before loading, so the first navigation check compares against this page's host. A
        // URL without a host stores null.
        pageHost = Uri.parse(url).host
        pay_rule_web_view.loadUrl(url)
    }

    private fun onPayError(msg: String) {
        AppLogger.showToast(msg)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        val webSettings = pay_rule_web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Appends to the existing user agent, so the page sees the default string plus "
        // app/leqiApp".
        webSettings.userAgentString = webSettings.userAgentString + " app/leqiApp"
        webSettings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting exists only from API 21, hence the version check.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient
        // The page sees this activity as window.payment, and only @JavascriptInterface methods are
        // callable from it.
        pay_rule_web_view.addJavascriptInterface(this, "payment")
    }


    private inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            AppLogger.debug("progress: $newProgress")
            // At 100 the bar is hidden. Any lower value shows the bar at that value: for example,
            // 40 shows it 40 percent filled.
            if (newProgress == 100) {
                pb_webView_progress.visibility = View.GONE
            } else {
                pb_webView_progress.visibility = View.VISIBLE
                pb_webView_progress.progress = newProgress
            }
        }
    }

    private inner class PayRuleWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                if (Uri.parse(url).host == pageHost) return false
                // Other sites open in the browser, where they cannot reach the bridge.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    AppLogger.error(e.toString())
                }
                return true
            } else {
                // tel: links open the dialer only if some app resolves the intent. Any other
                // non-network scheme loads in this WebView. Both branches return true, so the
                // WebView's default handling is skipped.
                if (url.startsWith("tel:")) {
                    val call = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    if (call.resolveActivity(packageManager) != null) {
                        startActivity(call)
                    }
                } else {
                    view.loadUrl(url)
                }
                return true
            }
        }


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The toolbar title follows the loaded page's own title.
            pay_rule_title.text = view.title

        }
    }


    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLogger.debug("onReceive")
            // A missing extra defaults to 100 and falls into the empty branch, so the page hears
            // nothing. A code of -2 reports failure and 0 reports success.
            val code = intent.getIntExtra("code", 100)
            when (code) {
                -2 -> onAliResult(false)
                0 -> onAliResult(true)
                else -> {
                }
            }
        }
    }

    fun onAliResult(isSuccess: Boolean) {
        // Sends for example javascript:__onAppMessage({type:'payResult',value:true}). loadUrl must
        // run on the UI thread, and callers include the io thread.
        runOnUiThread { pay_rule_web_view.loadUrl("javascript:__onAppMessage({type:'payResult',value:" + isSuccess + "})") }
    }

    override fun uploadImage(imageKey: String) {
        runOnUiThread {
            // Clears the loading indicator before handing the image key to the page.
            hideLoading()
            pay_rule_web_view.loadUrl("javascript:__onAppMessage({type:'uploadImage',value:'$imageKey'})")
        }
    }

    override fun onBackPressed() {
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is asserted non-null. Home goes back in history, or finishes the screen only when
        // toolbar() is non-null. Always returns false.
        if (item!!.itemId == android.R.id.home) {
            if (toolbar() != null) {
                if (pay_rule_web_view.canGoBack()) {
                    pay_rule_web_view.goBack()
                } else {
                    finish()
                }
            }
        }
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the same LocalBroadcastManager instance used in initUI.
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }


    // Left empty; the presenter is created in initEvent instead.
    override fun setPresenter(presenter: ComposingWebPageContract.Presenter) {

    }

    override fun onStop() {
        super.onStop()
        // Lets the presenter drop its subscriptions whenever the screen leaves view.
        webPagePresenter.unSubscribe()
    }

    override fun getLayoutId() = R.layout.activity_payrule
    override fun initEvent() {
        webPagePresenter = ComposingWebPagePresenter(this)
    }

    override fun initUI() {
        // Registered on the local broadcast manager for the wechat_payment_action filter, so only
        // in-app broadcasts reach it.
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this@ComposingWebPageActivity)
            .registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))
    }
}
