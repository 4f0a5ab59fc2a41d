/*
 * Picks the page from the launching intent's "url" extra, falling back to a fixed page when that
 * is null or empty, and has the view set up and then load it during construction.
 */
package com.cymezo.idPhotoVerify.main

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity

class WebPagePresenter(mView: WebPageContract.IView) : WebPageContract.Presenter {

    val view = mView

    private var url: String?

    init {
        val extraUrl = (mView as FragmentActivity).intent.getStringExtra("url")
        url = if (TextUtils.isEmpty(extraUrl)) {
            "http://www.sample-site.example/payrule"
        } else {
            extraUrl
        }
        mView.initWebView()
        mView.loadWebView(url!!)
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
