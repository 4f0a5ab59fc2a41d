/*
 * Pairs a web-page view that loads a URL and uploads images by key with a presenter that requests
 * an image by name and phone.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ComposingWebPageContract {
    interface IView : BaseView<Presenter> {
        fun loadWebView(url: String)
        fun initWebView()
        fun uploadImage(imageKey: String)
    }

    interface Presenter : BasePresenter {
        fun requestImage(name: String, phone: String)
    }
}
