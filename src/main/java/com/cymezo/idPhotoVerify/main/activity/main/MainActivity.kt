/*
 * Home screen that connects toolbar clicks, a spec list and a top advert banner to a
 * MainPresenter. initEvent creates the presenter and starts its loads, and the presenter reports
 * back through view callbacks such as showHomeList and showWindowInfo. Banner pages come from
 * RequestApi.fetchAdver and are kept as parallel image and jump-URL lists. showWindowInfo adds to
 * mCompositeDisposable, which initBanner creates, so initBanner must run first. onDestroy disposes
 * every request still held there.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.takePic
import com.cymezo.idPhotoVerify.api.checkPic
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.WebPageActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.AdverBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.DialogUtil
import com.cymezo.idPhotoVerify.util.WebPageLauncher
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog
import com.cymezo.idPhotoVerify.view.dialog.TipDialog
import com.cymezo.photograph.R
import com.stx.xhb.androidx.XBanner

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main_constraint.*

/**
 * 首页
 */
class MainActivity : BaseActivity(), MainContract.MainIView, View.OnClickListener {

    // Assigned in initEvent, and onClick, onStop and onDestroy all depend on it, so initEvent must
    // run before them.
    private lateinit var mainPresenter: MainPresenter

    // Created in initBanner and holds the advert and photography requests until onDestroy.
    private lateinit var mCompositeDisposable: CompositeDisposable

    // Parallel with mJumpUrls: entry i is page i's image, either a URL or a drawable resource Int
    // used as a placeholder.
    private var mImgUrls: MutableList<Any> = ArrayList()
    // Entry i is page i's link, or an empty string when the page has none.
    private var mJumpUrls: MutableList<String> = ArrayList()

    private var mSpecInfos: MutableList<SpecInfo> = ArrayList()

    private lateinit var tipDialog: TipDialog

    private var mSpecsRecyclerProAdapter: SpecsRecyclerProAdapter? = null

    private var lastBackPressMillis: Long = 0

    // Model list given to the banner, with one entry per page, and every entry's image set to
    // errorPath.
    private var mBannerInfo: MutableList<BannerInfo> = ArrayList()


    override fun getLayoutId(): Int = R.layout.activity_main_constraint

    // The argument is ignored because initEvent builds its own presenter.
    override fun setPresenter(presenter: MainPresenter) {

    }


    override fun initStatus() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)
                .navigationBarColor(R.color.white)
                .init()
    }

    override fun initEvent() {
        mainPresenter = MainPresenter(this)
        mainPresenter.loadAdvert()
        mainPresenter.loadConfig()
        mainPresenter.loadQuestions()
        mainPresenter.loadHomeList()
    }

    override fun initUI() {
        tipDialog = TipDialog.newInstance()
        initToolBar()
        // The adapter shares mSpecInfos, so showHomeList edits that list in place and then
        // notifies the adapter.
        mSpecsRecyclerProAdapter = SpecsRecyclerProAdapter(this, mSpecInfos)
        rv_home.adapter = mSpecsRecyclerProAdapter

        initBanner()
    }


    private fun initBanner() {
        mCompositeDisposable = CompositeDisposable()

        initBannerData("top",bn_top,mImgUrls,mJumpUrls,R.mipmap.banner_error)
    }

    // Requests adverts of one type and fills the banner from the response. It also sets the click
    // listener, which can call this method again to retry.
    private fun initBannerData(type:String, banner: XBanner, imgUrls: MutableList<Any>, jumpUrls: MutableList<String>, errorPath: Int){
        mBannerInfo.clear()
        mCompositeDisposable.add(RequestApi.instance.fetchAdver(type, Consumer<AdverBean> { bean ->
            imgUrls.clear()
            jumpUrls.clear()
            // For example, code 200 with two items gives two pages, and a null img_url becomes
            // errorPath. Any other code gives a single placeholder page with no link.
            if (null != bean && 200 == bean.code) {
                bean.result!!.forEach{
                    imgUrls.add(it.img_url ?: errorPath)
                    jumpUrls.add(it.jump_url ?: "")
                    val bannerInfo = BannerInfo()
                    bannerInfo.image = errorPath
                    mBannerInfo.add(bannerInfo)
                }
            } else {
                AppLogger.debug("主页面获取广告图片失败 ：code=${bean.code} error=${bean.error}")
                imgUrls.add(errorPath)
                jumpUrls.add("")
                val bannerInfo = BannerInfo()
                bannerInfo.image = errorPath
                mBannerInfo.add(bannerInfo)
            }

            banner.setViewPagerMargin(50)
            banner.a(R.layout.item_banner,mBannerInfo)
            banner.a { xBanner, model, view, position ->
                val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
                AppLogger.error("jdoe:::model::${model}")
                // position indexes the parallel imgUrls list, and Glide falls back to errorPath if
                // the load fails.
                Glide.with(this).load(imgUrls[position]).error(errorPath).into(ivBanner)
            }

            //载入动画效果
            banner.setCustomPageTransformer(com.stx.xhb.androidx.transformers.i())
            //设置自动播放
            banner.setAutoPalyTime(3000)
            banner.setViewPagerMargin(0)

        }, BannerErrorConsumer))

        banner.setOnItemClickListener { xBanner, model, view, position ->

            if (jumpUrls.isEmpty()){
                // The lists stay empty until the first response arrives, so an early click does
                // nothing.
                return@setOnItemClickListener
            }
            // An Int here means a placeholder, from either a null img_url or a failed request.
            val image = imgUrls[position]
            if (image is Int){
                // A retry happens only for the default banner_error placeholder. For example,
                // after a failed fetch imgUrls is [banner_error] and jumpUrls is [""], so tapping
                // page 0 reloads and opens no web page.
                if (image == errorPath && errorPath == R.mipmap.banner_error){
                    //加载失败，加载占位图，提醒用户刷新
                    initBannerData(type,xBanner,imgUrls,jumpUrls,errorPath)
                    AppLogger.showToast("重新加载...")
                }
            }
            val jumpUrl = jumpUrls[position]

            // A page with an empty link opens nothing, and any other link is passed to
            // WebPageActivity under the "url" extra.
            if (jumpUrl.isNotEmpty()){
                val intent = Intent(this,WebPageActivity::class.java)
                intent.putExtra("url",jumpUrl)
                startActivity(intent)
            }
        }
    }


    private fun initToolBar() {
        iv_service.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        search_icon.setOnClickListener(this)
        iv_order.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        ll_home.setOnClickListener(this)

        // Crop and change-background use their own lambdas rather than going through onClick.
        v_crop.setOnClickListener {
            mainPresenter.startCrop()
        }
        v_changBg.setOnClickListener {

            // In the dialog, commit starts a search with takePic and cancel opens background
            // replacement.
            val changeMsg = getString(R.string.Change_background_popup)
            showReplaceInfo(changeMsg)
        }
    }


    // ll_home and search_icon both start a checkPic search, and orders and service each answer to
    // both an icon and a text view.
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ll_home -> mainPresenter.startSearch(checkPic)
            R.id.iv_order -> mainPresenter.openOrder()
            R.id.tv_order -> mainPresenter.openOrder()
            //客服文字
            R.id.tv_service -> mainPresenter.openService()
            R.id.iv_service -> mainPresenter.openService()
            R.id.search_icon -> mainPresenter.startSearch(checkPic)
            else -> AppLogger.showToast("你按的是啥")
        }
    }

    override fun onStart() {
        super.onStart()
        // This is skipped when there is a single page, such as the one placeholder left by a
        // failed fetch.
        if (mImgUrls.size > 1) {
            bn_top.a()
        }
    }

    override fun onStop() {
        super.onStop()
        mainPresenter.stop()
        // Any exception is logged rather than thrown, so onStop still finishes after
        // mainPresenter.stop().
        try {
            bn_top.b()
        } catch (e: Exception) {
            AppLogger.debug("banner::${e}")
        }
    }


    /**
     * 显示搜索框
     */
    private fun showSearchDialog() {
        if (!tipDialog.isVisible && !tipDialog.isAdded) {
            tipDialog.show(supportFragmentManager, "tip")
        }
    }

    private fun showReplaceInfo(msg: String) {
        val dialog = CustomDialog.newInstance("", msg, 0, 3)

        DialogUtil.showDialog(supportFragmentManager, dialog, "show_window")
        dialog.setClickListener(object : CustomDialog.CustomDialogListener {
            override fun commit() {
                mainPresenter.startSearch(takePic)
            }

            override fun cancel() {
                mainPresenter.openReplaceBackground()
            }
        })
    }

    override fun showHomeList(result: List<SpecInfo>) {
        mSpecInfos.clear()
        mSpecInfos.addAll(result)
        // An empty SpecInfo is appended after the results, so 4 specs give 5 adapter rows.
        mSpecInfos.add(SpecInfo())
        mSpecsRecyclerProAdapter!!.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // A second press within 2000 ms exits. Presses at t=0 and t=1500 exit, while presses at
        // t=0 and t=2500 only restart the window.
        if (System.currentTimeMillis() - lastBackPressMillis < 2000) {
            super.onBackPressed()
        } else {
            lastBackPressMillis = System.currentTimeMillis()
            AppLogger.showToast("再按一次退出")
        }
    }

    override fun showWindowInfo() {
        // The popup's title and message come from AppConfig and show only when showHomePopup is
        // set.
        if (AppConfig.showHomePopup) {
            val customDialog = CustomDialog.newInstance(
                    AppConfig.homePopupTitle ,
                    AppConfig.homePopupMessage,
                    8,
                    1)

            DialogUtil.showDialog(supportFragmentManager,customDialog , "show_window")
        }

        // PhotographyUrlConsumer writes AppConfig.tutorialUrl, so a tutorial click before the
        // response arrives opens the earlier value.
        mCompositeDisposable.add(
                RequestApi.instance.fetchPhotography(PhotographyUrlConsumer, ErrorLogConsumer)
        )

        v_tutorial.setOnClickListener {
            WebPageLauncher.openWebPage(AppConfig.tutorialUrl,this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the composite drops any banner or photography callback that has not run yet.
        mainPresenter.destroy()
        mCompositeDisposable.dispose()
    }
}
