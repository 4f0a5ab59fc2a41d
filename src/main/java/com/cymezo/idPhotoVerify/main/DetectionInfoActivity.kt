/*
 * Shows the detailed check results for one photo. It loads the image into a view sized to keep its
 * aspect ratio, then fills rows for pixel size, print size, file size, resolution and format, each
 * with a pass or fail label. initUI creates the presenter, has it read the intent extras and fill
 * the list, then asks it for the details; refreshDetailInfo takes the image Uri plus the check and
 * spec data. Every view lookup goes through findChildView, which caches views by id in a map that
 * clearViewCache empties.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.photograph.R.id as ViewIds
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhotoCheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R
import java.util.HashMap
import java.util.Locale

class DetectionInfoActivity : BaseActivity(), DetectionInfoContract.IView {

    /**
     * Created on the first findChildView call; maps a view id to the view found for it, and a null
     * entry is looked up again next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var detectionInfoPresenter: DetectionInfoPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_detection_info
    }

    override fun initEvent() {
    }

    override fun initUI() {
        // The presenter is created here rather than in setPresenter, which does nothing.
        detectionInfoPresenter = DetectionInfoPresenter(this)//presenter创建
        detectionInfoPresenter.readIntentExtras()
        detectionInfoPresenter.showResultList(findChildView(ViewIds.detection_list_view) as ListView)
        detectionInfoPresenter.showDetailInfo()
    }


    override fun refreshDetailInfo(imgUri: Uri, photoCheck: PhotoCheckBean, specInfo: SpecInfo) {
        Glide.with(this).asBitmap().load(imgUri).dontAnimate()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val imageView = (findChildView(ViewIds.detection_image) as ImageView)
                        val layoutParams = imageView.layoutParams
                        // Keeps the bitmap's aspect ratio at the view's current height, so the
                        // height must already be a pixel value; for example, a 300x400 bitmap in
                        // an 800 px high view gives a width of 300/400*800 = 600.
                        layoutParams.width = (bitmap.width.toFloat() / bitmap.height.toFloat() * layoutParams.height.toFloat()).toInt()
                        (findChildView(ViewIds.detection_image) as ImageView).layoutParams = layoutParams
                        (findChildView(ViewIds.detection_image) as ImageView).setImageBitmap(bitmap)
                    }
                })

        var detection_info_px_tv_title = findChildView(ViewIds.detection_info_px_tv_title) as TextView
        var detection_info_px_tv = findChildView(ViewIds.detection_info_px_tv) as TextView
        var detection_info_px_result = findChildView(ViewIds.detection_info_px_result) as TextView

        var strPx: String?
        strPx = String.format("%s * %s px", specInfo.photo_params?.px_size!![0], specInfo.photo_params?.px_size!![1])
        controlShowOrHide(detection_info_px_tv_title, detection_info_px_tv, detection_info_px_result, strPx, photoCheck.px_and_mm)

        var detection_info_paper_tv_title = findChildView(ViewIds.detection_info_paper_title) as TextView
        var detection_info_paper_tv = findChildView(ViewIds.detection_info_paper_tv) as TextView
        var detection_info_paper_result = findChildView(ViewIds.detection_info_paper_result) as TextView
        var strPaper: String?
        strPaper = String.format("%s * %s mm", specInfo.photo_params?.mm_size!![0], specInfo.photo_params?.mm_size!![1])
        // The print-size row uses the same px_and_mm flag as the pixel row, so both rows always
        // show the same pass or fail label.
        controlShowOrHide(detection_info_paper_tv_title, detection_info_paper_tv, detection_info_paper_result, strPaper, photoCheck.px_and_mm)


        // Index 1 of file_size is passed as the maximum and index 0 as the minimum.
        controlFileSize(specInfo.photo_params?.file_size!![1], specInfo.photo_params?.file_size!![0], photoCheck.file_size)


        var detection_info_res_tv_title = findChildView(ViewIds.detection_info_res_tv_title) as TextView
        var detection_info_res_tv = findChildView(ViewIds.detection_info_res_tv) as TextView
        var detection_info_res_result = findChildView(ViewIds.detection_info_res_result) as TextView
        // An empty value always hides the resolution row.
        controlShowOrHide(detection_info_res_tv_title, detection_info_res_tv, detection_info_res_result, "", false)

        val detection_info_format_tv_title = findChildView(ViewIds.detection_info_format_tv_title) as TextView
        val detection_info_format_tv = findChildView(ViewIds.detection_info_format_tv) as TextView
        val detection_info_format_result = findChildView(ViewIds.detection_info_format_result) as TextView
        controlShowOrHide(detection_info_format_tv_title, detection_info_format_tv, detection_info_format_result, specInfo.photo_params?.format, photoCheck.photo_format)
    }

    /**
     * A null or empty value hides the title, value and result views of a row together. Otherwise
     * it fills in the value and sets the pass or fail label.
     */
    private fun controlShowOrHide(title: TextView, name: TextView, result: TextView, nameValue: String?, pass: Boolean) {
        if (nameValue == null || "" == nameValue) {
            title.visibility = View.GONE
            name.visibility = View.GONE
            result.visibility = View.GONE
            return
        }
        name.setText(nameValue)
        changeTextColor(result, pass)
    }

    private fun changeTextColor(tv: TextView, pass: Boolean) {
        // Sets a pass or fail text, black when passed and another color when failed.
        tv.setText(if (pass) "通过" else "不通过")
        tv.setTextColor(Color.parseColor(if (pass) "#000000" else "#ff4e72"))
    }

    private fun controlFileSize(max: String?, min: String?, pass: Boolean?) {
        // Converts byte counts to whole KB by integer division, so "51200" gives 50 and "1000"
        // gives 0; a non-numeric string makes toInt throw NumberFormatException.
        val fileMax = if (max == null || "" == max) null else max.toInt() / 1024
        val fileMin = if (min == null || "" == min) null else min.toInt() / 1024
        // The row is hidden when neither bound can be read or when there is no pass flag.
        if ((fileMax == null && fileMin == null) || pass == null) {
            val title = findChildView(ViewIds.detection_info_file_len_tv_title) as TextView
            title.visibility = View.GONE
            val tv = findChildView(ViewIds.detection_info_file_len_tv) as TextView
            tv.visibility = View.GONE
            val result = findChildView(ViewIds.detection_info_file_len_result) as TextView
            result.visibility = View.GONE
            return
        }
        // The raw strings choose the text: a lower bound only, an upper bound only, or a range,
        // e.g. min "10240" and max "51200" show 10～50KB.
        if (max == null) {
            val tv = findChildView(ViewIds.detection_info_file_len_tv) as TextView
            tv.setText(String.format(Locale.getDefault(), "不小于%dKB", fileMin))
        } else if (min == null) {
            val tv = findChildView(ViewIds.detection_info_file_len_tv) as TextView
            tv.setText(String.format(Locale.getDefault(), "不大于%dKB", fileMax))
        } else {
            val tv = findChildView(ViewIds.detection_info_file_len_tv) as TextView
            tv.setText(String.format(Locale.getDefault(), "%d～%dKB", fileMin, fileMax))
        }
        val result = findChildView(ViewIds.detection_info_file_len_result) as TextView
        changeTextColor(result, pass)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun setPresenter(presenter: DetectionInfoPresenter) {

    }

    override fun findChildView(id: Int): View? {
       if (viewCache == null) {
            viewCache = HashMap()
        }
        // The first lookup of an id calls findViewById and stores the result, and later calls
        // reuse the stored view.
        var rootView: View? = viewCache!![id]
        if (rootView == null) {
            rootView = findViewById(id)
            viewCache!![id] = rootView
        }
        return rootView
    }
}
