/*
 * Turns a captured bitmap into a server-made ID photo, and also loads the newest gallery image and
 * rotates tips on the camera screen. Native face analysis uses faceModule with the hd and hdResult
 * pair, so initFaceModule must run before detector and releaseFaceModule must run last. detector
 * saves the enhanced image under fileName, which the upload and the environment screen later read.
 * Each step starts the next only from its success callback, and every subscription goes into
 * mCompositeDisposable. AppConfig.isAutoSave picks whether the chain ends in BeautyActivity or
 * DoodleActivity.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.idphoto.FaceModule
import com.cymezo.idPhotoVerify.IDApplication
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.HTTP_SUCCESS
import com.cymezo.idPhotoVerify.api.schedule
import com.cymezo.idPhotoVerify.api.singleExecutor
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.doodle.BeautyActivity
import com.cymezo.idPhotoVerify.doodle.DoodleActivity
import com.cymezo.idPhotoVerify.doodle.BitmapLoader
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MaskCutBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.view.CustomToast
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Presenter for the camera screen. A shot runs detector, then captureCheck, checkEnvironment,
 * getUploadAddress, upOriginalImage, and finally makePhoto or makeCutPhoto. Each failure calls
 * resumePreview to go back to the camera.
 */
class NewCameraPresenter constructor(private val mView: NewCameraContract.IView) : NewCameraContract.Presenter {

    /**
     * Assigned only in initFaceModule; captureCheck, checkEnvironment and releaseFaceModule throw
     * UninitializedPropertyAccessException if they reach it first.
     */
    private lateinit var faceModule: FaceModule

    /**
     * The same object as mView, cast so the presenter can read the launching intent and start
     * activities.
     */
    private val mContext: NewCameraActivity
    /**
     * unSubscribe only clears it, so it stays usable; disposeComposite and releaseFaceModule
     * dispose it, after which any added subscription is disposed at once.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Nullable because the extra may be absent; makePhoto and makeCutPhoto later dereference it
     * with !!.
     */
    private var mSpecInfo: SpecInfo? = null
    /**
     * Native handle from LQ_Init; detector treats 0 as "not initialized" and refuses to run.
     */
    private var hd: Long = 0
    /**
     * Companion value from LQ_Result, passed with hd to every native call; -1 until initFaceModule
     * runs.
     */
    private var hdResult: Int = -1
    /**
     * Set in detector's onNext; upOriginalImage and localCheckResult read it, and reading it
     * before a shot has been saved throws.
     */
    internal lateinit var fileName: String
    private val tipList = arrayOf(
            "正对镜头，双耳露出",
            "请使用纯色墙做背景",
            "避免背景和衣服同色",
            "注意光线均匀"
    )

    /**
     * finish() does not stop this block, so getPhoto still runs even when specInfo is missing.
     */
    init {
        // Throws ClassCastException if the view is any other implementation of the contract.
        mContext = mView as NewCameraActivity
        mSpecInfo = mContext.intent.getSerializableExtra("specInfo") as SpecInfo?
        if (mSpecInfo == null) {
            AppLogger.showToast("出现未知异常，请确保网络后重试")
            mContext.finish()
        }

        getPhoto()
    }

    @SuppressLint("CheckResult")
    private fun getPhoto() {
        // The query runs on io and the path is delivered on main. If getPhotoInfo throws, nothing
        // is emitted and showLatestPhoto is never called.
        Observable.create { emitter: ObservableEmitter<String> ->
            run {
                // Emits at most one path and never calls onComplete or onError.
                getPhotoInfo(emitter)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { photoPath: String -> mView.showLatestPhoto(photoPath) }
    }

    /**
     * @des 第二步：请求上传地址 --返回 key-原始照片 ID  url-上传路径
     */
    private fun getUploadAddress(context: Context) {
        val title = context.resources.getString(R.string.camera_activity_line_to_deal)
        // The progress message stays up until a later step calls resumePreview or opens the next
        // screen.
        mView.showProgressMessage(title)
        mCompositeDisposable.add(
                RequestApi.instance.fetchOriginalOssUrl(
                        Consumer { bean ->
                            val success = 200 == bean.code
                            // On code 200, the key and upload URL from the response feed step
                            // three; any other code returns to the preview.
                            if (success) {
                                upOriginalImage(bean.key, bean.url, context)
                            } else {
                                mView.resumePreview()
                                AppLogger.showToast("请求服务器失败,请稍后重试~~~" + bean.error)
                            }
                        },
                        Consumer { e ->
                            mView.resumePreview()
                            AppLogger.showToast("请求服务器失败---请稍后重试~~~")
                        })
        )
    }

    /**
     * @des 第一步：使用人脸识别sdk对照片进行分析
     */
    @SuppressLint("CheckResult")
    private fun checkEnvironment(context: Context) {
        // The emitter gets one score array and never completes, so the Observer's onComplete stays
        // empty and unused.
        val observable: Observable<IntArray> = Observable.create(ObservableOnSubscribe { emitter -> emitter.onNext(faceModule.LQ_GetEnvironment(hd, hdResult)) })
        observable.schedule(singleExecutor)
                .subscribe(object : Observer<IntArray> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onNext(integers: IntArray) {
                        // Only a shot that passes every threshold is uploaded; otherwise the
                        // preview resumes and the score screen opens.
                        if (isQualify(integers)) {
                            getUploadAddress(context)
                        } else {
                            mView.resumePreview()
                            localCheckResult(integers)
                        }
                    }

                    override fun onError(e: Throwable) {
                        mView.resumePreview()
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * 打开显示环境分析的界面
     * @param results 环境分析各项得分
     */
    private fun localCheckResult(results: IntArray) {
        val activityStringHelper = ActivityStringHelper(mContext)
        // Stores the saved image's name through ActivityStringHelper before switching screens.
        activityStringHelper.save(fileName)
        val intent = Intent(mContext, EnvironmentVerifyActivity::class.java)
        intent.putExtra("specInfo", mSpecInfo)
        // Passes the raw score array, in the same order isQualify reads it.
        intent.putExtra("results", results)
        mContext.startActivity(intent)
    }

    private fun makePhoto(key: String, context: Context) {
        val map = HashMap<String, String>()
        // If photo_params is null, calling toString on the null result sends the literal text
        // "null" as spec_id.
        map["spec_id"] = mSpecInfo!!.photo_params?.spec_id.toString()
        map["key"] = key
        val json = JSON.toJSONString(map)
        // The body is a JSON object with the two string fields spec_id and key.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        mCompositeDisposable.add(
                RequestApi.instance.makePhoto(
                        body,
                        Consumer { bean ->
                            val success = 200 == bean.code
                            if (success) {
                                // The preview is resumed on success too, before BeautyActivity is
                                // launched.
                                mView.resumePreview()
                                startPreviewActivity(bean, context)
                            } else {
                                mView.resumePreview()
                                AppLogger.showToast(bean.error.toString())
                            }
                        },
                        Consumer { e ->
                            mView.resumePreview()
                            AppLogger.showToast("制作图片失败 请稍后重试~~~")
                        })
        )
    }

    private fun makeCutPhoto(key: String, context: Context) {
        //组装想服务器上传参数
        val map = HashMap<String, String>()
        // Same parameters as makePhoto, but this request goes to the mask-cut endpoint.
        map["spec_id"] = mSpecInfo!!.photo_params?.spec_id.toString()
        map["key"] = key
        val json = JSON.toJSONString(map)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        mCompositeDisposable.add(
                RequestApi.instance.cutMask(
                        body,
                        Consumer { bean ->
                            val success = 200 == bean.code
                            if (success) {
                                mView.resumePreview()
                                // The image key and spec id are forwarded so DoodleActivity gets
                                // them along with the mask result.
                                startDoodleActivity(
                                        bean, context, key, mSpecInfo!!.photo_params?.spec_id.toString()
                                )
                            } else {
                                mView.resumePreview()
                                AppLogger.showToast(bean.error.toString())
                            }
                        },
                        Consumer { e ->
                            mView.resumePreview()
                            AppLogger.showToast("制作图片失败 请稍后重试~~~")
                        })
        )
    }

    /**
     * @des 第三步：通过uploadUrl上传照片
     */
    private fun upOriginalImage(imageKey: String, imageUrl: String, context: Context) {
        AppLogger.debug("imageKey：：： $imageKey")
        AppLogger.debug("imageUrl：：： $imageUrl")
        // Reloads the file written in detector, not the in-memory bitmap, which captureCheck has
        // already recycled.
        val bitmap = BitmapLoader.loadBitmap(fileName)
        // Sends raw JPEG bytes with no media type set on the body.
        val body = RequestBody.create(null, BitmapUtil.instance.toJpegBytes(bitmap))


        mCompositeDisposable.add(
                RequestApi.instance.uploadFile(
                        imageUrl,
                        body,
                        Consumer { response ->
                            val success = HTTP_SUCCESS == response.code() || response.isSuccessful
                            if (success) {
                                AppLogger.debug("发送成功")
                                // isAutoSave false leads to makePhoto and BeautyActivity; true
                                // leads to makeCutPhoto and DoodleActivity.
                                if (!AppConfig.isAutoSave) {
                                    makePhoto(imageKey, context)
                                } else {
                                    makeCutPhoto(imageKey, context)
                                }
                            } else {
                                mView.resumePreview()
                                AppLogger.showToast("检测照片失败请稍后重试~~" + response.errorBody())

                            }
                        },
                        Consumer { e -> mView.resumePreview(); UploadErrorHandler.accept(e) })
        )
    }

    private fun startPreviewActivity(bean: MakeBean, context: Context) {
        // Records an analytics event before opening the preview screen.
        MobclickAgent.onEvent(context, CountClick.ElePreview.key)
        val i = Intent(context, BeautyActivity::class.java)
        i.putExtra("specInfo", mSpecInfo)
        i.putExtra("makeBean", bean)
        context.startActivity(i)
    }

    private fun startDoodleActivity(bean: MaskCutBean, context: Context, key: String, specId: String) {
        val i = Intent(context, DoodleActivity::class.java)
        i.putExtra("maskCutBean", bean)
        i.putExtra("specInfo", mSpecInfo)
        i.putExtra("imageKey", key)
        i.putExtra("specId", specId)
        context.startActivity(i)
    }

    private fun getPhotoInfo(emitter: ObservableEmitter<String>) {
        // Stays empty when the cursor is null or has no rows, and that empty path is still
        // emitted.
        var path = ""
        try {
            val projectionPhotos = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DISPLAY_NAME
            )
            val selectionArgsPhoto = arrayOf("image/jpeg", "image/png")
            val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Matches JPEG or PNG rows, and the sort puts the most recently modified image first.
            val selectionPhoto = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
            val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
            // A null application context makes !! throw, which the catch below handles, so nothing
            // is emitted.
            val resolver = IDApplication.appContext.get()!!.contentResolver
            val cursorPhotos = resolver.query(
                    externalContentUri,
                    projectionPhotos,
                    selectionPhoto,
                    selectionArgsPhoto,
                    sortOrder
            )
            if (cursorPhotos != null) {
                // The break means only the first row, the newest image, is read.
                while (cursorPhotos.moveToNext()) {
                    path = cursorPhotos.getString(cursorPhotos.getColumnIndex(MediaStore.Images.Media.DATA))
                    break
                }
                cursorPhotos.close()
            }
            emitter.onNext(path)
        } catch (e: Exception) {
            // Exceptions are only logged; the emitter gets neither a value nor an error, so the
            // stream stays open.
            AppLogger.error("sfy::getPhotoInfo::$e")
        }
    }

    override fun tipText(textView: TextView) {
        // The counter lives in this closure, so each call starts again at the first tip.
        var index = 0
        // The first tick fires immediately, then every 3 seconds; ticks 0 to 4 show tips 0, 1, 2,
        // 3, 0.
        mCompositeDisposable.add(Observable.interval(0, 3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    textView.text = tipList[index % tipList.size]
                    index++
                })
    }

    override fun unSubscribe() {
        // Stops the current work, including the tip timer, while keeping the container open for
        // new subscriptions.
        mCompositeDisposable.clear()
    }

    override fun subscribe() {

    }

    /**
     * 判断本次拍照是否能直接通过
     * @param results 环境分析各项得分
     */
    private fun isQualify(results: IntArray): Boolean {
        // All seven scores must stay under their own limit. For example, [30,20,50,10,60,50,100]
        // passes, while a first score of 45 fails. The array must hold at least seven entries.
        return (results[0] < 45 && results[1] < 40 && results[2] < 100
                && results[3] < 20 && results[4] < 70 && results[5] < 60
                && results[6] < 101)
    }


    override fun detector(bitmap: Bitmap?, strength: Float, context: Context) {
        // hd is 0 until initFaceModule runs, and bitmap may be null if the capture produced none.
        if (hd == 0L || bitmap == null) { //防止异常 返回照相页面等待重试
            AppLogger.showToast("异常错误，请稍后再试")
            mView.resumePreview()
            return
        }
        // With no subscribeOn, the contrast mapping runs on the thread that calls detector; only
        // delivery moves to main.
        val so = io.reactivex.Observable.just(bitmap).map(BitmapEnhanceMapper(bitmap, strength)).observeOn(AndroidSchedulers.mainThread())
        so.subscribe(object : Observer<Bitmap> {
            override fun onSubscribe(d: Disposable) {
                mCompositeDisposable.add(d)
                // The message is shown on subscription, before the enhancement finishes.
                mView.showProgressMessage("正在通过本地环境检测...")
            }

            override fun onNext(enhance: Bitmap) {
                // Saving happens before face detection, so later steps work from this file.
                fileName = BitmapLoader.saveBitmap(enhance)!!
                captureCheck(enhance, context)
            }

            override fun onError(e: Throwable) {
                mView.resumePreview()
                AppLogger.showToast("制作图片失败")
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * 对照片进行人脸识别
     * @param bitmap bitmap
     * @param context context
     */
    private fun captureCheck(bitmap: Bitmap, context: Context) {
        // Detection runs on singleExecutor using the bitmap's RGB bytes and its width and height.
        io.reactivex.Observable.just(bitmap).map { faceModule.LQ_GetFaceNumber(hd, BitmapUtil.instance.toRgbBytes(bitmap), bitmap.width, bitmap.height, hdResult) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(singleExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Number> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onNext(number: Number) {
                        val faceNum: Int = number.toInt()
                        AppLogger.error("sfy::faceNum::$faceNum")
                        // Any negative count stops the shot here; zero or more goes on to
                        // checkEnvironment.
                        if (faceNum < 0) {
                            // The bitmap is recycled on every terminal path: here, in onError, and
                            // in onComplete after a successful onNext.
                            bitmap.recycle()
                            mView.resumePreview()
                            val errorTip: Spanned = Html.fromHtml("<font color='#fd9620'>没有检测到人脸或检测到多张人脸</font>")
                            CustomToast.makeText(context, errorTip, "请重新拍照", Toast.LENGTH_SHORT).show()
                        } else {
                            checkEnvironment(context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        bitmap.recycle()
                        mView.resumePreview()
                        AppLogger.showToast("人脸检测失败")
                    }

                    override fun onComplete() {
                        // Runs after onNext has already started checkEnvironment, which needs only
                        // the native state and the saved file, not this bitmap.
                        bitmap.recycle()
                    }
                })
    }

    override fun initFaceModule(context: Context) {
        faceModule = FaceModule()
        // The pair read here is passed together to every later native call and to LQ_Uninit.
        hd = faceModule.LQ_Init(context)
        hdResult = faceModule.LQ_Result()
        AppLogger.error("sfy::hd:$hd")
        AppLogger.error("sfy::hd:$hdResult")
    }

    override fun disposeComposite() {
        // Unlike unSubscribe, this leaves the container unusable.
        mCompositeDisposable.dispose()
    }

    override fun releaseFaceModule() {
        // Subscriptions are disposed before the native handle is released, so their callbacks are
        // no longer delivered.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        faceModule.LQ_Uninit(hd, hdResult)
    }
}
