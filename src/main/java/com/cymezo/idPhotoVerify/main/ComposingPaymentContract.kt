/*
 * Declares the presenter and view contract for the composing payment screen: the presenter handles
 * payment and the choice between Ali and WeChat pay, and the view shows price, page count, serial
 * number and progress.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ComposingPaymentContract {
    interface Presenter : BasePresenter {

        fun seeOrderDetail()

        fun payment()

        fun selectAli()

        fun selectWechat()

    }

    /**
     * This view is bound to the concrete ComposingPaymentPresenter rather than the Presenter
     * interface.
     */
    interface IView : BaseView<ComposingPaymentPresenter> {
        fun displayAliPay()

        fun displayWechat()

        fun showProgressDialog()

        fun showPageNumber(number: Int)

        fun setPrice(price: Int)

        fun showSerialNumber(number: String)

        fun hideProgressDialog()

        fun cheatResult(fromWhere: String?)
    }
}
