/*
 * Shows the generated previews for a photo spec, one per background colour, and turns the user's
 * choice into a payment, print or composing screen. Startup runs loadPrices, then initAll reads
 * the spec and fills mBeautyBeanList and mSpecColor, and only after that do initViewEvent and
 * initRv build views over those two lists. The lists come either from two JSON string lists loaded
 * through BitmapLoader (autoSave) or from the MakeBean URLs. The two lists stay index-aligned,
 * colour i with preview i, and are rotated together so the chosen colour sits at index 0. In the
 * autoSave path a click uploads bitmaps, requests a smudge with the returned key, then opens
 * payment or print; otherwise it goes straight to payment or composing with the MakeBean serial
 * number.
 */
package com.cymezo.idPhotoVerify.doodle

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterNew
import com.cymezo.idPhotoVerify.adapter.BeautyPreviewAdapter
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.HTTP_SUCCESS
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.ComposingActivity
import com.cymezo.idPhotoVerify.main.ComposingWebPageActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.BeautyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MuktiUpOriginalBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SmudgeRequestBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.ImageUtil
import com.cymezo.idPhotoVerify.util.PrintPicMaker
import com.cymezo.idPhotoVerify.util.TransitionHelper
import com.cymezo.idPhotoVerify.view.CircleButton
import com.cymezo.idPhotoVerify.view.recyclerview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.Locale

import kotlinx.android.synthetic.main.activity_beauty.*

import okhttp3.MediaType
import okhttp3.RequestBody

class BeautyActivity : BaseActivity() {

    /**
     * Progress dialog created in initUI. Upload, smudge and print requests share it: startDialog
     * shows it and every outcome ends in dismissDialog.
     */
    private var dialog: ProgressDialog? = null

    /**
     * Bitmap chosen for the upload in progress. It is overwritten each time an upload observable
     * is subscribed.
     */
    private var upBitmap: Bitmap? = null

    private var mSpecId: String? = null

    private var mImageKey: String? = null

    private var mIsPrint = false

    private var mSpecName: String? = null

    private var specInfo: SpecInfo? = null

    /**
     * Index of the preview centred by the scroll listener. It is taken modulo the list size, and 0
     * means the front item is already centred.
     */
    private var currentSelectPosition = 0

    /**
     * originalSubscript of the bean now at index 0, recorded after each colour rotation. goPay
     * sends it as backNumber for a single purchase, and it stays 0 until a colour is picked.
     */
    private var originalSubscriptPosition = 0

    private var beautyPreviewAdapter: BeautyPreviewAdapter? = null

    private var upImgs = 0//本次需要上传的数量

    private var upImgsSuccess = 0//本次上传成功的数量

    /**
     * True while the preview list is moving. Colour clicks are ignored meanwhile, so the lists are
     * not rotated during a scroll.
     */
    private var isScrolling = false//滑动状态

    /**
     * Index, in the spec's colour order, of the colour the autoSave data should show first.
     * initSmudgeData uses it to rotate or to pick the single colour.
     */
    private var doodlePosition = 0// 当前颜色涂鸦的下标

    private var makeBean: MakeBean? = null

    /**
     * Holds every request and upload subscription. The dialog's back key clears it, and onDestroy
     * disposes it for good.
     */
    private var mCompositeDisposable = CompositeDisposable()

    /**
     * Preview data, one bean per colour. It must stay the same length and order as mSpecColor
     * because both adapters and the rotation code index them together.
     */
    private var mBeautyBeanList = mutableListOf<BeautyBean>()

    /**
     * Background colours of the spec, aligned with mBeautyBeanList. initAll replaces it with the
     * list held in specInfo, so rotating it also reorders that object.
     */
    private var mSpecColor = mutableListOf<SpecColorBean>()

    /**
     * Previous scroll state. It starts as dragging so the first idle state after a scroll can
     * trigger a selection, and an idle following an idle is ignored.
     */
    private var lastState = RecyclerView.SCROLL_STATE_DRAGGING

    /**
     * Logs the preview analytics event each time the layout id is requested, then returns the
     * layout.
     */
    override fun getLayoutId(): Int {
        MobclickAgent.onEvent(this, CountClick.ElePreview.key)
        return R.layout.activity_beauty
    }

    override fun initUI() {
        initDialog()
    }

    override fun initEvent() {
        loadPrices()
    }

    /**
     * Gate before building the screen: initAll runs only once prices are known, either cached in
     * AppConfig or freshly fetched.
     */
    private fun loadPrices() {
        if (AppConfig.pricesLoaded) {
            initAll()
        } else {
            // Prices are fetched only while pricesLoaded is false. A 200 response stores them and
            // sets pricesLoaded to true, so later openings call initAll directly. A non-200 code
            // or a network error leaves it false and closes the screen, so the fetch runs again
            // next time. print_price, and the home/print messages when their pop flags are set,
            // are force-unwrapped and throw if absent.
            mCompositeDisposable.add(RequestApi.instance.fetchAppSwitch(Consumer {
                if (200 == it.code) {
                    AppLogger.debug("缓存服务器价格正常!! 使用服务器价格")
                    with(AppConfig) {
                        // Server prices go into AppConfig fields under these names. Later code
                        // reads photoWidth as the single price and minImageSize and photoHeight as
                        // the multi-colour sale and old prices, all as integer hundredths.
                        photoWidth = it.ele_price
                        thumbWidth  = it.cut_pirce
                        thumbHeight = it.change_background_price
                        previewWidth = it.change_bg_and_cut_price
                        maxUploadSize = it.print_price!!.normal
                        maxImageSize = it.print_price!!.urgent
                        minImageSize = it.multiple_background_price
                        photoHeight = it.multi_background_origina_price
                        if(it.home_pop) {
                            showHomePopup = it.home_pop
                            homePopupTitle = it.home_message!!.title!!
                            homePopupMessage = it.home_message!!.message!!
                        }
                        if (it.print_pop) {
                            showPrintPopup = it.print_pop
                            printPopupTitle = it.print_message!!.title!!
                            printPopupMessage = it.print_message!!.message!!
                        }
                        printPlatformId = it.print_platform_id
                        pricesLoaded = true
                        notificationsEnabled = it.have_pay
                    }
                    initAll()
                } else {
                    AppLogger.debug("缓存服务器价格出错!! 使用默认的本地价格")
                    AppConfig.pricesLoaded = false
                    AppLogger.showToast("价格获取出错！")
                    finish()
                }
            }, Consumer {
                AppLogger.debug("缓存服务器价格出错!! 使用默认的本地价格")
                AppConfig.pricesLoaded = false
                AppLogger.showToast("网络出错，请确认后重试")
                finish()
            }))
        }
    }

    /**
     * Leaves only the single-purchase option: it hides the multi-colour panel and the spacer view
     * and gives the single panel the long background.
     */
    private fun displaySingle() {
        v_null.visibility = View.GONE
        rl_multiple.visibility = View.GONE
        rl_single.background = resources.getDrawable(R.drawable.beauty_single_long_bg, null)
    }

    /**
     * Runs after prices are ready. It reads the spec from the intent, loads preview data for the
     * current mode, then wires the views. The data must be loaded before initViewEvent because
     * initRv hands the filled lists to the adapters.
     */
    private fun initAll() {
        //禁止截图,录屏等功能
        this.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        // The specInfo extra is required; a missing extra or a null photo_params throws here.
        specInfo = intent.getSerializableExtra("specInfo") as SpecInfo
        mSpecId = specInfo!!.photo_params!!.spec_id.toString()
        mIsPrint = specInfo!!.photo_params!!.is_print
        mSpecName = specInfo!!.photo_params!!.spec_name
        // The cast keeps the same list object, so later removals and the clear in initSmudgeData
        // also change specInfo's background_color.
        mSpecColor = specInfo!!.photo_params!!.background_color as MutableList<SpecColorBean>
        AppLogger.debug("mSpecColor:${mSpecColor.size}")

        toolbar_title.text = mSpecName

        // autoSave picks the upload flow, with the image key and start colour taken from the
        // intent and bitmaps loaded locally. Otherwise the server-made MakeBean from the intent
        // supplies URLs and the serial number.
        if (AppConfig.autoSave) {
            mImageKey = intent.getStringExtra("imageKey")
            doodlePosition = intent.getIntExtra("currentPosition", 0)
            initSmudgeData()
        } else {
            makeBean = intent.getSerializableExtra("makeBean") as MakeBean
            initUnSmudgeData()
        }

        // With ads off, only the single-purchase option is shown.
        if (!AppConfig.showAd && !AppConfig.showAd) {
            displaySingle()
        }

        initViewEvent()
    }

    private fun initDialog() {
        dialog = ProgressDialog(this)
        dialog!!.setTitle(getString(R.string.dialog_title_local))
        dialog!!.setMessage("正在生成订单，请稍后...")
        dialog!!.setCancelable(false)
        // Back dismisses the dialog and cancels the running requests. clear() keeps the composite
        // usable, so requests started afterwards still run. Returning false lets the dialog still
        // handle the key.
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dialog!!.dismiss()
                    mCompositeDisposable.clear()
                }
            }
            false
        }
    }

    /**
     * Builds two lists: a horizontal strip of colour buttons and a zooming preview carousel, both
     * backed by the aligned lists. Selection runs through the colour buttons: a swipe or a preview
     * tap clicks the matching button, and that button's listener rotates both lists.
     */
    private fun initRv() {
        val backColorAdapter = BackColorAdapterNew(this, mSpecColor)
        rv_color.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_color.adapter = backColorAdapter
        rv_color.itemAnimator = DoodleItemAnimator()

        // dip2px(0f) gives no gap between preview items.
        val spacing = DensityTool(this).dip2px(0f)
        val zoomLayoutManager = ScrollZoomLayoutManager(this, spacing, true, 1.0f)
        rv_beauty_preview.layoutManager = zoomLayoutManager
        beautyPreviewAdapter = BeautyPreviewAdapter(this, mBeautyBeanList, specInfo!!, rv_beauty_preview)
        rv_beauty_preview.adapter = beautyPreviewAdapter
        rv_beauty_preview.addOnScrollListener(
                object : CenterScrollListener(object :
                        CenterScrollListener.ScrollStateListener {
                    override fun scrollStateListener(recyclerView: View, newState: Int) {
                        beautyPreviewAdapter!!.notifyDataSetChanged()
                        // The position is reduced modulo the list size. For example, a manager
                        // position of 5 with 3 previews selects index 2.
                        currentSelectPosition = zoomLayoutManager.currentPosition % mBeautyBeanList.size
                    }
                }) {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            isScrolling = false

                            // Index 0 is already the selected colour, and a second idle state in a
                            // row means no new swipe happened, so neither case selects anything.
                            if (currentSelectPosition == 0 || lastState == RecyclerView.SCROLL_STATE_IDLE) {
                                return
                            }
                            lastState = RecyclerView.SCROLL_STATE_IDLE
                            // Clicking the colour button at the centred index reuses the click
                            // path, which rotates both lists. If the button is scrolled out of
                            // view it has no holder and nothing happens.
                            val colorViewHolder = rv_color.findViewHolderForAdapterPosition(currentSelectPosition)
                            if (colorViewHolder != null) {
                                MobclickAgent.onEvent(this@BeautyActivity, CountClick.ElePreviewSlide.key)
                                (colorViewHolder as BackColorAdapterNew.ColorViewHolder).backColorButton!!.callOnClick()
                            }
                        } else {
                            isScrolling = true
                            lastState = newState
                        }
                    }
                })

        rv_beauty_preview.itemAnimator = DoodleItemAnimator()
        beautyPreviewAdapter!!.setOnClickImage(object : BeautyPreviewAdapter.OnClickImage {
            override fun onImageClick(position: Int) {
                // A colour button scrolled out of view has no holder, as in the scroll listener.
                val viewHolder = rv_color.findViewHolderForAdapterPosition(position)
                (viewHolder as BackColorAdapterNew.ColorViewHolder?)?.backColorButton?.callOnClick()
            }
        })
        // Rotates both lists left by the clicked position so the clicked colour becomes index 0.
        // Index 0 and clicks during a scroll are ignored.
        backColorAdapter.setListener(object : BackColorAdapterNew.ItemClickListener {
            override fun onItemClick(position: Int, circleButton: CircleButton) {
                if (position == 0 || isScrolling) {
                    return
                }

                // Each pass moves the head of both lists to the tail and notifies both adapters.
                // For example, [A,B,C] clicked at 2 becomes [B,C,A] and then [C,A,B].
                for (i in 0 until position) {
                    val colorBean = mSpecColor[0]
                    val beautyBean = mBeautyBeanList[0]

                    mSpecColor.removeAt(0)
                    mBeautyBeanList.removeAt(0)

                    backColorAdapter.notifyItemRemoved(0)
                    beautyPreviewAdapter!!.notifyItemRemoved(0)

                    mSpecColor.add(colorBean)
                    mBeautyBeanList.add(beautyBean)
                    backColorAdapter.notifyItemInserted(mSpecColor.size - 1)
                    beautyPreviewAdapter!!.notifyItemInserted(mBeautyBeanList.size - 1)

                    backColorAdapter.notifyItemRangeChanged(0, mSpecColor.size)
                    // The range uses mSpecColor.size for the preview adapter too, which relies on
                    // the two lists having equal length.
                    beautyPreviewAdapter!!.notifyItemRangeChanged(0, mSpecColor.size)
                }
                // After the rotation the selected preview is at 0, so the carousel jumps there.
                // Its originalSubscript is kept for goPay.
                rv_beauty_preview.scrollToPosition(0)
                originalSubscriptPosition = mBeautyBeanList[0].originalSubscript
                AppLogger.debug("mBeautyBeanList[0]::${mBeautyBeanList[0].originalSubscript}")
            }
        })
    }

    /**
     * autoSave data: two JSON string lists, one entry per colour, are turned into bitmaps. Any
     * count mismatch with the spec colours closes the screen, because the lists are indexed by
     * colour.
     */
    private fun initSmudgeData() {
        val beautyListJson = ActivityStringHelper(this).beautyListJson()
        val unBeautyListJson = ActivityStringHelper(this).unbeautyListJson()

        val gson = Gson()
        val unBeautyList = gson.fromJson<List<String>>(unBeautyListJson, object : TypeToken<List<String>>() {}.type)
        val beautyList = gson.fromJson<List<String>>(beautyListJson, object : TypeToken<List<String>>() {}.type)
        AppLogger.debug("beautyList:${beautyList.size}")

        if (unBeautyList.size != mSpecColor.size || beautyList.size != mSpecColor.size) {
            AppLogger.showToast("出现未知异常，请重试！")
            finish()
            return
        }
        // When photoWidth is above 300, only the doodlePosition colour is loaded and the colour
        // list is cut to that one entry. Both lists then hold one item, and initViewEvent switches
        // to the single layout.
        if (AppConfig.photoWidth > 300) {
            reLoadBean(beautyList, doodlePosition, unBeautyList)
            val specColor = mSpecColor[doodlePosition]
            mSpecColor.clear()
            mSpecColor.add(specColor)
        } else {
            for (i in mSpecColor.indices) {
                reLoadBean(beautyList, i, unBeautyList)
            }
            // Rotates left doodlePosition times so the current colour comes first. For example,
            // [A,B,C] with doodlePosition 1 becomes [B,C,A].
            for (i in 0 until doodlePosition) {
                //调整顺序,将当前使用的放在最前面
                val beautyBean = mBeautyBeanList[0]
                mBeautyBeanList.removeAt(0)
                mBeautyBeanList.add(beautyBean)

                val specColorBean = mSpecColor[0]
                mSpecColor.removeAt(0)
                mSpecColor.add(specColorBean)
            }
        }
    }

    /**
     * Non-autoSave data: one bean per entry in url. The url_nofair and url_print lists are read at
     * the same index, so they must be at least as long when they are not null.
     */
    private fun initUnSmudgeData() {
        for (i in 0 until makeBean!!.result!!.url!!.size) {
            val beautyBean = BeautyBean()
            beautyBean.unBeautyUrl = makeBean!!.result!!.url_nofair?.get(i)
            beautyBean.beautyUrl = makeBean!!.result!!.url?.get(i)
            beautyBean.printUrl = makeBean!!.result!!.url_print?.get(i)
            AppLogger.debug("index:$i")
            AppLogger.debug(" beautyBean.printUrl::${beautyBean.printUrl}")
            // originalSubscript keeps the bean's index before any rotation, so the server-side
            // position can be sent as backNumber later.
            beautyBean.originalSubscript = i
            mBeautyBeanList.add(beautyBean)
        }
    }

    /**
     * Builds the bean for one colour index from both string lists and appends it. Callers must
     * call it in colour order so list positions match mSpecColor.
     */
    private fun reLoadBean(beautyList: List<String>, index: Int, unbeautyList: List<String>) {
        val bean = BeautyBean()

        bean.beautyPic = BitmapLoader.load(beautyList[index])
        bean.unBeautyPic = BitmapLoader.load(unbeautyList[index])
        // Only colours whose start_color equals 16777215 get a 3px light-grey border. The others
        // reuse the unbordered bitmaps.
        if (mSpecColor[index].start_color == null || mSpecColor[index].start_color != 16777215) {
            bean.beautyPicBorder = bean.beautyPic
            bean.unBeautyPicBorder = bean.unBeautyPic
        } else {
            //画边框
            bean.beautyPicBorder = BitmapUtil.instance.drawBorder(bean.beautyPic!!, Color.LTGRAY, 3f)
            bean.unBeautyPicBorder = BitmapUtil.instance.drawBorder(bean.unBeautyPic!!, Color.LTGRAY, 3f)
        }

        // Print specs also get a print sheet made from the retouched bitmap.
        if (specInfo!!.photo_params!!.is_print) {
            bean.printPic = PrintPicMaker.makePrintPic(bean.beautyPic!!, specInfo!!)
        }
        mBeautyBeanList.add(bean)
    }

    /**
     * Wires the retake, retouch switch, print and purchase controls, fills the price labels, then
     * builds the lists. initAll calls it after the data is loaded.
     */
    @SuppressLint("SetTextI18n")
    private fun initViewEvent() {

        tv_replay.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.ElePreviewRetake.key)
            TransitionHelper.goBack()
        }

        // The two literals differ, so the switch always starts on.
        sw_beauty.isOn = "graph" != "pro"
        // The switch selects retouched or plain bitmaps in the adapter. The same state later picks
        // the uploaded bitmap and the is_fair flag.
        sw_beauty.setOnToggledListener { _, isOn ->
            MobclickAgent.onEvent(this, CountClick.ElePreviewSwitch.key)
            beautyPreviewAdapter!!.isBeauty = isOn
            beautyPreviewAdapter!!.notifyDataSetChanged()
        }

        // Print needs a printable spec. autoSave uploads only the front image (size 1) and then
        // opens the print page; otherwise composing uses the MakeBean print URLs.
        bt_print.setOnClickListener {
            if (mIsPrint) {
                if (AppConfig.autoSave) {
                    getUploadAddress(true, 1)
                } else {
                    goComposing()
                }
            } else {
                AppLogger.showToast("此规格暂不支持冲印！")
            }
        }

        // Prices are in hundredths. For example, 1990 shows as "19" + ".90", and 5 shows as
        // "0.05".
        tv_single.text = "${AppConfig.photoWidth / 100}" + ".%02d".format(Locale.CHINA, (AppConfig.photoWidth % 100))
        tv_sale.text = "${AppConfig.minImageSize / 100}" + ".%02d".format(Locale.CHINA, (AppConfig.minImageSize % 100))
        tv_sale_old.text = "${AppConfig.photoHeight / 100}" + ".%02d".format(Locale.CHINA, (AppConfig.photoHeight % 100))
        val mAddText = tv_sale_old.paint //设置画笔
        mAddText.flags = Paint.STRIKE_THRU_TEXT_FLAG //设置中划线


        // With one colour there is nothing to sell as a set, so the multi-colour option is hidden.
        if (mSpecColor.size == 1) {
            displaySingle()
        }

        // Multi-colour purchase: autoSave uploads every colour in current list order, and
        // otherwise it pays using the MakeBean serial number.
        rl_multiple.setOnClickListener {
            if (AppConfig.autoSave) {
                getUploadAddress(false, mSpecColor.size)
            } else {
                goPay(false)
            }
        }

        // Single purchase: autoSave uploads only index 0, which is the selected colour after
        // rotation.
        rl_single.setOnClickListener {
            if (AppConfig.autoSave) {
                getUploadAddress(false, 1)
            } else {
                goPay(true)
            }
        }

        initRv()
    }

    /**
     * Shows the dialog only if it is not already showing. It is a no-op before initUI creates it.
     */
    private fun startDialog() {
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
        }
    }

    /**
     * Opens composing with the MakeBean serial number and print URLs, the retouch state and
     * backNumber 0. url_print must be non-null and an ArrayList, or the cast throws.
     */
    private fun goComposing() {
        val intent = Intent(this, ComposingActivity::class.java)
        intent.putExtra("specName", mSpecName)
        intent.putExtra("serialNumber", makeBean!!.result!!.serial_number)
        intent.putExtra("composingUrls", makeBean!!.result!!.url_print!! as ArrayList<String>)
        intent.putExtra("isOn", sw_beauty.isOn)
        intent.putExtra("backNumber", 0)
        startActivity(intent)
    }

    /**
     * Asks the server for print data for the serial number, passing 1 when retouching is on and 0
     * otherwise. On a 200 response it opens the print web page with spec name, sheet count, token
     * and image URL as query parameters; any other outcome dismisses the dialog and shows a toast.
     */
    private fun goPrint(serialNumber: String) {
        mCompositeDisposable.add(RequestApi.instance.fetchPlatformBySerial(serialNumber, if (sw_beauty.isOn) 1 else 0, Consumer {
            dismissDialog()
            if (200 == it.code) {
                MobclickAgent.onEvent(this, CountClick.ElePreviewPrint.key)
                val builder = Uri.parse("https://photo-print.example/ipd/").buildUpon()
                builder.appendQueryParameter("spec_name", it.spec_name)
                builder.appendQueryParameter("sheets_number", it.unit_per_printing.toString())
                // The token is built from AppConfig.printPlatformId, which holds print_platform_id from
                // the price fetch, and printPlatformSecret.
                builder.appendQueryParameter("token", "Bearer ${AppConfig.printPlatformId}:${AppConfig.printPlatformSecret}")
                builder.appendQueryParameter("payment", "wechat,alipay")
                builder.appendQueryParameter("image_url", it.image_url)

                val intent = Intent(this, ComposingWebPageActivity::class.java)
                intent.putExtra("url", builder.toString())
                intent.putExtra("serial_number", serialNumber)
                intent.putExtra("back_number", 0)
                intent.putExtra("is_fair", sw_beauty.isOn)
                startActivity(intent)
            } else {
                dismissDialog()
                AppLogger.showToast("${it.error}")
            }
        }, Consumer {
            dismissDialog()
            AppLogger.showToast("上传图片失败 请稍后重试~~~")
        }))
    }

    /**
     * dispose, unlike clear, also disposes anything added afterwards, so late subscriptions cannot
     * outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.dispose()
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls are harmless.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * Non-autoSave payment. Single sends the MakeBean fee and the original index of the front
     * colour; multi sends minImageSize and -1 as backNumber.
     */
    private fun goPay(isSingle: Boolean) {

        //跳转付款页面
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("fromWhere", "Preview")

        if (isSingle) {
            MobclickAgent.onEvent(this, CountClick.ElePreviewSingle.key)
            intent.putExtra("fee", makeBean!!.result!!.fee)
            AppLogger.debug("originalSubscriptPosition:= $originalSubscriptPosition")
            intent.putExtra("backNumber", originalSubscriptPosition)
        } else {
            MobclickAgent.onEvent(this, CountClick.ElePreviewMulti.key)
            intent.putExtra("fee", AppConfig.minImageSize)
            intent.putExtra("backNumber", -1)
        }
        intent.putExtra("serialNumber", makeBean!!.result!!.serial_number)
        intent.putExtra("isOn", sw_beauty.isOn)
        intent.putExtra("specId", mSpecId!!.toInt())
        startActivity(intent)
    }

    /**
     * Uploads upSize bitmaps and then requests the smudge. The server returns a key and upload
     * URLs; each URL gets its own upload, and makeSmudge runs once upSize successes have arrived.
     * Any failure dismisses the dialog and toasts.
     */
    @SuppressLint("CheckResult")
    private fun getUploadAddress(isPrint: Boolean, upSize: Int) {
        // These counters are reset per attempt. The success count that matters is the local
        // isUpSuccess list.
        upImgs = 0
        upImgsSuccess = 0
        startDialog()
        mCompositeDisposable.add(
                RequestApi.instance.fetchMuktiUpOriginal(
                        upSize,
                        Consumer { result ->
                            if (200 == result.code) {
                                if (result.urls == null) {
                                    dismissDialog()
                                    AppLogger.showToast("请求服务器失败,请稍后重试~~~")
                                } else {
                                    val key = result.key

                                    val isUpSuccess = ArrayList<Boolean>()

                                    // flatMap runs the uploads as independent observables. A false
                                    // from any of them shows an error but does not stop the
                                    // others.
                                    Observable.fromIterable<String>(result.urls)
                                            .flatMap(object : Function<String, Observable<Boolean>> {
                                                override fun apply(url: String): Observable<Boolean> {
                                                    return createObservable(result, url)
                                                }
                                            }).subscribe(object : Observer<Boolean> {
                                        override fun onComplete() {
                                        }

                                        override fun onSubscribe(d: Disposable) {
                                            mCompositeDisposable.add(d)
                                        }

                                        override fun onNext(uploaded: Boolean) {
                                            if (!uploaded) {
                                                dismissDialog()
                                                AppLogger.showToast("上传图片出错，请重试！")
                                            } else {
                                                AppLogger.error("sss")
                                                isUpSuccess.add(uploaded)
                                                // 全部上传成功后再制作
                                                if (isUpSuccess.size == upSize) {
                                                    // The key from this response ties the uploaded
                                                    // images to the smudge request.
                                                    makeSmudge(key, isPrint, upSize)
                                                }
                                            }

                                        }

                                        override fun onError(e: Throwable) {
                                            dismissDialog()
                                            AppLogger.showToast("上传图片出错，请重试！")
                                        }
                                    })

                                }

                            } else {
                                dismissDialog()
                                AppLogger.showToast("请求服务器失败,请稍后重试~~~" + result.error)
                            }
                        }
                , Consumer {
                    dismissDialog()
                    AppLogger.showToast("请求服务器失败---请稍后重试~~~")
                })
        )
    }

    /**
     * Emits a single Boolean for one URL: it uploads the bitmap whose index equals the URL's
     * position in result.urls, so URL i carries mBeautyBeanList[i] in its current rotated order.
     * The emitter never completes.
     */
    private fun createObservable(result: MuktiUpOriginalBean, url: String): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            upBitmap = if (sw_beauty.isOn) {
                // indexOf returns the first match, so duplicate URLs would upload the same bean.
                // The retouch switch picks between the retouched and plain bitmaps.
                mBeautyBeanList[result.urls!!.indexOf(url)].beautyPic!!
            } else {
                mBeautyBeanList[result.urls!!.indexOf(url)].unBeautyPic!!
            }
            AppLogger.debug("发送成功:::::${result.urls!!.indexOf(url)}")
            // The bitmap bytes are sent as a body with no media type.
            val requestBody: RequestBody = RequestBody.create(null, ImageUtil.bitmapToBytes(upBitmap!!, 0, 100))
            mCompositeDisposable.add(RequestApi.instance.uploadFile(url, requestBody,
                    Consumer {
                        // A code equal to HTTP_SUCCESS counts as success, and any other code falls
                        // back to isSuccessful, which accepts 2xx.
                        val isSuccess =
                                when (it.code()) {
                                    HTTP_SUCCESS -> {
                                        true
                                    }
                                    else -> {
                                        it.isSuccessful
                                    }
                                }

                        if (isSuccess) {
                            AppLogger.debug("发送成功")
                            emitter.onNext(isSuccess)
                        } else {
                            // A failure still emits false, so the subscriber in getUploadAddress
                            // also reports it.
                            emitter.onNext(isSuccess)
                            dismissDialog()
                            AppLogger.showToast("检测照片失败请稍后重试~~" + it.errorBody())
                        }
                    },
                    Consumer {
                        dismissDialog()
                        emitter.onNext(false)
                        AppLogger.showToast("发送失败,请检查网络后重试")
                    }))

        })
    }

    /**
     * Asks the server to build the order from the uploaded images: spec id, upload key, mImageKey
     * from the intent and the retouch flag go as JSON. On a 200 response it either prints or opens
     * payment with the returned serial number.
     */
    private fun makeSmudge(key: String, isPrint: Boolean, upSize: Int) {
        val bean = SmudgeRequestBean()
        bean.spec_id = mSpecId!!.toInt()
        bean.ele_key = key
        // mImageKey is set only in the autoSave path, the only path that reaches here.
        bean.original_key = mImageKey!!
        bean.is_fair = sw_beauty.isOn
        val beanJson = Gson().toJson(bean)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , beanJson)

        mCompositeDisposable.add(RequestApi.instance.smudgeImage(requestBody, Consumer {

            val isSuccess = 200 == it.code

            if (isSuccess) {

                val result = it.result
                dismissDialog()
                if (isPrint) {
                    MobclickAgent.onEvent(this, CountClick.ElePreviewPrint.key)
                    //跳转冲印
                    goPrint(result!!.serial_number!!)
                } else {
                    //跳转付款页面
                    val intent = Intent(this, PaymentActivity::class.java)
                    intent.putExtra("fromWhere", "Preview")

                    // upSize tells which button started the flow: more than one means multi-colour
                    // at minImageSize with backNumber -1. A single upload was the front image, so
                    // its backNumber is 0 with the server's fee.
                    if (upSize > 1) {
                        MobclickAgent.onEvent(this, CountClick.ElePreviewMulti.key)
                        intent.putExtra("fee", AppConfig.minImageSize)
                        intent.putExtra("backNumber", -1)
                    } else {
                        MobclickAgent.onEvent(this, CountClick.ElePreviewSingle.key)
                        intent.putExtra("fee", result!!.fee)
                        intent.putExtra("backNumber", 0)
                    }

                    intent.putExtra("serialNumber", result!!.serial_number)
                    intent.putExtra("isOn", sw_beauty.isOn)
                    intent.putExtra("specId", mSpecId!!.toInt())
                    startActivity(intent)
                }

            } else {
                dismissDialog()
                AppLogger.showToast("${it.error}")
            }

        }, Consumer {
            dismissDialog()
            AppLogger.showToast("制作图片失败 请稍后重试~~~")
        }))
    }

}
