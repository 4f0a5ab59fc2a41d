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
     * Presenter methods that update the image, crop rectangle and loading state.
     */
    interface Presenter: BasePresenter {
        fun showActivity(activity: Activity)

        fun finishView()

        fun hideLoading()

        fun showBitmap(bitmap: Bitmap)

        fun showBitmapWithRotation(bitmap: Bitmap, rotation: Int)

        fun showBytes(data: ByteArray)

        /**
         * Rectangle edges are given in left, top, right, bottom order.
         */
        fun showCropRect(left: Int, top: Int, right: Int, bottom: Int)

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
