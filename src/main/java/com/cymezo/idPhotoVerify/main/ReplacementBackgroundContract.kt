/*
 * MVP contract for the background-color screen. The presenter picks an image, links a RecyclerView
 * to a RadioGroup of colors, runs face detection on raw image bytes at a given strength, and
 * starts payment. The view reports success, errors and progress messages.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.widget.RadioGroup
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * 换底色页面Contract，定义View和Presenter的方法
 * */
class ReplacementBackgroundContract {
    interface Presenter : BasePresenter {
        fun toCropPreview()
        fun boxingPick(activity: Activity)
        fun goPay()
        fun initFaceModule(context: Context)
        fun initRVAdapter(recyclerView:RecyclerView, rbColorList: RadioGroup)
        /**
         * data is nullable, so an implementation must handle the case where no image bytes are
         * present.
         */
        fun detector(data:ByteArray?,strength:Float,context: Context)
        /**
         * Disposing subscriptions and releasing the face module are separate calls, so each must
         * be made on its own.
         */
        fun disposeComposite()
        fun releaseFaceModule()
    }

    /**
     * Unlike ContactContract, the view here is bound to the Presenter interface.
     */
    interface IView:BaseView<Presenter>{
        fun showSuccess()
        fun showError(message: String)
        fun openGallery()
        fun showProgress()
        fun hideLoading()
        fun showProgressMessage(message:String)
        fun hideProgress()
    }
}
