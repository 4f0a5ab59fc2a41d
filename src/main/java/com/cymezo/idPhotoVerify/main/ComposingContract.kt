package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ComposingContract{
    interface Presenter:BasePresenter{
        /**
         * Image arguments are strings, given together with a numeric type and a background colour.
         */
        fun submitCompose(spec: String, takePhoto: String, preBack: String, back: String, type: Int, bgColor: String)
        fun showLoading()
    }

    /**
     * The view is bound to ComposingPresenter. The presenter shows the loading state and the view
     * hides it.
     */
    interface IView:BaseView<ComposingPresenter>{
        fun showError(errMsg: String)
        fun showImages(images: ArrayList<String>)
        fun finishCompose()
        fun retryCompose()
        fun startCompose()
        fun hideLoading()
        fun cancelCompose()

    }
}
