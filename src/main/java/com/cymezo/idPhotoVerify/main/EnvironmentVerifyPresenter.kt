/*
 * Shows a failed verification by reading a picture path and a "results" int array from the host
 * activity and passing both to the view.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import io.reactivex.disposables.CompositeDisposable

class EnvironmentVerifyPresenter(mView: EnvironmentVerifyContract.IView) : EnvironmentVerifyContract.Presenter {
    private var view = mView
    /**
     * The view must be an EnvironmentVerifyActivity, or this cast throws during construction.
     */
    private var context = view as EnvironmentVerifyActivity
    private val compositeDisposable = CompositeDisposable()
    private var picturePath: String? = null
    private var results: IntArray? = null


    override fun subscribe() {
    }


    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun showVerifyFailure() {
        picturePath = ActivityStringHelper(context).getPicturePath()
        results = context.intent.getIntArrayExtra("results")
        // Both values must be non-null here, so the intent needs a "results" extra.
        view.showImage(picturePath!!)
        view.showDetailInfo(results!!)
    }
}
