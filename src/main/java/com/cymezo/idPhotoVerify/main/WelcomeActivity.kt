/*
 * Shows a full-screen splash with the version label and tells the online config agent to refresh.
 * The presenter is created in initUI and asked to set the version. It subscribes in onStart and
 * unsubscribes in onStop, so its work is tied to the visible period. A back press also cancels its
 * timer.
 */
package com.cymezo.idPhotoVerify.main

import android.view.View
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.photograph.R
import com.umeng.onlineconfig.OnlineConfigAgent
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity(), WelcomeContract.IView {
    private lateinit var welcomePresenter: WelcomePresenter

    override fun getLayoutId(): Int = R.layout.activity_welcome
    override fun initStatus() {
        
    }

    override fun showVersion() {
        // The version is fixed text, so the label always reads V1.0.2.
        txt_version.text = String.format("V%s", "1.0.2")
    }

    // The default back handling runs first, then the presenter drops any pending start.
    override fun onBackPressed() {
        super.onBackPressed()
        welcomePresenter.cancelTimer()
    }

    override fun onStart() {
        super.onStart()
        // This is paired with unSubscribe in onStop, so each start of the screen subscribes anew.
        welcomePresenter.subscribe()
    }

    override fun onStop() {
        super.onStop()
        welcomePresenter.unSubscribe()

    }

    override fun changeWindowStyle() {
        super.changeWindowStyle()
        val decorView = window.decorView
        // These flags hide the navigation and status bars. They also keep the layout stable, as if
        // those bars were absent.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun initUI() {
        welcomePresenter = WelcomePresenter(this)
        // subscribe() in onStart opens the home screen.
        welcomePresenter.setVersion()
    }

    override fun initEvent() {
        // Debug mode is turned off for the online config agent right after the update request.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this)
        OnlineConfigAgent.getInstance().setDebugMode(false)
    }

    override fun setPresenter(presenter: WelcomePresenter) {

    }


}
