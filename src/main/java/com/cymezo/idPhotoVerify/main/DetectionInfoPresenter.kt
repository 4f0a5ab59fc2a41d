/*
 * Shows the details of one photo check, whichever screen opened it. readIntentExtras loads the
 * spec, the image URI and one of two result beans from the launching intent, and takes the photo
 * check and the per-spec results from that bean. showResultList then lists those results, and
 * showDetailInfo hands the image, photo check and spec to the view. The view is cast to
 * DetectionInfoActivity, so no other class can host this presenter.
 */
package com.cymezo.idPhotoVerify.main

import android.net.Uri
import android.widget.ListView
import com.cymezo.idPhotoVerify.adapter.DetectionInfoAdapter
import com.cymezo.idPhotoVerify.model.bean.apiV2.CheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhotoCheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecResult
import com.cymezo.idPhotoVerify.util.ListViewHelper

class DetectionInfoPresenter(mView: DetectionInfoContract.IView) : DetectionInfoContract.Presenter {

    private val view = mView

    private var activity = mView as DetectionInfoActivity

    /**
     * 上一个页面
     */
    private var from: String = ""

    /**
     * 照片检测结果
     */
    private var photoCheck: PhotoCheckBean? = null

    /**
     * 规格检测结果
     */
    private var specResults: List<SpecResult>? = null

    private var imgUri: Uri? = null

    private var checkBean: CheckBean? = null

    private var makeBean: MakeBean? = null

    /**
     * 规格信息
     */
    private var specInfo: SpecInfo? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }

    override fun showResultList(listView: ListView) {
        val adapter = DetectionInfoAdapter(activity, specResults!!)
        listView.adapter = adapter
        ListViewHelper.setListViewHeightBasedOnChildren(listView)
    }

    override fun readIntentExtras() {
        from = activity.intent.getStringExtra("from")
        specInfo = activity.intent.getSerializableExtra("specInfo") as SpecInfo?
        imgUri = activity.intent.getParcelableExtra("imgUri")
        checkBean = activity.intent.getSerializableExtra("checkBean") as CheckBean?
        makeBean = activity.intent.getSerializableExtra("makeBean") as MakeBean?

        if (from == "DetectionResult") {
            // "DetectionResult" means the extras hold a CheckBean, as SpecInfoPresenter.checkPhoto
            // sends; its photo_check and spec_result must both be non-null, or this throws.
            photoCheck = checkBean!!.photo_check!!
            specResults = checkBean!!.spec_result!!
        } else {
            // Any other sender must supply a MakeBean whose result carries check_result and
            // photo_check; if any of them is null, this throws NullPointerException.
            specResults = makeBean!!.result?.check_result!!
            photoCheck = makeBean?.result?.photo_check!!
        }
    }

    override fun showDetailInfo() {
        // The image URI and spec are read without unwrapping, so if either is missing from the
        // intent, the failure comes here and not in readIntentExtras.
        view.refreshDetailInfo(imgUri!!, photoCheck!!, specInfo!!)
    }


}
