/*
 * Turns a photo's bytes into background-replaced ID photos and lets the user browse, crop or pay
 * for one of them. detector starts a chain of steps: decode and adjust contrast, save to fileName,
 * count faces, score the environment, fetch an upload address, upload, and request the
 * replacement. Each step starts the next one only when it succeeds. The face module handle (hd,
 * hdResult) must come from initFaceModule before detector runs. The server result in mResult must
 * exist before initRVAdapter, and every subscription is tracked in mCompositeDisposable.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.idphoto.FaceModule
import com.cymezo.idPhotoVerify.adapter.PrintPreviewRecyclerViewAdapter
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.HTTP_SUCCESS
import com.cymezo.idPhotoVerify.api.singleExecutor
import com.cymezo.idPhotoVerify.api.schedule
import com.cymezo.idPhotoVerify.doodle.BitmapLoader
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.ReplaceBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageUtil
import com.cymezo.idPhotoVerify.util.NetworkUtil
import com.cymezo.idPhotoVerify.util.SpTool
import com.cymezo.idPhotoVerify.view.CustomToast
import com.cymezo.idPhotoVerify.view.recyclerview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class ReplacementBackgroundPresenter(val mView: ReplacementBackgroundContract.IView) : ReplacementBackgroundContract.Presenter {

    /**
     * The cast throws ClassCastException unless the view passed in is a
     * ReplacementBackgroundActivity, because this presenter needs it as both Context and Activity.
     */
    private val mContext: ReplacementBackgroundActivity = mView as ReplacementBackgroundActivity
    /**
     * Stays empty until initRVAdapter copies the server's file names into it, so toCropPreview
     * indexes nothing before then.
     */
    private var list: List<String> = mutableListOf()
    private var mAdapter: PrintPreviewRecyclerViewAdapter? = null
    /**
     * Index shared by the carousel, the colour buttons, goPay and toCropPreview; the scroll
     * listener reduces it modulo list.size.
     */
    private var currentSelectPosition = 0
    private var mResult: ReplaceBean.Result? = null
    private var manager: ScrollZoomLayoutManager? = null
    /**
     * Face module handle, 0 until initFaceModule runs; detector treats 0 as failure and stops.
     */
    private var hd: Long = 0
    /**
     * Set in detector's onNext and read back by uploadPic, so the upload always sends the saved,
     * contrast-adjusted image.
     */
    internal lateinit var fileName: String
    private val spTool: SpTool = SpTool(mContext)
    private var mCompositeDisposable = CompositeDisposable()
    private lateinit var faceModule: FaceModule
    private var hdResult: Int = -1
    /**
     * Empty until makePhoto succeeds; goPay forwards whatever value it holds at that moment.
     */
    private var serialNumber: String = ""

    override fun toCropPreview() {

        MobclickAgent.onEvent(mContext, CountClick.ReplacePreview2Crop.key)
        val intent = Intent(mContext, CroppingPreviewActivity::class.java)
        intent.putExtra("fromWhere", "Replace")
        // list must already hold an entry at currentSelectPosition, which initRVAdapter guarantees
        // only after a successful makePhoto.
        intent.putExtra("imageUrl", list[currentSelectPosition])
        mContext.startActivity(intent)
    }

    override fun goPay() {
        // Positions 0 to 5 have their own label; any other index falls back to the same label as
        // position 0, matching buttonId's fallback.
        AppLogger.showToast("将要付款的图片是 ：" + when (currentSelectPosition) {
            0 -> "蓝色背景证件照"
            1 -> "白色背景证件照"
            2 -> "红色背景证件照"
            3 -> "深蓝色背景证件照"
            4 -> "灰色背景证件照"
            5 -> "渐变蓝色证件照"
            else -> {
                "蓝色背景证件照"
            }
        })

        MobclickAgent.onEvent(mContext, CountClick.ReplacePreviewSave.key)
        val intent = Intent(mContext, PaymentActivity::class.java)
        // specId -1 and fromWhere "Replace" go to PaymentActivity along with the serial number and
        // the chosen background index.
        intent.putExtra("specId", -1)
        intent.putExtra("serialNumber", serialNumber)
        intent.putExtra("backNumber", currentSelectPosition)
        intent.putExtra("fromWhere", "Replace")
        mContext.startActivity(intent)
    }

    override fun disposeComposite() {
        // dispose leaves the composite unusable, and RxJava disposes any later add at once, so
        // requests started after this never deliver results.
        mCompositeDisposable.dispose()
    }

    override fun releaseFaceModule() {
        // faceModule is lateinit, so initFaceModule must have run first or this line throws
        // UninitializedPropertyAccessException.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        faceModule.LQ_Uninit(hd, hdResult)
    }

    override fun initRVAdapter(recyclerView: RecyclerView, rbColorList: RadioGroup) {
        // Both !! throw NullPointerException unless makePhoto has stored a result with a file list
        // and sizes, so call this only after showSuccess.
        list = mResult?.file_name_list!!
        val sizes = mResult?.size

        manager = recyclerView.layoutManager as ScrollZoomLayoutManager
        mAdapter = PrintPreviewRecyclerViewAdapter(mContext, list, sizes!!, recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnImageClickListener(object : PrintPreviewRecyclerViewAdapter.OnImageClickListener {
            override fun onImageClick(url: String, width: Int, height: Int) {
                // The layout manager's position can exceed the list, so it is wrapped: with six
                // images, position 8 gives 8 % 6 = 2 and checks rb_red. An empty list would throw
                // ArithmeticException here.
                rbColorList.check(buttonId(manager!!.currentPosition % list.size))
            }

        })

        mAdapter!!.setOnPositionClickListener(object : PrintPreviewRecyclerViewAdapter.OnPositionClickListener {
            override fun onPositionClick(position: Int) {
                rbColorList.check(buttonId(position))
            }
        })
        val scrollStateListener = object : CenterScrollListener.ScrollStateListener {
            override fun scrollStateListener(view: View?, state: Int) {
                mAdapter!!.notifyDataSetChanged()

                MobclickAgent.onEvent(mContext, CountClick.ReplacePreviewSwitch.key)

                // The selection is updated on every scroll-state callback, so goPay and
                // toCropPreview act on the image centred most recently.
                currentSelectPosition = manager!!.currentPosition % list.size
                AppLogger.debug("当前图片序号: " + manager!!.currentPosition % list.size)
            }
        }

        recyclerView.addOnScrollListener(object: CenterScrollListener(scrollStateListener) {
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                super.onScrollStateChanged(recyclerView, state)
                // Buttons are synced only once scrolling settles, which avoids flicking the radio
                // group during a fling.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    rbColorList.check(buttonId(currentSelectPosition))
                }
            }
        })
    }

    /**
     * Maps a carousel index to its radio button; indices above 5 or below 0 fall back to rb_blue,
     * the same as 0.
     */
    private fun buttonId(position: Int) : Int {
        return when (position) {
            0 -> R.id.rb_blue
            1 -> R.id.rb_white
            2 -> R.id.rb_red
            3 -> R.id.rb_dark_blue
            4 -> R.id.rb_light_gray
            5 -> R.id.rb_light_blue
            else -> {
                R.id.rb_blue
            }
        }
    }

    override fun boxingPick(activity: Activity) {

        if (NetworkUtil.isConnected(mContext)) {
            // With a network connection the gallery opens; without one the
            // activity is closed after the toast.
            mView.openGallery()
        } else {
            AppLogger.showToast("未检测到网络")
            mContext.finish()
        }

    }

    override fun initFaceModule(context: Context) {

        faceModule = FaceModule()
        hd = faceModule.LQ_Init(context)
        hdResult = faceModule.LQ_Result()
        AppLogger.debug(hd.toString())
    }

    override fun detector(data: ByteArray?, strength: Float, context: Context) {

        // Both checks report the same generic error and return before any subscription is created,
        // so no progress dialog is shown.
        if (hd == 0L) {
            mView.showError("异常错误，请稍后再试")
            return
        }

        if (data == null) {
            mView.showError("异常错误，请稍后再试")
            return
        }

        // Decoding and contrast run on singleExecutor, while results arrive on the main thread,
        // where the view is updated.
        Observable.just(data)
                .map(BytesToBitmapFunction(data))
                .map(ContrastAdjustFunction(strength))
                .subscribeOn(Schedulers.from(singleExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                        mView.showProgressMessage("正在通过本地环境检测...")
                    }

                    override fun onNext(it: Bitmap) {
                        // saveBitmap's result is forced non-null; a null would throw inside
                        // onNext, not reach onError, because this is a plain Observer.
                        fileName = BitmapLoader.saveBitmap(it)!!
                        captureCheck(it, context)
                    }

                    override fun onError(e: Throwable) {
                        mView.hideProgress()
                        mView.showError("制作图片失败,请重新选择")
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Decodes the bytes given to the constructor, not the mapped value, using 2500 and 2500 as the
     * requested dimensions; detector passes the same array to both.
     */
    class BytesToBitmapFunction(private val imgBitmapByte: ByteArray) : Function<ByteArray, Bitmap> {
        override fun apply(it: ByteArray): Bitmap? {
            return BitmapUtil.instance.decodeSampledBitmap(imgBitmapByte, 2500, 2500)
        }
    }

    class ContrastAdjustFunction(private val contrastValue: Float) : Function<Bitmap, Bitmap> {
        override fun apply(it: Bitmap): Bitmap {
            return ImageUtil.instance.adjustContrast(it, contrastValue)
        }
    }

    private fun captureCheck(bitmap: Bitmap, context: Context) {
        // RGB bytes are taken on the calling thread before the bitmap is recycled in any callback
        // below.
        val rgbBytes = BitmapUtil.instance.toRgbBytes(bitmap)

        Observable.just(bitmap).map { faceModule.LQ_GetFaceNumber(hd, rgbBytes, bitmap.width, bitmap.height, hdResult) }
                .subscribeOn(Schedulers.from(singleExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onComplete() {
                        bitmap.recycle()
                    }

                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onNext(it: Int) {
                        // Recycled as soon as the count arrives; the saved file in fileName still
                        // holds the image for the upload.
                        bitmap.recycle()

                        when {
                            // Only a negative count is treated as failure: the user gets a styled
                            // toast and the activity closes. Zero or more continues to the
                            // environment check.
                            it < 0 -> {
                                mView.hideProgress()
                                val photoFailureTip = "<font color='#fd9620'>" + context.resources.getString(R.string.id_photo_fail_tip_reason) + "</font>"
                                // Html.fromHtml with a flags argument exists only from API 24 (N);
                                // older devices use the one-argument form.
                                val toast = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CustomToast.makeText(context, Html.fromHtml(photoFailureTip, Html.FROM_HTML_MODE_LEGACY), "请重新拍照", Toast.LENGTH_SHORT)

                                } else {
                                    CustomToast.makeText(context, Html.fromHtml(photoFailureTip), "请重新拍照", Toast.LENGTH_SHORT)
                                }
                                toast.show()
                                mContext.finish()
                            }
                            else -> {
                                checkEnvironment(context)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        bitmap.recycle()
                        mView.showError("人脸检测失败")
                    }
                })
    }

    private fun checkEnvironment(context: Context) {
        // The emitter calls onNext once and never completes, so onComplete below is not reached;
        // an exception from LQ_GetEnvironment is routed to onError.
        val observable: Observable<IntArray> = Observable.create(ObservableOnSubscribe<IntArray> { it.onNext(faceModule.LQ_GetEnvironment(hd, hdResult)) })
        observable.schedule(singleExecutor).subscribe(object : Observer<IntArray> {
            override fun onSubscribe(d: Disposable) {
                mCompositeDisposable.add(d)
            }

            override fun onError(e: Throwable) {
                mView.hideProgress()
                mView.showError(context.resources.getString(R.string.photo_detection_does_not_pass))
            }

            override fun onNext(it: IntArray) {
                if (isQualify(it)) {
                    getUploadAddress(context)
                } else {
                    mView.hideProgress()
                    mView.showError(context.resources.getString(R.string.photo_detection_does_not_pass))
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * Reads indices 0 to 6 of the environment array, the same seven that isQualify checks.
     */
    class FaceDataLogger(private val faceData: IntArray) : Runnable {
        override fun run() {
            AppLogger.debug("人脸姿态" + faceData[0] + "\n--眼睛视线" + faceData[1] + "--双眼水平" + faceData[2] + "--肩膀水平" + faceData[3] + "--光线充足" + faceData[4] + "\n--光线均匀" + faceData[5] + "--服装突出" + faceData[6])
        }
    }

    // Each environment score from the face module must stay below its threshold.
    private fun isQualify(results: IntArray): Boolean {

        // The array needs at least seven entries. For example, [10, 20, 30, 10, 50, 50, 100]
        // passes, while a 30 in index 0 or a 101 in index 6 fails.
        if (results[0] < 30 && results[1] < 40 && results[2] < 50 && results[3] < 20
                && results[4] < 60 && results[5] < 60 && results[6] < 101) {
        } else {
            return false
        }
        return true
    }

    private fun getUploadAddress(context: Context) {

        // Three steps run in order. fetchOriginalOssUrl supplies a key and an upload url, uploadPic
        // sends the bytes to that url, and makePhoto sends the same key. The key and url must come
        // from the same response.
        mCompositeDisposable.add(RequestApi.instance.fetchOriginalOssUrl(
                Consumer { bean ->
                    val success = 200 == bean.code
                    // A failure here hides progress and stops the chain; the upload and
                    // replacement steps are never reached.
                    if (success) {
                        uploadPic(bean.key, bean.url, context)
                    } else {
                        mView.hideProgress()
                        mView.showError("error::::" + bean.error)
                    }
                }, Consumer { e ->
                    mView.hideProgress()
                    mView.showError("请求服务器失败---请稍后重试~~~$e")
                }))
    }

    private fun uploadPic(imageKey: String, imageUrl: String, context: Context) {

        val tips = context.resources.getString(R.string.camera_activity_line_to_deal)
        mView.showProgressMessage(tips)
        // Reloads the image from disk rather than keeping the recycled bitmap, so fileName must
        // have been set by detector.
        val bitmap = BitmapLoader.loadBitmap(fileName)
        val bytes = BitmapUtil.instance.toJpegBytes(bitmap)

        // An empty encoding stops before any network call, so nothing is sent to the upload url.
        if (bytes.isEmpty()) {
            mView.hideProgress()
            mView.showError("异常错误，请稍后再试")
            return
        }

        // The body carries no content type, only the raw JPEG bytes, and is sent to the url from
        // the same fetchOriginalOssUrl response as the key.
        val requestBody = RequestBody.create(null, bytes)
        mCompositeDisposable.add(RequestApi.instance.uploadFile(imageUrl, requestBody,
                Consumer { response ->
                    val success = response.code() == HTTP_SUCCESS || response.isSuccessful
                    if (success) {
                        AppLogger.debug("发送成功")
                        makePhoto(imageKey)
                    } else {
                        mView.hideProgress()
                        mView.showError("检测照片失败请稍后重试~~")
                    }
                }, Consumer { e ->
                    mView.hideProgress()
                    mView.showError("图片错误，请稍后再试~~")
                }))
    }

    private fun makePhoto(imageKey: String) {

        // The request body is just {"key": imageKey}, so the server finds the uploaded image by
        // the key alone.
        val json = JSONObject()
        json["key"] = imageKey
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())

        mCompositeDisposable.add(RequestApi.instance.replaceBackground(requestBody,
                Consumer { bean ->
                    mView.hideProgress()
                    val success = bean.code == 200
                    if (success) {
                        mResult = bean.result
                        // Stored together with mResult; initRVAdapter and goPay both rely on these
                        // two values.
                        serialNumber = bean.result!!.serial_number
                        mView.showSuccess()
                    } else {
                        mView.showError(bean.error.toString())
                    }
                }, Consumer { e ->
                    mView.hideProgress()
                    mView.showError("制作异常！！~~ 请稍后重试~~~ " + e)
                }))
    }


    override fun subscribe() {
    }

    override fun unSubscribe() {
        // Unlike disposeComposite, clear cancels current work but leaves the composite usable for
        // later requests.
        mCompositeDisposable.clear()
    }
}
