/*
 * Runs the home screen's requests and starts the screens its entries lead to. It casts the view to
 * MainActivity and uses it as the Context for intents, so only a MainActivity can be passed in.
 * Requests share one CompositeDisposable, which destroy disposes; any request added after that is
 * disposed at once.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import android.content.Intent
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.api.OPEN_SWITCH
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.CroppingPreviewActivity
import com.cymezo.idPhotoVerify.main.CustomerServiceCenterActivity
import com.cymezo.idPhotoVerify.main.IDPhotoSelectActivity
import com.cymezo.idPhotoVerify.main.ReplacementBackgroundActivity
import com.cymezo.idPhotoVerify.main.SearchActivity
import com.cymezo.idPhotoVerify.main.ServerConnectErrorHandler
import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 首页 Presenter: the home data requests and the screens the home entries open.
 */
class MainPresenter(private val mView: MainContract.MainIView) {

    /**
     * Construction fails if the view is not a MainActivity.
     */
    private val activity = mView as MainActivity

    private val mCompositeDisposable = CompositeDisposable()

    // The "top" banner is fetched by MainActivity.initBanner itself.
    fun loadAdvert() {}

    // app_switch: home_pop with its title and message feed the notice popup of showWindowInfo.
    fun loadConfig() {
        mCompositeDisposable.add(RequestApi.fetchAppSwitch(Consumer {
            if (200 == it.code) {
                // The switches are written only on a 200; any other code, or an error, leaves the
                // earlier AppConfig values in place.
                AppConfig.showHomePopup = it.home_pop
                AppConfig.notificationsEnabled = it.have_pay
                if (it.home_pop) {
                    AppConfig.homePopupTitle = it.home_message?.title ?: ""
                    AppConfig.homePopupMessage = it.home_message?.message ?: ""
                }
            }
            // Both the answer branch and the error branch call this, so the home screen always
            // gets its popup check.
            mView.showWindowInfo()
        }, Consumer { mView.showWindowInfo() }))
    }

    // No questions request exists in the API; nothing to load.
    fun loadQuestions() {}

    fun loadHomeList() {
        mCompositeDisposable.add(RequestApi.fetchSpecByUrl(ApiAddress.hotSpecsApp, Consumer {
            if (200 == it.code) {
                // A null result shows an empty list, while a code other than 200 leaves the list
                // untouched.
                mView.showHomeList(it.result ?: listOf())
            } else {
                AppLogger.showToast(it.error.toString())
            }
        }, ServerConnectErrorHandler))
    }

    fun startCrop() = open(Intent(activity, CroppingPreviewActivity::class.java))

    // flag 0: look a spec up; 1: go on to take the photo ("去拍摄").
    fun startSearch(flag: Int) = open(Intent(activity, SearchActivity::class.java).putExtra(OPEN_SWITCH, flag))

    fun openOrder() = open(Intent(activity, IDPhotoSelectActivity::class.java))

    fun openService() = open(Intent(activity, CustomerServiceCenterActivity::class.java))

    // The "换背景" button of the change-background dialog.
    fun openReplaceBackground() = open(Intent(activity, ReplacementBackgroundActivity::class.java))

    // Requests go on while another screen covers the home screen; destroy() drops them.
    fun stop() {}

    /**
     * This disposes rather than clears, so requests cannot be reused after this call.
     */
    fun destroy() = mCompositeDisposable.dispose()

    private fun open(intent: Intent) = activity.startActivity(intent)
}
