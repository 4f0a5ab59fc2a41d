package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class WelcomeContract {

    interface Presenter : BasePresenter {

        fun cancelTimer()

        fun setVersion()

        fun startTimer()
    }


    /**
     * IView is handed WelcomePresenter itself rather than the Presenter interface.
     */
    interface IView : BaseView<WelcomePresenter> {

        fun showVersion()
    }

}
