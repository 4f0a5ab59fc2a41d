/*
 * Menu screen whose six rows each forward a tap to one CustomerServiceCenterPresenter method,
 * which carries out the action. The screen holds no state besides that presenter.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_customer_service_center.*

class CustomerServiceCenterActivity : BaseActivity(),
    CustomerServiceCenterContract.IView {


    private lateinit var presenter: CustomerServiceCenterPresenter

    override fun initEvent() {
        // Created before any listener is attached, because every click closure reads this lateinit
        // field.
        presenter = CustomerServiceCenterPresenter(this)
        ll_service.setOnClickListener {
            presenter.openContact()
        }
        ll_api.setOnClickListener {
           presenter.openApiDescription()
        }
        ll_recommend.setOnClickListener {
            presenter.openSharePage()
        }
        ll_question.setOnClickListener {
            presenter.openWechatArticle()
        }
        ll_cashback_details.setOnClickListener {
            presenter.openDetailPopup()
        }
        ll_shipping.setOnClickListener {
            presenter.openDeliveryInstructions()
        }
    }


    // Left empty; the presenter is built in initEvent.
    override fun setPresenter(presenter: CustomerServiceCenterPresenter) {

    }

    override fun initUI() {

    }

    override fun getLayoutId() = R.layout.activity_customer_service_center


}
