package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderPrint

/**
 * The print-order list: subscribe() loads print_order, deleteOrder removes an unpaid order.
 */
class LocalPicComposingContract {
    interface Presenter : BasePresenter{
        fun deleteOrder(id: String)
    }
    interface IView : BaseView<Presenter>{
        fun showProgress()
        fun showList(list: List<InfoOrderPrint>)
        fun hideProgress()
    }
}
