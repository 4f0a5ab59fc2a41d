package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class WebPageContract {

    interface IView : BaseView {

    }

    /**
     * WebPagePresenter calls showProgress before showUrl while it is being constructed.
     */
    interface Presenter : BasePresenter<IView> {

        fun showUrl(url: String)

        fun showProgress()
    }

}
