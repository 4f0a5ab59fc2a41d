/*
 * Pairs a presenter that reports a verification failure with a view showing progress, an image
 * file and integer detail results.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class EnvironmentVerifyContract {
    interface Presenter : BasePresenter {
        fun showVerifyFailure()
    }

    interface IView : BaseView<EnvironmentVerifyPresenter> {
        fun showProgressDialog()
        fun showDetailInfo(results: IntArray)
        fun dismissProgressDialog()
        fun showImage(fileName: String)
    }
}
