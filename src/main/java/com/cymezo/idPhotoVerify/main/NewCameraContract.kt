package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * The camera screen's view is bound to PhotoCapturePresenter.
 */
class NewCameraContract {
    interface IView : BaseView<PhotoCapturePresenter> {
        fun openCamera()
        fun switchCamera()
        fun loadImage(imagePath: String)
        fun savePhoto(imgPath: String?)
    }

    interface Presenter : BasePresenter {
        fun initCamera(context: Context)
        fun showProgress()
        fun hideProgress()
        /**
         * bm may be null. degree is a rotation given with the bitmap.
         */
        fun setPhoto(bm: Bitmap?, degree: Float, context: Context)
        fun showTitle(txtTitle: TextView)
    }
}
