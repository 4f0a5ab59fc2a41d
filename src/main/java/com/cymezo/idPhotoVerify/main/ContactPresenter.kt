/*
 * One request fills name and phone. A good reply shows them; anything else clears them and shows
 * the empty state. dialContact and refresh then work from the stored values.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cymezo.idPhotoVerify.api.RequestApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 联系人页面 Presenter: the contact comes from GET phonenumber; mView must be an Activity.
 */
class ContactPresenter(private val mView: ContactContract.IView) : ContactContract.Presenter {

    /**
     * The cast runs at construction, so a view that is not an Activity fails as soon as the
     * presenter is built.
     */
    private val activity = mView as Activity

    /**
     * clear() disposes pending requests but keeps the container usable, so later loads can still
     * be added.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private var name = ""

    private var phone = ""

    override fun subscribe() = loadContacts()

    override fun unSubscribe() = mCompositeDisposable.clear()

    override fun loadContacts() {
        mCompositeDisposable.add(RequestApi.fetchPhoneNumber(Consumer {
            // The contact is shown only for code 200 with a non-empty phone, and the name may be
            // empty; any other reply or a request error clears the contact.
            if (200 == it.code && !it.phone.isNullOrEmpty()) {
                name = it.name ?: ""
                phone = it.phone!!
                showContact()
            } else {
                clearContacts()
            }
        }, Consumer { clearContacts() }))
    }

    // Dials the shown number.
    override fun dialContact() {
        // ACTION_DIAL only opens the dialer with the number filled in; with no phone stored,
        // nothing happens.
        if (phone.isNotEmpty()) activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun deleteContact() = clearContacts()

    // Keeps the fetched contact on screen.
    override fun showContact() {
        mView.showContactList()
        mView.showContactName(name)
        mView.showContactPhone(phone)
    }

    override fun refresh() {
        // Pending requests are dropped first, so an older reply cannot land after the new one.
        unSubscribe()
        loadContacts()
    }

    override fun clearContacts() {
        name = ""
        phone = ""
        mView.hideContactList()
        mView.showEmptyContacts()
    }

    override fun finishContact() = activity.finish()
}
