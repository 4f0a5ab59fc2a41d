/*
 * Drives the spec detail screen: it reads a SpecInfo from the launching intent, shows its name,
 * background, pixel and millimetre sizes, format and file size bounds, and lists it through a
 * SpecInfoAdapter that can be expanded and collapsed. takeOrPickPhoto either asks the view to
 * check permissions or opens an image picker, depending on the intent's switch. A picked image
 * goes through three chained requests (fetch an upload address, upload the bytes, submit spec and
 * key for checking) that end on the detection screen. All requests live in one CompositeDisposable
 * that unSubscribe clears, and readSpecFromIntent must run before setColorList, which must run
 * before showSpecInfo or toggleOptions.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.cymezo.idPhotoVerify.adapter.SpecInfoAdapter
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.api.checkPic
import com.cymezo.idPhotoVerify.api.OPEN_SWITCH
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.AppLogger
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody

class SpecInfoPresenter(mView: SpecInfoContract.IView) : SpecInfoContract.Presenter {

    private val view = mView

    /**
     * The view must be a FragmentActivity; its intent, content resolver and activity-start calls
     * are used throughout.
     */
    private var activity = mView as FragmentActivity

    private var disposables = io.reactivex.disposables.CompositeDisposable()

    private var specInfo: SpecInfo? = null

    private var adapter: SpecInfoAdapter? = null

    /**
     * Holds the intent's OPEN_SWITCH extra once readSpecFromIntent has run; it is 0 until then.
     */
    private var activitySwitch: Int = 0

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear() disposes every pending request, so callbacks from an unfinished check stop
        // reaching the view, and the container can still take new requests.
        disposables.clear()
    }


    private fun updateFileSize() {
        var maxSize: Int? = null
        var minSize: Int? = null

        // Index 1 of file_size becomes the upper bound and index 0 the lower bound, both in whole
        // KB: "20480" gives 20 and "1000" gives 0. A null or empty entry leaves that bound null.
        if (specInfo?.photo_params!!.file_size?.get(1) != null && "" != specInfo?.photo_params!!.file_size?.get(1)) {
            maxSize = (specInfo?.photo_params!!.file_size?.get(1) ?: "0").toInt() / 1024
        }

        // photo_params and file_size must both be non-null here, or this line throws.
        if (specInfo?.photo_params!!.file_size!!.get(0) != null && "" != specInfo?.photo_params!!.file_size!!.get(0)) {
            minSize = (specInfo?.photo_params!!.file_size?.get(0) ?: "0").toInt() / 1024
        }

        view.hideOrShowFile(maxSize, minSize)
    }

    override fun openCamera() {
        // Records an analytics event, then opens the camera screen with the current spec attached.
        MobclickAgent.onEvent(activity, CountClick.GoTakePhoto.key)

        val intent = Intent(activity, NewCameraActivity::class.java)

        intent.putExtra("specInfo", specInfo)

        activity.startActivity(intent)
    }

    override fun takeOrPickPhoto() {
        // A nonzero "activity_switch" takes the photo (permissions first); 0 picks one to check.
        if (activitySwitch != checkPic) {
            view.checkPermission()
        } else {
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), BOXING_CODE)
        }
    }

    /**
     * The chosen picture is uploaded as it is (upload address, then its bytes) and checked against
     * the spec by its key; the result opens the detection screen.
     */
    override fun checkPhoto(imgUri: Uri) {
        // The whole image is read into memory before any request; a null stream or a read error
        // ends here with a toast, before any progress is shown.
        val bytes = try {
            activity.contentResolver.openInputStream(imgUri)!!.use { it.readBytes() }
        } catch (e: Exception) {
            return AppLogger.showToast("图片出错，请重新选择！")
        }
        // Shared failure path for every step: it hides the progress shown below and toasts the
        // message.
        fun failed(message: String) {
            view.hideProgress()
            AppLogger.showToast(message)
        }
        // One error consumer serves all three requests, so a network error at any step gives the
        // same toast.
        val error = Consumer<Throwable> { failed("检测照片失败请稍后重试~~") }
        view.showProgress()
        // Each request starts inside the previous one's success callback and is added to
        // disposables, so clearing them stops the chain at whatever step it has reached.
        disposables.add(RequestApi.instance.fetchOriginalOssUrl(Consumer { up ->
            if (200 != up.code) return@Consumer failed(up.error.toString())
            // With a null media type, OkHttp sends the raw bytes with no Content-Type taken from
            // the body.
            disposables.add(RequestApi.instance.uploadFile(up.url, RequestBody.create(null, bytes), Consumer {
                if (!it.isSuccessful) return@Consumer failed("检测照片失败请稍后重试~~")
                // Body is {"spec_id": ..., "key": ...}, as the photo-making calls send it.
                val json = JSON.toJSONString(mapOf("spec_id" to specInfo!!.photo_params?.spec_id.toString(), "key" to up.key))
                val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                // On code 200, the CheckBean travels with from set to "DetectionResult", which
                // makes DetectionInfoPresenter read its photo_check and spec_result.
                disposables.add(RequestApi.instance.checkPhoto(body, Consumer { bean ->
                    if (200 != bean.code) return@Consumer failed(bean.error.toString())
                    view.hideProgress()
                    activity.startActivity(Intent(activity, DetectionInfoActivity::class.java).putExtra("from", "DetectionResult")
                            .putExtra("checkBean", bean).putExtra("imgUri", imgUri).putExtra("specInfo", specInfo))
                }, error))
            }, error))
        }, error))
    }

    @SuppressLint("SetTextI18n")
    override fun toggleOptions(view: TextView) {
        // Example: with totalCount 12, collapsing sets the label's count to 12 - 5 = 7.
        if (adapter!!.isShown) {
            adapter!!.hide()
            view.text = "查看其余 ${adapter!!.totalCount - 5}项"
        } else {
            adapter!!.show()
            view.text = "收起选项"
        }
        // this.view is needed because the TextView parameter named view shadows the field.
        this.view.refreshViewHeight()
    }

    override fun setColorList(listView: ListView) {

        // This must run before toggleOptions and showSpecInfo, which unwrap adapter.
        adapter = SpecInfoAdapter(view as Context, specInfo!!)

        listView.adapter = adapter

        view.refreshViewHeight()

        adapter!!.notifyDataSetChanged()
    }

    /**
     * This must run before showSpecInfo and setColorList, which unwrap specInfo. After finish() the
     * method carries on and still reads activitySwitch.
     */
    override fun readSpecFromIntent() {
        if (activity.intent.getSerializableExtra("spec") != null) {
            specInfo = activity.intent.getSerializableExtra("spec") as SpecInfo
        } else {
            AppLogger.showToast("出现未知异常，请确保网络后重试")
            activity.finish()
        }

        // An absent extra gives 0, the same value as an explicit 0.
        activitySwitch = activity.intent.getIntExtra(OPEN_SWITCH, 0)
    }

    override fun showSpecInfo() {
        // The size bounds reach the view first; missing pixel or millimetre values print as 0, so
        // px_size [295, 413] gives "295×413px" and a null list gives "0×0px".
        updateFileSize()
        view.showNormalSpecInfo(specInfo!!.photo_params?.spec_name, specInfo!!.photo_params!!.background_color,
            "${specInfo!!.photo_params?.px_size?.get(0)
                ?: "0"}×${specInfo!!.photo_params?.px_size?.get(1) ?: "0"}px",
            "${specInfo!!.photo_params?.mm_size?.get(0)
                ?: "0"}×${specInfo!!.photo_params?.mm_size?.get(1) ?: "0"}mm",
            specInfo!!.photo_params?.format, adapter!!.isShown, activitySwitch, adapter!!.totalCount)
    }
}
