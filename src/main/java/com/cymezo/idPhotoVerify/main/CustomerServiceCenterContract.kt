package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * This class only groups the IView and Presenter interfaces.
 */
class CustomerServiceCenterContract {

    interface IView : BaseView {
        fun openContact()

        fun api()

        fun openWechatArticle()

        fun openSharePage()

        fun openDetailPopup()

        fun openDeliveryInstructions()
    }


    /**
     * Presenter is parameterised with CustomerServiceCenterPresenter, not with IView.
     */
    interface Presenter : BasePresenter<CustomerServiceCenterPresenter>

}
