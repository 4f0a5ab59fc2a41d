/*
 * Hosts a WebView for the pay rules page. initEvent creates the presenter, and the view exposes
 * initWebView and loadWebView for the contract to drive. The chrome client mirrors load progress
 * in a bar, and the view client copies the page title after each load. The view client also
 * decides which links stay in the view. Back steps through web history before closing the screen.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_payrule.*

class PayRuleActivity : BaseActivity(), PayRuleContract.IView {
    private lateinit var payRulePresenter: PayRulePresenter

    // Both clients are inner classes, created once per activity, so they can reach this screen's
    // views.
    private val webChromeClient = PayRuleWebChromeClient()

    private val webViewClient = PayRuleWebViewClient()

    override fun getLayoutId(): Int {
        return R.layout.activity_payrule
    }

    override fun initUI() {
    }

    override fun loadWebView(url: String) {
        pay_rule_web_view.loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {
        // JavaScript is turned on, and the wide viewport with overview mode lets wide pages fit
        // the screen width.
        pay_rule_web_view.settings.run {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient

    }

    override fun onBackPressed() {
        // The activity closes only when the web history has no earlier page.
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun initEvent() {
        payRulePresenter = PayRulePresenter(this)
    }

    override fun setPresenter(presenter: PayRuleContract.Presenter) {
    }

    inner class PayRuleWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            AppLogger.debug("progress: $newProgress")
            // Once a load reaches 100 the bar is hidden; a later load shows it again.
            if(newProgress == 100) {
                pb_webView_progress.visibility = View.GONE
            }else {
                pb_webView_progress.visibility = View.VISIBLE
                pb_webView_progress.progress = newProgress
            }
        }
    }

    inner class PayRuleWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The heading is rewritten from the page's own title after each finished load,
            // including pages reached by links.
            pay_rule_title.text = view.title
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (URLUtil.isNetworkUrl(url)) {
                // Returning false for http and https lets the WebView load them itself.
                false
            } else {
                //当为电话的时，调用系统的拨号软件
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    // The dialer starts only if some activity can handle the intent, avoiding a
                    // crash on devices without one.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                } else {
                    // Any other scheme is loaded by hand in the same view.
                    view.loadUrl(url)
                }
                // Returning true marks the URL as handled, so the WebView takes no further action
                // for it.
                return true
            }
        }
    }
}
