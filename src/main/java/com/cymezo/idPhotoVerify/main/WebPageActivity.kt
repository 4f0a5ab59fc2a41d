/*
 * Shows a web page in a WebView, with a progress bar and a title bar filled from the loaded page.
 * initWebView attaches the settings and both clients, so it has to run before loadWebView for the
 * progress and title updates to happen. Links with a non-network scheme are handled in the
 * activity. Back presses step through the WebView's history before closing the screen.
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

class WebPageActivity : BaseActivity(), WebPageContract.IView {
    private lateinit var webPagePresenter: WebPagePresenter
    // Drives the pb_webView_progress bar from the WebView's load progress.
    private val webChromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            AppLogger.debug("progress: $newProgress")
            // At 100 the bar is hidden instead of being filled. Below 100 it shows the current
            // percentage, again for each later load.
            if (newProgress == 100) {
                pb_webView_progress.visibility = View.GONE//加载完成
            } else {
                pb_webView_progress.visibility = View.VISIBLE
                pb_webView_progress.progress = newProgress//设置进度值
            }

        }

    }
    // Sets the title from the finished page and decides which links the WebView opens itself.
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            pay_rule_title.text = view.title
        }

        // Returning false lets the WebView load http and https links itself. Every other URL
        // returns true, so the WebView does not try it: a tel: link opens the dialer, and anything
        // else goes to loadUrl.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                return false
            }
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // The dialer is started only if some activity can handle the intent. With no
                // dialer installed, the link does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                // This passes the non-network URL back to the same WebView.
                view.loadUrl(url)
            }
            return true
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_payrule
    override fun initUI() {
        webPagePresenter = WebPagePresenter(this)

    }

    override fun initEvent() {

    }

    override fun loadWebView(url: String) {
        findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
    }

    override fun setPresenter(presenter: WebPageContract.Presenter) {


    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView() {

        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        findViewById<WebView>(R.id.pay_rule_web_view).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true//加载页面完整
        }
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient

    }

    // While the WebView has history, back goes to the previous page, so the activity closes only
    // from the first page.
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(R.id.pay_rule_web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
