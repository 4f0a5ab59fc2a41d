package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * The camera screen's view is bound to NewCameraPresenter.
 */
class NewCameraContract {
    interface IView : BaseView<NewCameraPresenter> {
        fun openCamera()
        fun resumePreview()
        fun showProgressMessage(message: String)
        fun showLatestPhoto(imgPath: String?)
    }

    interface Presenter : BasePresenter {
        fun initFaceModule(context: Context)
        fun disposeComposite()
        fun releaseFaceModule()
        /**
         * bitmap may be null. strength is the enhancement applied before the face check.
         */
        fun detector(bitmap: Bitmap?, strength: Float, context: Context)
        fun tipText(textView: TextView)
    }
}
