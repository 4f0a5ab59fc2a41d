/*
 * Declares the order-info screen's presenter and view. The presenter copies a code to the
 * clipboard, mails the print details, fetches the order detail and saves the ID photo. The view
 * supplies the order number and print URL, and shows the print info, progress, messages and save
 * outcome.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderPrint

class ComposingInfoContract {
    interface Presenter : BasePresenter {
        fun copyCode(label: String, text: String)
        /**
         * sendMeStatus true sends the default mail; false adds theme and mainBody as custom_data.
         */
        fun sendEmail(
            address: String,
            theme: String,
            mainBody: String,
            sendMeStatus: Boolean
        )

        fun getOrderDetail()
        fun saveIdPhoto()
    }

    interface IView : BaseView<ComposingInfoPresenter> {
        /**
         * Returns the number of the order that this screen shows.
         */
        fun getOrderNo(): String
        fun getPrintUrl(): String
        fun showPrintInfo(printOrderInfo: InfoOrderPrint)
        fun hideProgressDialog()
        fun showSaveFailed()
        fun showProgressDialog()
        fun showMessage(messageContent: String)
        fun showSaved()
        fun enableSaveButton()

    }
}
