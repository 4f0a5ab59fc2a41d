/*
 * Declares the customer service screen's presenter and view contract: the presenter exposes six
 * navigation actions, and the view is bound to the concrete CustomerServiceCenterPresenter class.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class CustomerServiceCenterContract {

    interface Presenter : BasePresenter {
        fun openContact()

        fun openApiDescription()

        fun openWechatArticle()

        fun openSharePage()

        fun openDetailPopup()

        fun openDeliveryInstructions()
    }


    /**
     * IView is handed CustomerServiceCenterPresenter itself, not the Presenter interface.
     */
    interface IView : BaseView<CustomerServiceCenterPresenter>

}
