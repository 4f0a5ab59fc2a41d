/*
 * Declares what MainPresenter may call on the home screen: one call with the hot spec list, and
 * one once the app switch request has ended either way.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo

/**
 * 首页 View 的 Contract; MainPresenter drives it.
 */
class MainContract {

    interface MainIView : BaseView<MainPresenter> {
        // The hot specs of the home list.
        fun showHomeList(result: List<SpecInfo>)

        // Called once app_switch has answered (or failed): the notice popup and the tutorial tile.
        fun showWindowInfo()
    }
}
