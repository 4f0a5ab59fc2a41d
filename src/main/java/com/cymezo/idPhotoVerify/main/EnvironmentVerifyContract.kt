package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class EnvironmentVerifyContract {
    /**
     * Presenter here extends BaseView, and IView extends BasePresenter bound to
     * EnvironmentVerifyPresenter.
     */
    interface Presenter : BaseView {
        fun showVerifyFailure()
    }

    interface IView : BasePresenter<EnvironmentVerifyPresenter> {
        fun onStart()
        fun showResults(results: IntArray)
        fun loadResults()
        fun showPicturePath(picturePath: String)
    }
}
