package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class WelcomeContract {

    interface IView : BaseView {

        fun onStartClick()

        fun onSkipClick()

        fun onLoadComplete()
    }


    /**
     * Presenter is parameterised with WelcomePresenter rather than with IView.
     */
    interface Presenter : BasePresenter<WelcomePresenter> {

        fun loadNextPage()
    }

}
