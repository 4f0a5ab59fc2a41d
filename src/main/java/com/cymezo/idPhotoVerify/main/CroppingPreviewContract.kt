package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * CroppingPreview IView / Presenter Contract
 */
class CroppingPreviewContract {
    /**
     * Presenter methods: pick or load the photo, crop it to a spec, then upload and order.
     */
    interface Presenter: BasePresenter {
        fun boxingPick(activity: Activity)

        fun getUploadAddress()

        fun getIntentData()

        fun cropped(imageBitmap: Bitmap)

        fun dealBitmap(bitmap: Bitmap, rotation: Int)

        fun loadLocalImage(imageByte: ByteArray)

        /**
         * Spec width and height in px, then the file-size bounds in K.
         */
        fun goCropping(width: Int, height: Int, minSize: Int, maxSize: Int)

    }
    //继承BaseView
    interface IView: BaseView<Presenter> {
        fun hideProgressDialog()

        fun showProgressDialog()

        fun showToast(message: String)

        fun openGallery()

        fun onDestroy()

        fun showProgressMessage(message: String)

        /**
         * The loaded photo: a fixed 1, its bytes, file size in bytes, width and height.
         */
        fun showOriginalImage(specWidth: Int, imageData: ByteArray, fileSize: Int, width: Int, height: Int)
    }
}
