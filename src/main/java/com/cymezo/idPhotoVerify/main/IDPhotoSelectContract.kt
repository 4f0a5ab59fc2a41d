/*
 * Pairs the photo-select presenter's two navigation actions with a view bound to
 * IDPhotoSelectPresenter.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class IDPhotoSelectContract{
    interface Presenter : BasePresenter{
        fun openLocalPic()
        fun openOrderPage()
    }
    interface IView : BaseView<IDPhotoSelectPresenter>
}
