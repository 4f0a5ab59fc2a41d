package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ComposingPaymentContract {
    interface Presenter : BaseView {

        fun showComposingProgress()

        fun hideComposingProgress()

        fun showComposingResult()

        fun showComposingError()

    }

    /**
     * The presenter type argument is nullable, so the view may be bound without a presenter.
     */
    interface IView : BasePresenter<ComposingPaymentPresenter?> {
        fun loadComposingInfo()

        fun startComposing()

        fun saveComposing()

        fun changeBackgroundColor(color: Int)

        fun selectComposingType(type: Int)

        fun setComposingImage(url_spring: String)

        fun releaseResources()

        fun showComposingFailure(error: String?)
    }
}
