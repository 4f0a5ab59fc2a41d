package com.cymezo.idPhotoVerify.main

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

    }
    //继承BaseView
    interface IView: BaseView<SpecDetailPresenter> {
        /**
         * Only img, width and height are non-null; the other spec fields may be null.
         */
        fun saveSpecInfo(specName: String?, colors: List<SpecColorBean>?, colorName: String?, img: String,alert: String?,show: Boolean?,width: Int, height: Int)

        fun onPause()

        fun onStart()

        fun onStop3()

        /**
         * Unlike saveSpecInfo, both dimensions here may be null.
         */
        fun onSizeChanged(width: Int?, height: Int?)

        fun onResume()
    }
}
