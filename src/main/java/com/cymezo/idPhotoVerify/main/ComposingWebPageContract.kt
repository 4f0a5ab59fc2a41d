package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * View and presenter interfaces for the composing web page screen.
 */
class ComposingWebPageContract {
    interface IView : BaseView {
        fun showPage(url: String, spec: String)
    }

    interface Presenter : BasePresenter<IView> {
        fun loadUrl2(url: String)
        fun refresh()
        fun openUrl(url: String)
    }
}
