/*
 * Declares the presenter and view contract for the payment screen. The presenter reports the pay
 * method, moves to picture extraction and drives the result states. The view loads payment
 * details, shows price and order number, selects the pay type, and starts, confirms, cancels or
 * clears a payment. Here IView is bound to the Presenter interface, not a concrete class.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class PaymentContract {
    interface Presenter : BasePresenter {

        fun getPayMethod(): Int

        fun navigateToExtractPic()

        fun hidePayProgress()

        fun showPayType(paymentMethod: Int)

        fun showPaySuccess()

        fun showPayFailure()

        fun showPayRule()

        fun finishPayment()

    }

    interface IView : BaseView<Presenter> {
        fun loadPaymentInfo()

        fun updatePrice(price: Int, priceSheet: Int)

        fun updateOrderNo(orderId: String)

        fun fetchOrderNo(): String

        fun selectPayType(paymentType: Int)

        fun startPayment()

        fun clearPaymentState()

        fun confirmPayment()

        fun cancelPayment()

        fun setPayUrl(url: String)

        fun showPayMessage(msg: String)

        fun refreshPayStatus()

        fun isPaymentEnabled(): Boolean
    }
}
