/*
 * At construction, reads a url extra from the hosting FragmentActivity, falls back to a fixed
 * rules address when it is null or empty, then initialises and loads the view's web view.
 */
package com.cymezo.idPhotoVerify.main

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity

class PayRulePresenter constructor(val mView: PayRuleContract.IView) : PayRuleContract.Presenter {

    private var url = (mView as FragmentActivity).intent.getStringExtra("url")

    init {

        if (TextUtils.isEmpty(url)) {
            url = "http://www.sample-service.example/payrule"
        }

        mView.initWebView()
        mView.loadWebView(url!!)
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
