package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderPrint

class ComposingInfoContract {
    interface Presenter : BasePresenter {
        fun showInfo(tvSpec: String, content: String)
        /**
         * These are the order identifiers returned after submission. isCopy is passed through
         * unchanged.
         */
        fun showOrderResult(
            serialNumber: String,
            referView: String,
            downId: String,
            isCopy: Boolean
        )

        /**
         * Submitting is shown and hidden as a pair through these two calls.
         */
        fun showSubmitting()
        fun hideSubmitting()
    }

    /**
     * The view supplies the order number and print URL when the presenter asks for them.
     */
    interface IView : BaseView<ComposingInfoPresenter> {
        fun getOrderNo(): String
        fun getPrintUrl(): String
        fun showPrintInfo(printOrderInfo: InfoOrderPrint)
        fun submitOrder()
        fun requestPrint()
        fun loadInfo()
        fun showMessage(messageContent: String)
        fun checkOrder()
        fun payOrder()

    }
}
