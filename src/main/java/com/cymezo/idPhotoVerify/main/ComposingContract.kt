package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class ComposingContract{
    interface Presenter:BasePresenter{
        /**
         * addressDetail is the picker's area code, address the typed street address.
         */
        fun confirmOrder(name: String, phone: String, addressDetail: String, address: String, finalPageNumber: Int, normalOrUrgent: String)
        fun expressDetail()
    }

    /**
     * The view is bound to ComposingPresenter.
     */
    interface IView:BaseView<ComposingPresenter>{
        fun showComposingTitle(title: String)
        fun showComposingImage(url: ArrayList<String>)
        fun initOptionPicker()
        fun dismissProgressDialog()
        fun showProgressDialog()
        fun hideProgressDialog()
        fun finishActivity()

    }
}
