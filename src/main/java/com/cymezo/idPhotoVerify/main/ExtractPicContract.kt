/*
 * Defines how the extracted-photo screen and its presenter talk. The presenter takes user actions
 * such as emailing, saving, copying info and retaking. The view offers display hooks for dialogs,
 * progress, a retake button, image URL lists, sharing and an extract code.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ExtractPicContract {
    interface Presenter : BasePresenter {
        fun sendEmail(address: String, theme: String, mainBody: String, sendMeStatus: Boolean)
        fun initDownloadWindow()
        fun loadExtractPhotoInfo()
        fun copyExtractInfo()
        fun saveIdPhoto()
        fun reTakePhoto()
    }

    interface IView : BaseView<ExtractPicPresenter> {
        fun hideRetakeButton()
        fun showCustomDialog()
        fun showRetakeButton()
        fun showProgressDialog()
        fun showElectronicImage(url: ArrayList<String>, urlPrint: ArrayList<String>, isPrint: Boolean)
        fun go2Share(data: List<String>, message: String)
        fun hideProgressDialog()
        fun showDownloadingDialog(text: String)
        fun dismissPop()
        fun showExtractCode(extractCode: String)
    }
}
