/*
 * Offers two entries, an electronic photo and a print order. Each click logs a MobclickAgent event
 * and then hands the action to the presenter built in initEvent. Both the hardware back key and
 * the toolbar home button leave through ActivityTracker.finishTransition, with the same enter/edit
 * animation pair.
 */
package com.cymezo.idPhotoVerify.main

import android.view.KeyEvent
import android.view.MenuItem
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.ActivityTracker
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_idphoto_select.*

class IDPhotoSelectActivity : BaseActivity(), IDPhotoSelectContract.IView {

    private lateinit var idPhotoSelectPresenter: IDPhotoSelectPresenter

    override fun getLayoutId(): Int {
        // The event is logged each time the base class asks for the layout, so the count follows
        // layout lookups, not clicks.
        MobclickAgent.onEvent(this, CountClick.MyOrder.key)
        return R.layout.activity_idphoto_select
    }

    override fun initEvent() {
        idPhotoSelectPresenter = IDPhotoSelectPresenter(this)

        rl_photo.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.MyOrderEle.key)
            idPhotoSelectPresenter.openLocalPic()
        }

        rl_photo_composing.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.MyOrderPrint.key)
            idPhotoSelectPresenter.openOrderPage()
        }
    }

    override fun setPresenter(presenter: IDPhotoSelectPresenter) {
    }

    override fun initUI() {
    }

    // Back leaves through ActivityTracker with the custom animation; other keys get the default
    // handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityTracker.finishTransition()
            overridePendingTransition(R.anim.enter, R.anim.edit)
            // Returning true consumes the key, so the default back handling does not run on top of
            // the tracker's finish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here before any branch is chosen.
        when (item!!.itemId) {
            android.R.id.home -> {
                ActivityTracker.finishTransition()
                overridePendingTransition(R.anim.enter, R.anim.edit)
            }
        }
        // The home case still falls through to the superclass, and its return value is the result
        // for every item.
        return super.onOptionsItemSelected(item)
    }
}
