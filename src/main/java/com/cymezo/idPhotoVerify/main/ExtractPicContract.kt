package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ExtractPicContract {
    /**
     * Presenter extends BaseView, and IView extends BasePresenter bound to ExtractPicPresenter.
     */
    interface Presenter : BaseView {
        /**
         * File size and resolution arrive already formatted as strings; true_size is a separate
         * flag.
         */
        fun showPhotoInfo(picName: String, fileSize: String, resolution: String, true_size: Boolean)
        fun showProgress()
        fun hideProgress()
        fun showPermissionDenied()
        fun showSaveSuccess()
        fun showSaveFailure()
    }

    interface IView : BasePresenter<ExtractPicPresenter> {
        fun onPause()
        fun onResume()
        fun onStop2()
        fun onCreate()
        fun savePictures(titles: ArrayList<String>, urls: ArrayList<String>, need_save: Boolean)
        fun extractPictures(result: List<String>, sizename: String)
        fun onDestroy()
        fun showPath(path: String)
        fun requestPermission()
        fun deletePicture(path: String)
    }
}
