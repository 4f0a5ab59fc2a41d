/*
 * The presenter is built in initUI, starts loading in initEvent and then drives the screen through
 * the show and hide calls below, switching between the contact block and the empty text. Its
 * requests are cleared in onDestroy.
 */
package com.cymezo.idPhotoVerify.main

import android.view.View
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_contact.*

/**
 * 联系客服: the service contact's name and phone (a tap on the number dials it), or the empty state.
 */
class ContactActivity : BaseActivity(), ContactContract.IView {

    private lateinit var contactPresenter: ContactPresenter

    override fun getLayoutId(): Int = R.layout.activity_contact

    override fun initUI() {
        contactPresenter = ContactPresenter(this)
    }

    override fun initEvent() {
        tv_contact_phone.setOnClickListener { contactPresenter.dialContact() }
        contactPresenter.loadContacts()
    }

    // Empty: the screen keeps the presenter it built in initUI.
    override fun setPresenter(presenter: ContactPresenter) {
    }

    override fun showContactList() {
        ll_contact.visibility = View.VISIBLE
        // Showing the list also hides the empty text, while hiding the list leaves it to
        // showEmptyContacts to show the empty text.
        tv_contact_empty.visibility = View.GONE
    }

    override fun hideContactList() {
        ll_contact.visibility = View.GONE
    }

    override fun showEmptyContacts() {
        tv_contact_empty.visibility = View.VISIBLE
    }

    override fun showContactName(name: String) {
        tv_contact_name.text = name
    }

    override fun showContactPhone(phone: String) {
        tv_contact_phone.text = phone
    }

    override fun onDestroy() {
        contactPresenter.unSubscribe()
        super.onDestroy()
    }
}
