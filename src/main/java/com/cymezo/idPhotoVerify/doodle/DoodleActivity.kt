/*
 * Lets the user paint over a cropped ID-photo preview, then renders that painting against every
 * background color of the chosen spec before ordering. initEvent loads the beauty foreground and
 * the mask, crops both to the crop box and puts one editable DoodleView into fl_doodle. Picking a
 * color rebuilds that view and moves the user's strokes onto it. Next runs a chain: first one
 * offscreen view per color for the beauty foreground, one after another through onSaved, then the
 * same for the non-beauty foreground through makePhoto's concat. The collected strings go either
 * to BeautyActivity or, when beauty is off, through upload, smudge order and order confirmation to
 * ExtractPicActivity. The strokes of mDoodleView, the two item stacks and the lists beautySet and
 * unBeautySet carry the state between these steps.
 */
package com.cymezo.idPhotoVerify.doodle

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.k

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterNew
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.ExtractPicActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MaskCutBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SmudgeRequestBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SmudgeResponseBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.model.bean.apiV2.UpOriginalBean
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.HTTP_SUCCESS
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.view.CircleButton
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

import kotlinx.android.synthetic.main.activity_doodle.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class DoodleActivity : BaseActivity(), BackColorAdapterNew.ItemClickListener, IDoodleListener, DoodleView.OnItemAddListener {

    /**
     * Intent extra whose result supplies the crop box, the mask URL and both foreground image
     * URLs.
     */
    private var maskCutBean: MaskCutBean? = null
    private var specInfo: SpecInfo? = null
    /**
     * The only editable view on screen, inside fl_doodle; it is replaced on each color change and
     * is the source of the strokes for every render.
     */
    private var mDoodleView: DoodleView? = null
    /**
     * Offscreen view built for one color during the Next chain; it is never added to the layout.
     */
    private var mDoodleViewSave: DoodleView? = null
    /**
     * Offscreen view for the non-beauty foreground, rebuilt once per color inside
     * makeUnbeautyDoodle.
     */
    private var unBeautyDoodleView: DoodleView? = null
    private var currentSpec: SpecColorBean? = null
    /**
     * Also the index into beautySet for the upload and the back_number of the order, so it relies
     * on beautySet being filled in color order.
     */
    private var currentPosition: Int = 0 // 当前颜色位置
    private var coverBitmap: Bitmap? = null
    /**
     * Uncropped beauty foreground as Glide delivered it.
     */
    private var srcBitmap: Bitmap? = null
    /**
     * Beauty foreground cut to rect; every DoodleView built here gets it as its second bitmap.
     */
    private var mSrcBitmap: Bitmap? = null
    private var noBeauty: Bitmap? = null
    /**
     * Mask cut with the same width, height and rect as mSrcBitmap, so the two line up in the cover
     * blend.
     */
    private var maskBitmap: Bitmap? = null
    private var mSpecId: String? = null // 规格id
    private var mImageKey: String? = null // 上传的照片的 key
    private var crop: MaskCutBean.ResultBean.CropBean? = null  // 裁切信息
    private var unBeautyPosition: Int = 0
    /**
     * Index of the color being rendered in the Next chain; onSaved advances it from 0 up to
     * mSpecColor.size.
     */
    private var beautyPosition: Int = 0 //美颜的时候使用
    /**
     * Swatch of the last picked color; onResume clicks it again.
     */
    private var chosenColorButton: CircleButton? = null
    /**
     * This flag and the next two make each analytics event fire only once per activity.
     */
    private var isSeekBarUsed: Boolean = false// 手动调节大小是否使用
    private var isPaintUsed: Boolean = false// 画笔是否使用
    private var isEraserUsed: Boolean = false// 橡皮是否使用
    private var cropWidth = 0 // 裁切后的宽度
    private var cropHeight = 0 // 裁切后的高度
    private var mSpecColor: MutableList<SpecColorBean> = mutableListOf()//规格背景色
    /**
     * True while the brush is active and false for the eraser; the two tool listeners flip it and
     * onItemAdd reads it.
     */
    private var isPaint = true

    /**
     * Pen size kept outside the view so onReady can give it to a newly built DoodleView; starts at
     * 6 to match the seek bar.
     */
    private var doodleSize = 6f

    /**
     * Strokes copied from mDoodleView when the offscreen views of the Next chain are built.
     */
    private val mItemStack = ArrayList<IDoodleItem>()
    /**
     * Strokes copied from mDoodleView for a color preview; makeUnbeautyDoodle also refills it for
     * each color.
     */
    private val mItemStackSave = ArrayList<IDoodleItem>()

    private var rect = Rect() // 裁切后的位置
    /**
     * Both lists hold string forms of the rendered bitmaps, one per color in mSpecColor order, and
     * resetDoodle empties both before each run.
     */
    private var unBeautySet = ArrayList<String>() // 去美颜的涂抹图
    private var beautySet = ArrayList<String>() // 美颜的涂抹图
    /**
     * Holds the network subscriptions so onDestroy can dispose of them together.
     */
    private var mCompositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int {
        // The screen-open analytics event is logged as a side effect of the layout lookup.
        MobclickAgent.onEvent(this, CountClick.EleDoodle.key)
        return R.layout.activity_doodle
    }

    override fun initUI() {
        val window = window!!
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps list.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )

        // Both casts throw if the serializable extras are missing; the string extras may be null
        // here and are dereferenced later with !!.
        maskCutBean = intent.getSerializableExtra("maskCutBean") as MaskCutBean
        specInfo = intent.getSerializableExtra("specInfo") as SpecInfo
        mImageKey = intent.getStringExtra("imageKey")
        mSpecId = intent.getStringExtra("specId")

        // These colors drive the swatch adapter, the preview colors and the number of renders made
        // on Next.
        mSpecColor = specInfo!!.photo_params!!.background_color as MutableList<SpecColorBean>
        // 大图信息
        crop = maskCutBean!!.result!!.crop

        if (mSpecColor.isNotEmpty()) {
            currentSpec = mSpecColor[0]
        }
        // Crop box of the foreground inside the full images; every bitmap used on this screen is
        // cut to it.
        rect = Rect(crop!!.left, crop!!.top, crop!!.right, crop!!.bottom)

        // Example: left 120 and right 420 give cropWidth 300; the mask, both foregrounds and every
        // background bitmap are made at this size.
        cropWidth = crop!!.right - crop!!.left
        cropHeight = crop!!.bottom - crop!!.top
        toolbar_title.text = specInfo!!.photo_params!!.spec_name
        // 添加底部定制图片布局

        val colorAdapter = BackColorAdapterNew(this, mSpecColor)

        // Horizontal strip of color swatches; clicks come back through onItemClick.
        rv_doodle.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_doodle.adapter = colorAdapter
        colorAdapter.setListener(this)


        // Switches to the brush only when the eraser is active, so repeated taps change nothing;
        // onItemClick also calls it after a color change.
        iv_paint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!isPaint) {
                    isPaint = !isPaint

                    iv_paint.setImageResource(R.mipmap.icon_paint_selected)
                    iv_clear.setImageResource(R.mipmap.icon_clear_unselected)
                    if (mDoodleView != null) {
                        mDoodleView!!.setPen(DoodlePen.BRUSH)
                    }
                }
            }

        })

        // Mirror of the brush listener: switches to the eraser only when the brush is active.
        iv_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isPaint) {
                    isPaint = !isPaint

                    iv_paint.setImageResource(R.mipmap.icon_paint_unselected)
                    iv_clear.setImageResource(R.mipmap.icon_clear_selected)
                    if (mDoodleView != null) {
                        mDoodleView!!.setPen(DoodlePen.ERASER)
                    }
                }
            }

        })

        // Calls d() on the visible view; onItemClear greys the delete icon once the view has no
        // items left.
        iv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                MobclickAgent.onEvent(this@DoodleActivity, CountClick.EleDoodleCancel.key)
                if (mDoodleView != null) {
                    mDoodleView!!.d()
                }
            }

        })
        initSeekBar()
        // Next starts the render chain from color 0 behind a progress dialog.
        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                MobclickAgent.onEvent(this@DoodleActivity, CountClick.EleDoodleNext.key)
                showPreviewProgress("正在生成预览图片...")
                AppLogger.error("sfy:::$currentPosition")
                resetDoodle()
            }
        })
    }

    private fun initSeekBar() {
        // Range 0 to 50; the initial 6 matches doodleSize.
        doodle_seekbar_size.max = 50
        doodle_seekbar_size.progress = 6
        doodle_seekbar_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The size is stored only when a view exists, but the label always follows the
                // bar.
                if (mDoodleView != null) {
                    mDoodleView!!.setSize(progress.toFloat())
                    doodleSize = progress.toFloat()
                }
                paint_size_text.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (!isSeekBarUsed) {
                    isSeekBarUsed = true
                    MobclickAgent.onEvent(this@DoodleActivity, CountClick.EleDoodleSize.key)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    /**
     * Clears the results of any earlier run so both per-color lists refill from index 0. Without a
     * visible view there are no strokes to render, so the screen closes instead.
     */
    private fun resetDoodle() {
        unBeautyPosition = 0
        beautyPosition = 0
        unBeautySet.clear()
        beautySet.clear()
        if (mDoodleView != null) {
            // Renders color 0 first, and onSaved asks for each next color until beautyPosition
            // reaches mSpecColor.size. Index 0 is read directly, so mSpecColor must not be empty.
            makeDoodleForColor(mSpecColor[beautyPosition], DoodleStatus.MAKE_GET_BG)
        } else {
            hideProgressDialog()
            finish()
            AppLogger.showToast("图片预览异常，请重新制作")
        }
    }

    /**
     * Second half of the Next chain, started from onSaved once every beauty render is stored. It
     * waits for the non-beauty foreground, renders it once per color through makeUnbeautyDoodle,
     * and picks the next screen only if one result arrived per color.
     */
    @SuppressLint("CheckResult")
    private fun makePhoto() {

        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            getUnBeauty(emitter)
        }).subscribe(object : Consumer<Bitmap> {
            override fun accept(unBeautyBitmap: Bitmap) {
                try {
                    // One lazy source per color index, each emitting true once its view's bitmap
                    // is stored in unBeautySet.
                    val processObservables = ArrayList<Observable<Boolean>>()
                    val emitRes = ArrayList<Boolean>()
                    // These observables are lazy. concat subscribes to each one only after the
                    // previous one completes, so only one unBeautyDoodleView renders at a time and
                    // unBeautySet stays in color order.
                    for (colorIndex in 0 until mSpecColor.size) {
                        processObservables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                            makeUnbeautyDoodle(unBeautyBitmap, colorIndex, emitter)
                        }))
                    }
                    Observable.concat(processObservables).subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(rendered: Boolean) {
                            emitRes.add(rendered)
                        }

                        override fun onError(e: Throwable) {
                            AppLogger.showToast("出现未知异常，请重试！")
                            finish()
                        }

                        override fun onComplete() {
                            // Example: with three colors, three true values must arrive before
                            // unBeautySet is handed on.
                            if (emitRes.size == mSpecColor.size) {
                                // AppConfig decides whether the user gets the beauty step or goes
                                // straight to ordering with the beauty renders.
                                if (AppConfig.isBeautyEnabled()) {
                                    go2BeautyActivity()
                                } else {
                                    uploadOriginalPic()
                                }
                            } else {
                                AppLogger.showToast("出现未知异常，请重试！")
                                finish()
                            }
                        }
                    })
                } catch (e: Exception) {
                    AppLogger.showToast("出现未知异常，请重试！")
                    finish()
                }

            }
        })
    }

    /**
     * Hands off to BeautyActivity. The non-beauty list travels through ActivityStringHelper rather
     * than the intent, just as onSaved stored the beauty list.
     */
    private fun go2BeautyActivity() {
        // With no color picked yet, remembers swatch 0 so onResume has a button to click on
        // return.
        if (chosenColorButton == null) {
            val viewHolder = rv_doodle.findViewHolderForAdapterPosition(0)
            chosenColorButton = (viewHolder as BackColorAdapterNew.ColorViewHolder).backColorButton
        }
        hideProgressDialog()
        val stringData = Gson().toJson(unBeautySet)
        val save = ActivityStringHelper(this)
        save.saveUnBeautyList(stringData)
        val intent = Intent(this, BeautyActivity::class.java)
        intent.putExtra("specInfo", specInfo)
        intent.putExtra("imageKey", mImageKey)
        intent.putExtra("currentPosition", currentPosition)
        startActivity(intent)
    }

    /**
     * First upload step: gets a key and a signed URL, then uploadPic sends the chosen beauty
     * render there. A non-200 code or an error ends the flow with a toast.
     */
    private fun uploadOriginalPic() {
        showSubmitOrderDialog()
        mCompositeDisposable.add(
                RequestApi.fetchOriginalOssUrl(object : Consumer<UpOriginalBean> {
                    override fun accept(upOriginalBean: UpOriginalBean) {
                        if (200 == upOriginalBean.code) {
                            val uploadImageKey = upOriginalBean.key
                            val uploadImageUrl = upOriginalBean.url
                            uploadPic(uploadImageKey, uploadImageUrl)
                        } else {
                            hideProgressDialog()
                            AppLogger.showToast("上传图片失败！")
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    hideProgressDialog()
                    AppLogger.showToast("上传图片失败！")
                })
        )
    }

    /**
     * Picks the render for currentPosition from beautySet, which is in color order: with colors
     * white, blue and red and red chosen, index 2 is sent. An empty JPEG byte array stops the flow
     * before any request.
     */
    private fun uploadPic(key: String, url: String) {
        // 上传到已经获取到的签名url
        val bitmap = DoodleHelpers.stringToBitmap(beautySet[currentPosition])
        val bitmapBytes = BitmapUtil.toJpegBytes(bitmap)
        if (bitmapBytes.isEmpty()) {
            hideProgressDialog()
            AppLogger.showToast("上传图片失败！")
            return
        }
        // A null media type sends the raw JPEG bytes with no Content-Type header.
        val requestBody = RequestBody.create(null, bitmapBytes)
        mCompositeDisposable.add(RequestApi.uploadFile(url, requestBody, object : Consumer<Response<ResponseBody>> {
            override fun accept(responseBodyResponse: Response<ResponseBody>) {
                // Accepts either the HTTP_SUCCESS code or any 2xx response.
                val isSuccessful = responseBodyResponse.code() == HTTP_SUCCESS || responseBodyResponse.isSuccessful
                if (isSuccessful) {
                    AppLogger.debug("发送成功")
                    // The smudge order refers to the uploaded image by this key.
                    makeSmudgeOrder(key)
                } else {
                    hideProgressDialog()
                    AppLogger.showToast("上传图片失败！")
                }
            }
        }, Consumer<Throwable> { throwable ->
            hideProgressDialog()
            AppLogger.showToast("上传图片失败！")
        }))
    }

    /**
     * Orders the smudge with the uploaded key and the original image key, then confirms the order
     * with the returned serial number and the chosen color index.
     */
    private fun makeSmudgeOrder(key: String) {
        // 下单抠抹图

        val smudgeRequestBean = SmudgeRequestBean()
        // mSpecId must hold a decimal integer; parseInt throws NumberFormatException otherwise.
        smudgeRequestBean.spec_id = Integer.parseInt(mSpecId!!)
        smudgeRequestBean.ele_key = key
        smudgeRequestBean.original_key = mImageKey!!
        smudgeRequestBean.is_fair = true

        val json = Gson().toJson(smudgeRequestBean)

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        mCompositeDisposable.add(RequestApi.smudgeImage(body,
                object : Consumer<SmudgeResponseBean> {
                    override fun accept(smudgeResponseBean: SmudgeResponseBean) {
                        if (200 == smudgeResponseBean.code) {
                            val result = smudgeResponseBean.result
                            val orderJson = JSONObject()
                            orderJson.put("serial_number", result!!.serial_number)
                            orderJson.put("is_fair", true)
                            // The same index chose the uploaded render, so back_number names the
                            // color whose picture was sent.
                            orderJson.put("back_number", currentPosition)
                            val body = RequestBody.create(
                                    MediaType.parse("application/json; charset=utf-8"),
                                    orderJson.toString()
                            )
                            mCompositeDisposable.add(
                                    RequestApi.confirmEleOrder(body,
                                            object : Consumer<ConfirmElectronicOrderBean> {
                                                override fun accept(confirmElectronicOrderBean: ConfirmElectronicOrderBean) {
                                                    // Only the failure branch hides the progress dialog
                                                    // here.
                                                    if (confirmElectronicOrderBean.code == 200) {
                                                        //将下单信息传递给照片提取页面
                                                        val intent = Intent(
                                                                this@DoodleActivity,
                                                                ExtractPicActivity::class.java
                                                        )
                                                        intent.putExtra("order_id", confirmElectronicOrderBean.order_id)
                                                        intent.putExtra("spec_id", mSpecId!!.toInt())
                                                        intent.putExtra("page", "Payment")
                                                        startActivity(intent)
                                                    } else {
                                                        hideProgressDialog()
                                                        AppLogger.showToast(
                                                                confirmElectronicOrderBean.error.toString()
                                                        )
                                                    }
                                                }
                                            },
                                            ConfirmOrderErrorHandler
                                    )
                            )
                        } else {
                            hideProgressDialog()
                            AppLogger.showToast(smudgeResponseBean.error.toString())
                        }
                    }
                },
                UploadErrorHandler
        ))
    }

    private fun showPreviewProgress(title: String) {
        showProgressDialog(title)
    }

    /**
     * Called when a stroke is added: fires the brush or the eraser analytics event once each,
     * chosen by isPaint, and lights up the delete icon.
     */
    override fun onItemAdd() {
        if (!isPaintUsed && isPaint) {
            isPaintUsed = true
            MobclickAgent.onEvent(this, CountClick.EleDoodlePaint.key)
        }

        if (!isEraserUsed && !isPaint) {
            isEraserUsed = true
            MobclickAgent.onEvent(this, CountClick.EleDoodleErase.key)
        }
        iv_delete.setImageResource(R.mipmap.icon_delete_selected)
    }

    // 用于撤销处理
    override fun onItemClear() {
        // Greys the delete icon once the visible view holds no items.
        if (mDoodleView!!.allItem.isEmpty()) {
            iv_delete.setImageResource(R.mipmap.icon_delete_unselected)
        }
    }

    /**
     * Builds the first visible view once the mask loads: crops mask and foreground to rect, blends
     * them over the color at position and adds the view to fl_doodle. The try covers starting the
     * load, not the later callback.
     */
    private fun getMask(src: Bitmap, position: Int) {
        // 加载蒙版并生成涂抹视图
        try {
            val futureTarget = Glide.with(this).asBitmap().load(maskCutBean!!.result!!.mask)
            futureTarget.into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    maskBitmap = DoodleHelpers.cropBitmap(resource, cropWidth, cropHeight, rect)
                    mSrcBitmap = DoodleHelpers.cropBitmap(src, cropWidth, cropHeight, rect)
                    coverBitmap = DoodleHelpers.makeCoverBitmap(
                            mSrcBitmap!!, maskBitmap!!,
                            specInfo!!.photo_params!!.background_color!![position]
                    )
                    val drawable = DoodleHelpers.makeBackgroundDrawable(
                            specInfo!!.photo_params!!.background_color!![position]
                    )
                    val bitmapBg = DoodleHelpers.drawableToBitmap(cropWidth, cropHeight, drawable)
                    // This activity is passed as the listener and as the item-add listener, so its
                    // onReady and onItemAdd serve this view.
                    mDoodleView = DoodleView(this@DoodleActivity, coverBitmap, mSrcBitmap, this@DoodleActivity)
                    mDoodleView!!.setOnItemAddListener(this@DoodleActivity)
                    mDoodleView!!.setBackBitmap(bitmapBg)
                    fl_doodle.addView(mDoodleView)
                }
            })
        } catch (e: Exception) {
            finish()
            AppLogger.showToast("图片预览异常，请重新制作")
        }
    }

    @SuppressLint("CheckResult")
    override fun initEvent() {
        // Loads the beauty foreground, then builds the first view for beautyPosition, which is
        // still 0 at this point.
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            getSrc(emitter)

        }).subscribe { src ->
            getMask(src, beautyPosition)
        }

    }

    /**
     * Moves the current strokes onto a freshly built view for colorBean. MAKE_PREVIEW swaps the
     * on-screen view; MAKE_GET_BG builds the offscreen mDoodleViewSave and calls b() on it, and
     * onSaved carries the chain on to the next color.
     */
    private fun makeDoodleForColor(colorBean: SpecColorBean, status: Int) { // 切换底色预览: 0， 下一步生成: 1

        val itemSnapshot =
                if (status == DoodleStatus.MAKE_PREVIEW) mItemStackSave else mItemStack
        // The snapshot is taken before makeDoodleViews replaces mDoodleView, because the items are
        // read from the old view.
        itemSnapshot.clear()
        for (item in mDoodleView!!.allItem) {
            itemSnapshot.add(item)
        }
        if (status == DoodleStatus.MAKE_PREVIEW) {
            // Only the preview path removes the old view; the offscreen path leaves the user's
            // view on screen.
            fl_doodle.removeView(mDoodleView)
        }
        makeDoodleViews(mSrcBitmap!!, maskBitmap!!, colorBean, status)
        // Each stroke is attached to the new view and recolored to the color's start_color, so
        // painted areas take the background color.
        for (item in itemSnapshot) {
            if (status == DoodleStatus.MAKE_PREVIEW) {

                item.a(mDoodleView)
                item.setColor(DoodleColor(DoodleHelpers.convertColor(colorBean.start_color!!)))
                mDoodleView!!.d(item)
            } else {
                item.a(mDoodleViewSave)
                item.setColor(DoodleColor(DoodleHelpers.convertColor(colorBean.start_color!!)))
                mDoodleViewSave!!.d(item)
            }
        }
        if (status == DoodleStatus.MAKE_GET_BG) {
            mDoodleViewSave!!.b()
        }
    }

    /**
     * Builds a view for one color from the cropped foreground and mask; status decides whether it
     * becomes the visible mDoodleView or the offscreen mDoodleViewSave.
     */
    private fun makeDoodleViews(
            fore: Bitmap,
            mask: Bitmap,
            colorBean: SpecColorBean,
            status: Int
    ) {
        coverBitmap = DoodleHelpers.makeCoverBitmap(fore, mask, colorBean)
        val backgroundDrawable = DoodleHelpers.makeBackgroundDrawable(colorBean)
        val bitmapBg = DoodleHelpers.drawableToBitmap(cropWidth, cropHeight, backgroundDrawable)
        if (status == DoodleStatus.MAKE_PREVIEW) {
            // The new visible view goes into fl_doodle; the caller has already removed the old
            // one.
            mDoodleView = DoodleView(this, coverBitmap, mSrcBitmap, this)
            mDoodleView!!.setBackBitmap(bitmapBg)
            mDoodleView!!.setOnItemAddListener(this)
            fl_doodle.addView(mDoodleView)
        } else {
            mDoodleViewSave = DoodleView(this, coverBitmap, mSrcBitmap, this)
            mDoodleViewSave!!.setBackBitmap(bitmapBg)
            mDoodleViewSave!!.setOnItemAddListener(this)
        }
    }


    /**
     * Callback for views built with this activity as listener. Converts the bitmap off the main
     * thread, stores it in beautySet, then asks for the next color or, after the last, saves the
     * list and starts makePhoto. Example: with 3 colors beautyPosition goes 1, 2, 3, and the third
     * result triggers makePhoto.
     */
    @SuppressLint("CheckResult")
    override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
        Observable.create(BitmapStringEmitter(doodleBitmap)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : Consumer<String> {
                            override fun accept(string: String) {
                                beautySet.add(string)
                                beautyPosition += 1
                                if (beautyPosition >= mSpecColor.size) {
                                    val stringData = Gson().toJson(beautySet)
                                    val save = ActivityStringHelper(this@DoodleActivity)
                                    save.saveBeautyList(stringData)
                                    makePhoto()
                                } else {
                                    makeDoodleForColor(mSpecColor[beautyPosition], DoodleStatus.MAKE_GET_BG)
                                }
                            }
                        }
                )
    }

    /**
     * Renders one color for the non-beauty foreground: copies the visible view's strokes onto a
     * new offscreen view, whose own listener stores the result in unBeautySet and completes the
     * emitter so concat can start the next color.
     */
    private fun makeUnbeautyDoodle(unBeautyFore: Bitmap, position: Int, emitter: ObservableEmitter<Boolean>) {

        // Refilled from mDoodleView for each color, so it does not depend on what a preview left
        // in it.
        mItemStackSave.clear()
        mItemStackSave.addAll(mDoodleView!!.allItem)
        // Cut to the same rect as the mask so the cover blend lines up.
        val croppedFore = DoodleHelpers.cropBitmap(
                unBeautyFore, cropWidth,
                cropHeight, rect
        )
        val coverBitmap = DoodleHelpers.makeCoverBitmap(croppedFore, maskBitmap!!, mSpecColor[position])
        val unBeautyBg = DoodleHelpers.drawableToBitmap(
                cropWidth, cropHeight,
                DoodleHelpers.makeBackgroundDrawable(mSpecColor[position])
        )

        // mSrcBitmap is still the beauty foreground; only the cover uses the non-beauty crop.
        unBeautyDoodleView = DoodleView(
                this, coverBitmap, mSrcBitmap, object : IDoodleListener {
            @SuppressLint("CheckResult")
            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
                Observable.create(BitmapStringEmitter(doodleBitmap)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                object : Consumer<String> {
                                    override fun accept(string: String) {
                                        unBeautySet.add(string)
                                        // One true per color; onNext followed by onComplete lets
                                        // concat subscribe to the next color's source.
                                        emitter.onNext(true)
                                        emitter.onComplete()
                                    }
                                }
                        )
            }

            override fun onReady(doodle: IDoodle?) {

            }
        }
        )
        unBeautyDoodleView!!.setBackBitmap(unBeautyBg)
        var item: IDoodleItem

        // Same recoloring as makeDoodleForColor: every stroke takes this color's start_color.
        for (i in mItemStackSave.indices) {
            item = mItemStackSave[i]
            item.a(unBeautyDoodleView)
            item.setColor(
                    DoodleColor(
                            DoodleHelpers.convertColor(
                                    mSpecColor[position].start_color!!
                            )
                    )
            )
            unBeautyDoodleView!!.d(item)
        }
        unBeautyDoodleView!!.b()
    }

    /**
     * Sets up the visible view: a touch detector built around DoodleTouchListener, the pen size
     * from doodleSize, the brush pen, freehand shape and a zoomer scale of 4.
     */
    override fun onReady(doodle: IDoodle?) {
        val gestureListener = cn.hzw.doodle.e_2(mDoodleView, DoodleTouchListener)
        val doodleParams = k(applicationContext, gestureListener)
        mDoodleView!!.setDefaultTouchDetector(doodleParams)
        mDoodleView!!.setSize(doodleSize)
        mDoodleView!!.setPen(DoodlePen.BRUSH)
        mDoodleView!!.setShape(DoodleShape.HAND_WRITE)
        mDoodleView!!.b(true)
        mDoodleView!!.setZoomerScale(4f)
        mDoodleView!!.a(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops pending network callbacks, so they cannot start activities or show
        // toasts after destroy.
        mCompositeDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Re-clicks the remembered swatch on return; nothing happens before any swatch has been
        // stored.
        if (chosenColorButton != null) {
            chosenColorButton!!.callOnClick()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        // Finishes only when toolbar() returns a toolbar; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            toolbar()?.let {
                MobclickAgent.onEvent(this, CountClick.EleDoodleBack.key)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun hideProgressDialog() {
        dismissProgressDialog()
    }

    /**
     * Stores the chosen index, rebuilds the visible view in that color and switches the tool back
     * to the brush. Before the first view exists, only the index and swatch are stored.
     */
    override fun onItemClick(position: Int, circleButton: CircleButton) {
        AppLogger.error("sfy::click::$position")
        currentPosition = position
        chosenColorButton = circleButton

        currentSpec = mSpecColor[position]
        if (mDoodleView != null) {
            MobclickAgent.onEvent(this, CountClick.EleDoodleBackground.key)
            makeDoodleForColor(currentSpec!!, DoodleStatus.MAKE_PREVIEW)
            iv_paint.callOnClick()
        }
    }

    /**
     * Loads the non-beauty foreground for makePhoto; a failure to start the load is only logged
     * and nothing is emitted.
     */
    private fun getUnBeauty(emitter: ObservableEmitter<Bitmap>) {
        try { // 加载去美颜的图片
            var futureTarget = Glide.with(this).asBitmap()
                    .load(maskCutBean!!.result!!.not_beauty_forepic)
            futureTarget.into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                    noBeauty = bitmap
                    emitter.onNext(noBeauty!!)
                }
            })
        } catch (e: Exception) {
            AppLogger.error(e.toString())
        }

    }

    /**
     * Loads the beauty foreground for initEvent and keeps the uncropped copy in srcBitmap; a
     * failure to start the load closes the screen.
     */
    private fun getSrc(emitter: ObservableEmitter<Bitmap>) {
        try {
            var futureTarget = Glide.with(this).asBitmap().load(maskCutBean!!.result!!.beauty_forepic)
            futureTarget.into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                    srcBitmap = bitmap
                    emitter.onNext(bitmap)
                }
            })
        } catch (e: Exception) {

            finish()
            AppLogger.showToast("图片预览异常，请重新制作")
        }
    }


    // 根据状态位 判断保存图片位置
    object DoodleStatus {
        /**
         * Values of the status argument to makeDoodleForColor and makeDoodleViews: 0 rebuilds the
         * visible view, 1 builds the offscreen one.
         */
        val MAKE_PREVIEW = 0
        val MAKE_GET_BG = 1
    }
}
