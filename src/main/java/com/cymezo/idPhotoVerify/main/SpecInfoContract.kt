package com.cymezo.idPhotoVerify.main

import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean

/**
 * SpecInfo IView / Presenter Contract
 */
class SpecInfoContract {
    interface Presenter: BasePresenter {

        fun showSpecInfo()

        fun openCamera()

        fun takeOrPickPhoto()

        fun toggleOptions(view: TextView)

        fun setColorList(list: ListView)

        fun readSpecFromIntent()

        fun checkPhoto(imgUri: Uri)

    }
    //继承BaseView
    interface IView: BaseView<SpecInfoPresenter> {
        /**
         * Only specMm, checkOrTake and count are non-null; the other spec fields may be null.
         */
        fun showNormalSpecInfo(specName: String?, specColor: List<SpecColorBean>?, specPx: String?, specMm: String, specFormat: String?, isShow: Boolean?, checkOrTake: Int, count: Int)

        fun showProgress()

        fun refreshViewHeight()

        fun checkPermission()

        /**
         * Unlike showNormalSpecInfo, both bounds here may be null.
         */
        fun hideOrShowFile(max: Int?, min: Int?)

        fun hideProgress()
    }
}
