/*
 * MVP contract for the contact screen. The presenter exposes parameterless actions on contacts,
 * and the view switches between a list and an empty state and shows one name and phone.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * 联系人页面View与Presenter的Contract
 * */
class ContactContract {
    interface Presenter:BasePresenter{
        fun loadContacts()
        fun dialContact()
        fun deleteContact()
        fun showContact()
        fun refresh()
        fun clearContacts()
        fun finishContact()
    }

    /**
     * The view is bound to the concrete ContactPresenter class, not to the Presenter interface
     * above.
     */
    interface IView:BaseView<ContactPresenter>{
        fun showContactList()
        fun hideContactList()
        fun showEmptyContacts()
        fun showContactName(name:String)
        fun showContactPhone(phone:String)
    }
}
