/*
 * Collects a contact's name, phone and delivery address plus a page count and delivery type, shows
 * the running price, and hands the order to ComposingPresenter. initUI creates the presenter and
 * wires the pay button, whose checks must all pass before confirmOrder is called; initEvent wires
 * the page and delivery controls, which update finalPageNumber and normalOrUrgent and redraw the
 * price. The area key in addressDetail comes from the picker callback and survives recreation
 * through the saved instance state. Name, phone and detailed address are saved as JSON in onStop
 * and restored in onStart, and the presenter calls back through the IView methods to show the
 * title, images and progress dialogs.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.cymezo.idPhotoVerify.adapter.ComposingImageAdapter
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.DialogUtil
import com.cymezo.idPhotoVerify.util.KeyboardUtil
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog
import com.cymezo.idPhotoVerify.view.recyclerview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import c.c.a.d.a_2
import c.c.a.f.e_2
import c.c.a.h.b_2
import kotlinx.android.synthetic.main.activity_composing.*
import java.util.Locale
import java.util.regex.Pattern

/**
 * Acts as the view for ComposingPresenter and as the single click listener for the delivery-type
 * and page-count buttons, which are told apart by view id in onClick.
 */
class ComposingActivity : BaseActivity(), ComposingContract.IView, View.OnClickListener {

    /**
     * Left empty because initUI builds its own presenter from this activity.
     */
    override fun setPresenter(presenter: ComposingPresenter) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_composing
    }

    //area key chosen in the address picker
    private var addressDetail: String = ""

    // The area field restores its own text, so its key is kept beside it.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the key is stored here; the area text shown to the user is restored by the field
        // itself, so a recreated screen keeps the text and the key that confirmOrder sends.
        outState.putString("addressDetail", addressDetail)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to an empty key when the bundle has no entry.
        addressDetail = savedInstanceState.getString("addressDetail", "")
    }

    /**
     * Index of the image the carousel settled on, kept in the range 0 until the image count by the
     * modulo in showComposingImage.
     */
    private var currentSelectPosition: Int = 0
    /**
     * Kept between 1 and 100 by the add and minus branches of onClick.
     */
    private var finalPageNumber: Int = 1
    /**
     * Holds either "normal" or "urgent"; changePrice picks the unit price from it and confirmOrder
     * sends it as is.
     */
    private var normalOrUrgent: String = "normal"

    /**
     * Assigned in initUI; onStop and initOptionPicker read it, so it must be set before either
     * runs.
     */
    private lateinit var composingPresenter: ComposingPresenter

    override fun initUI() {

        // Built before any listener below, because every listener calls into it.
        composingPresenter = ComposingPresenter(this)

        ll_express_detail.setOnClickListener {
            composingPresenter.expressDetail()
        }

        composing_address_edit_text.setOnClickListener {
            // Opens the area picker, or asks the presenter for province data first if the lists
            // are not loaded yet.
            initOptionPicker()
            hideInput(it)
        }

        composing_pay_button.setOnClickListener {

            // Checks run in a fixed order: phone present, phone format, name, area, detailed
            // address; the first failure shows a toast and stops the click.
            if ("" == composing_contact_photo.text.toString()) {
                AppLogger.showToast("请输入联系方式")
                return@setOnClickListener
            }

            val mobiles = composing_contact_photo.text.toString()
            // Accepts an optional +86 or 86 prefix, then 11 digits starting with 1 in the listed
            // number ranges; anything longer or shorter fails because of the ^ and $ anchors.
            val telRegex = "^(?:\\+?86)?1(?:3\\d{3}|5[^4\\D]\\d{2}|8\\d{3}|7(?:[01356789]\\d{2}|4(?:0\\d|1[0-2]|9\\d))|9[189]\\d{2}|6[567]\\d{2}|4[579]\\d{2})\\d{6}$"
            if (!Pattern.matches(telRegex, mobiles)) {
                AppLogger.showToast("请输入正确的手机号码")
                return@setOnClickListener
            }

            if ("" == composing_contact_name.text.toString()) {
                AppLogger.showToast("请输入联系人姓名")
                return@setOnClickListener
            }

            if ("" == composing_address_edit_text.text.toString()) {
                AppLogger.showToast("请选择省市区")
                return@setOnClickListener
            }

            if ("" == composing_address_detail.text.toString()) {
                AppLogger.showToast("请输入详细联系方式")
                return@setOnClickListener
            }

            val name = composing_contact_name.text.toString()
            val phone = composing_contact_photo.text.toString()
            // The key picked in initOptionPicker is sent here, not the area names shown in
            // composing_address_edit_text.
            val address = addressDetail

            val addressDetailed = composing_address_detail.text.toString()

            composingPresenter.confirmOrder(name, phone, address, addressDetailed, finalPageNumber, normalOrUrgent)

        }

        //show the info dialog when it is enabled
        showWindowInfo()

    }


    override fun initEvent() {
        //init the change price system
        changePrice()

        composing_contact_photo.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                // Pressing Next on the phone field jumps straight to the area picker and closes
                // the keyboard, since the area field is chosen from the picker rather than typed.
                composing_address_edit_text.callOnClick()
                hideInput(composing_contact_photo)
            }
            // Returns true for every action, so the keyboard's default handling never runs for
            // this field.
            return@OnEditorActionListener true
        })

        // Passes touches on the whole row to the text view inside it, so tapping anywhere in the
        // row reaches the click listener set on that text view; the listener returns whatever that
        // dispatch returns.
        ll_urgent.setOnTouchListener { v, event ->
            composing_tv_urgent.dispatchTouchEvent(event)
        }
        ll_normal.setOnTouchListener { v, event ->
            composing_tv_normal.dispatchTouchEvent(event)
        }

        //page number++ --
        iv_page_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                AppLogger.debug("before:" + s)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                AppLogger.debug("on:" + s)
            }

            override fun afterTextChanged(s: Editable) {
                AppLogger.debug("after:" + s)
                // Runs after onClick writes the new count into the field, so the button states
                // follow finalPageNumber.
                val num = Integer.parseInt(s.toString())
                // At 1 the minus button is greyed and unclickable; at 100 the add button is; any
                // count in between re-enables both. For example, going from 100 down to 99 lands
                // in the else branch and restores add.
                if (num <= 1) {
                    ib_minus.background = resources.getDrawable(R.mipmap.minus_dis)
                    ib_minus.isClickable = false

                } else if (num >= 100) {
                    ib_add.isClickable = false

                    ib_add.background = resources.getDrawable(R.mipmap.add_dis)
                } else {
                    ib_add.isClickable = true
                    ib_minus.isClickable = true

                    ib_add.background = resources.getDrawable(R.mipmap.add_nor)
                    ib_minus.background = resources.getDrawable(R.mipmap.minus_nor)

                }

            }
        })

        //click listeners for the delivery type and page number buttons
        composing_tv_urgent.setOnClickListener(this)
        composing_tv_normal.setOnClickListener(this)
        ib_add.setOnClickListener(this)
        ib_minus.setOnClickListener(this)

        // The bottom container is shown only while the soft keyboard is open.
        KeyboardUtil.setKeyboardListener(this, object : KeyboardUtil.OnKeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
                rl_bottom_container.visibility = View.VISIBLE

            }

            override fun onKeyboardHidden(keyboardHeight: Int) {

                hideBottomContainer()
            }

        }
        )
    }

    private fun hideBottomContainer() {
        // INVISIBLE keeps the container's space in the layout, unlike GONE.
        if (rl_bottom_container.visibility == View.VISIBLE)
            rl_bottom_container.visibility = View.INVISIBLE

    }

    private fun changePrice() {
        // AppConfig.maxUploadSize is the unit price for normal delivery and AppConfig.maxImageSize
        // the one for urgent delivery; any other value of normalOrUrgent keeps the first.
        var priceUnit = AppConfig.maxUploadSize
        if ("normal" == normalOrUrgent) {
            priceUnit = AppConfig.maxUploadSize
        } else if ("urgent" == normalOrUrgent) {
            priceUnit = AppConfig.maxImageSize
        }
        showTotalPrice(priceUnit)
    }

    private fun showTotalPrice(priceUnit: Int) {
        // The total is split into a whole part and a two-digit fraction. For example, 3 pages at a
        // unit of 250 give 750, shown as "7" and ".50"; a total of 1205 shows "12" and ".05".
        var totalPrice: Int = finalPageNumber * priceUnit
        payment_root_word.text = (totalPrice / 100).toString()
        payment_root_word_bottom.text = (totalPrice / 100).toString()
        // The same figures are written to both the top and the bottom price views so they always
        // match.
        payment_suffix.text = String.format(
            Locale.getDefault(), ".%02d",
            totalPrice % 100
        )
        payment_suffix_bottom.text = String.format(
            Locale.getDefault(), ".%02d",
            totalPrice % 100
        )
    }

    override fun onClick(v: View?) {

        // Only the four views registered in initEvent reach this method, so the null check on v
        // never fails in practice.
        when (v!!.id) {

            R.id.composing_tv_normal -> {
                normalOrUrgent = "normal"
                composing_tv_normal.setBackgroundResource(R.drawable.distribution_item_bg_pressed)
                composing_tv_urgent.setBackgroundResource(R.drawable.distribution_item_bg_normal)
                composing_tv_normal.setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed))
                composing_tv_urgent.setTextColor(ContextCompat.getColor(this, R.color.text_black_grey))
                // Passes the unit price directly instead of calling changePrice; the result is the
                // same because normalOrUrgent was just set.
                showTotalPrice(AppConfig.maxUploadSize)
            }
            R.id.composing_tv_urgent -> {
                normalOrUrgent = "urgent"
                composing_tv_normal.setBackgroundResource(R.drawable.distribution_item_bg_normal)
                composing_tv_urgent.setBackgroundResource(R.drawable.distribution_item_bg_pressed)
                composing_tv_normal.setTextColor(ContextCompat.getColor(this, R.color.text_black_grey))
                composing_tv_urgent.setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed))
                showTotalPrice(AppConfig.maxImageSize)

            }
            R.id.ib_add -> {
                finalPageNumber++
                if (finalPageNumber >= 100) finalPageNumber = 100
                iv_page_number.text = finalPageNumber.toString()
                changePrice()
            }
            R.id.ib_minus -> {
                finalPageNumber--
                if (finalPageNumber <= 1) finalPageNumber = 1
                iv_page_number.text = finalPageNumber.toString()
                changePrice()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Restores the contact fields saved by onStop; an empty string means nothing has been
        // saved yet.
        val json = ActivityStringHelper(this).loadComposingInfo()
        if ("" != json) {
            AppLogger.debug("composingInfo:onStart:" + json)
            val jo = JSON.parseObject(json)
            val name = jo["name"].toString()
            val phone = jo["phone"].toString()
            val address = jo["address"].toString()
            // Only non-empty values are written back, so a field the user has already filled in is
            // not cleared.
            if (!TextUtils.isEmpty(name)) {
                composing_contact_name.setText(name)
            }
            if (!TextUtils.isEmpty(phone)) {
                composing_contact_photo.setText(phone)
            }
            if (!TextUtils.isEmpty(address)) {
                composing_address_detail.setText(address)
            }
        }

    }

    override fun onStop() {
        super.onStop()
        val name = composing_contact_name.text.toString()
        val phone = composing_contact_photo.text.toString()
        val address = composing_address_detail.text.toString()
        // Only name, phone and detailed address are kept here; the area key travels through the
        // instance state instead.
        val jsonObject = JSONObject()
        jsonObject["name"] = name
        jsonObject["phone"] = phone
        jsonObject["address"] = address
        val composingInfo = jsonObject.toString()
        AppLogger.debug("composingInfo:onStop:" + composingInfo)

        ActivityStringHelper(this).saveComposingInfo(composingInfo)

        // Called after saving so the presenter stops its work while the screen is not visible.
        composingPresenter.unSubscribe()
    }


    override fun initOptionPicker() {

        // The picker opens only once the province list is loaded; otherwise initProvinceData(1) is
        // called and nothing opens on this tap.
        if(composingPresenter.options1Items != null && !composingPresenter.options1Items!!.isEmpty()) {

            val pvOptions: b_2 =
                a_2(this,
                    e_2 { options1, options2, options3, v ->

                        //返回的分别是三个级别的选中位置
                        val areaText = (composingPresenter.options1Items!![options1].name + " "
                                + composingPresenter.options2Items!![options1][options2].name + " "
                                + composingPresenter.options3Items!![options1][options2][options3].name) //3级的名称
                        val districtKey = composingPresenter.options3Items!![options1][options2][options3].key!! //区县的id
                        val cityKey = composingPresenter.options2Items!![options1][options2].key!!//市一级的id
                        val provinceKey = composingPresenter.options1Items!![options1].key!! //省一级的id
                        // Uses the most specific key that is not empty: district first, then city,
                        // then province. For example, an empty district key with a city key
                        // present stores the city key.
                        addressDetail = if ("" != districtKey) {
                            districtKey
                        } else if ("" != cityKey) {
                            cityKey
                        } else {
                            provinceKey
                        }
                        composing_address_edit_text.setText(areaText)

                    })
                    .c("收货地址选择")//标题
                    .d(18)//标题文字大小
                    .e(Color.LTGRAY)//分割线颜色
                    .a(0, 0)
                    .b(Color.WHITE)//标题背景颜色
                    .l(0xFFF5F6F7.toInt())
                    .m(Color.BLACK)
                    .c(resources.getColor(R.color.theme_button))//确定按钮文字颜色
                    .i(resources.getColor(R.color.theme_button))//取消按钮文字颜色
                    .j(Color.BLACK)//滚轮文字颜色
                    .c(true)
                    .a(false)//是否循环滚动
                    .f(0)//偏移量
                    .a();

            pvOptions.b(
                composingPresenter.options1Items,
                composingPresenter.options2Items,
                composingPresenter.options3Items
            )
            // Opens only after the three option lists are handed over above.
            pvOptions.l()
        }else{
            composingPresenter.initProvinceData(1)
        }
    }

    override fun dismissProgressDialog() {
        // Only forwards to the base class.
        super.dismissProgressDialog()
    }

    override fun hideProgressDialog() {
        hideLoadingDialog()
    }

    override fun showProgressDialog() {
        showLoadingDialog()
    }

    override fun finishActivity() {
        finish()
    }

    override fun showComposingTitle(title: String) {
        composing_title.text = title
    }

    private fun hideInput(v: View) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showWindowInfo() {
        // The dialog is shown only when AppConfig.showPrintPopup is true.
        if (AppConfig.showPrintPopup) {
            // Shows the configured title and message with View.GONE and 2 passed through to
            // CustomDialog.newInstance.
            val fragment = CustomDialog.newInstance(AppConfig.printPopupTitle,AppConfig.printPopupMessage, View.GONE,2)
            DialogUtil.showDialog(supportFragmentManager, fragment, "show_window")
        }
    }

    override fun showComposingImage(url: ArrayList<String>) {
        val backNumberUrl = url
        // Builds a new layout manager and adapter each time the presenter sends a list, replacing
        // whatever the carousel showed before.
        val mLayoutManager =
            ScrollZoomLayoutManager(
                this,
                DensityTool(this).dip2px(40.0f),
                true,
                1.3043f
            )
        rv_composing.layoutManager = mLayoutManager
        val mAdapter = ComposingImageAdapter(this, backNumberUrl, rv_composing)
        rv_composing.adapter = mAdapter
        // 绑定滑动监听，停止滑动时居中
        rv_composing.addOnScrollListener(CenterScrollListener(object : CenterScrollListener.ScrollStateListener {
            override fun scrollStateListener(view: View?, newState: Int) {
                // Redraws every item when the scroll state changes, so all items are rebound for
                // the new centre position.
                mAdapter.notifyDataSetChanged()
                // The layout position is wrapped into the list size; for example, position 6 with
                // 4 images gives index 2. The result is also copied to the presenter's backNumber.
                currentSelectPosition = mLayoutManager.currentPosition % backNumberUrl.size
                composingPresenter.backNumber = currentSelectPosition
            }
        }))
    }
}
