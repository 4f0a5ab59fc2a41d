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

        fun showError()

        fun showSpecs()

        fun hideSpecs()

        fun setTitleView(view: TextView)

        fun setColorList(list: ListView)

        fun hideLoading()

        fun checkPhoto(imgUri: Uri)

    }
    //继承BaseView
    interface IView: BaseView<SpecInfoPresenter> {
        /**
         * Only img, width and height are non-null; the other spec fields may be null.
         */
        fun showNormalSpecInfo(specName: String?, colors: List<SpecColorBean>?, colorName: String?, img: String,alert: String?,show: Boolean?,width: Int, height: Int)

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
