package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class WebPageContract {

    interface Presenter : BasePresenter {

    }

    /**
     * WebPagePresenter calls initWebView before loadWebView while it is being constructed.
     */
    interface IView : BaseView<Presenter> {

        fun loadWebView(url: String)

        fun initWebView()
    }

}
