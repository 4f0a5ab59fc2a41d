package com.cymezo.idPhotoVerify.main

import android.net.Uri
import android.widget.ListView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhotoCheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo

class DetectionInfoContract {

    /**
     * readIntentExtras must run before showResultList and showDetailInfo, which unwrap the values it
     * reads.
     */
    interface Presenter : BasePresenter {

        /**
         * 设置ListView
         */
        fun showResultList(listView: ListView)

        /**
         * 其他activity跳转过来的extras信息
         */
        fun readIntentExtras()

        /**
         * 用读到的 extras 刷新本页详情
         */
        fun showDetailInfo()
    }

    /**
     * refreshDetailInfo gets the values that readIntentExtras read from the intent.
     */
    interface IView : BaseView<DetectionInfoPresenter> {

        fun refreshDetailInfo(imgUri: Uri, photoCheck: PhotoCheckBean, specInfo: SpecInfo)

    }
}
