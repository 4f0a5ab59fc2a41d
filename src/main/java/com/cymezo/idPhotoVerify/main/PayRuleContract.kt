/*
 * Pairs a view that sets up and loads a web page with a presenter that declares no methods.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class PayRuleContract {
    interface IView : BaseView<Presenter> {
        fun initWebView()
        fun loadWebView(url:String)
    }

    interface Presenter : BasePresenter {
    }
}
