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

        fun dealBitmap(bitmap: Bitmap, type: Int)

        fun loadLocalImage(imageByte: ByteArray)

        /**
         * Spec width and height in px, then the file-size bounds in K.
         */
        fun goCropping(width: Int, height: Int, minSize: Int, maxSize: Int)

    }
    //继承BaseView
    interface IView: BaseView<Presenter> {
        fun releasePresenter()

        fun rotateImage()

        fun loadImage(imgPath: String)

        fun loadCropPreview()

        fun onDestroy()

        fun saveImage(savePath: String)

        /**
         * specWidth and border come with the image bytes and the top/left offsets.
         */
        fun cropImage(specWidth: Int, imageData: ByteArray, top: Int, leftPt: Int, border: Int)
    }
}
