/*
 * Runs the print-order screen for composed photos. On construction it reads the spec name, image
 * URLs, serial number and print options from the launching activity's intent, shows the images and
 * title, and starts loading administrative division codes. The codes are grouped by prefix into a
 * province, city and area tree, then flattened into three index-aligned option lists for the
 * view's address picker. confirmOrder posts the consignee details together with the intent values
 * as JSON and, on success, opens the payment activity. All requests share one CompositeDisposable
 * that unSubscribe clears.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.bean.apiV2.PickViewBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.ProvinceBean
import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ComposingPresenter(val mView: ComposingContract.IView) : ComposingContract.Presenter {
    /**
     * The view must be a FragmentActivity or this cast throws; its intent supplies the extras and
     * it launches every follow-up activity.
     */
    private val context = mView as FragmentActivity
    private val compositeDisposable = CompositeDisposable()

    /**
     * Holds either the single composingUrl extra or, when that is absent, the composingUrls list
     * extra.
     */
    private var composingUrls = ArrayList<String>()
    private var composingUrl: String?
    private var specName: String
    private var serialNumber: String
    private var isOn = true
    /**
     * Public and read only when confirmOrder builds the request, so a value set by the view before
     * that call is the one sent as back_number.
     */
    var backNumber: Int

    /**
     * Rebuilt from scratch on every successful division-code reply and used only to produce the
     * three option lists below.
     */
    private val provinceData: MutableList<ProvinceBean> = mutableListOf()

    /**
     * The three lists stay index-aligned: options2Items[i] holds the cities of province i, and
     * options3Items[i][j] holds the areas of city j in that province.
     */
    var options1Items: MutableList<PickViewBean>? = ArrayList()
    var options2Items: MutableList<MutableList<PickViewBean>>? = ArrayList()
    var options3Items: MutableList<MutableList<MutableList<PickViewBean>>>? = ArrayList()

    init {
        // These values are assigned to non-null properties, so the launching intent has to carry
        // specName and serialNumber.
        specName = context.intent.getStringExtra("specName")
        composingUrl = context.intent.getStringExtra("composingUrl")
        if (composingUrl == null) {
            composingUrls = context.intent.getStringArrayListExtra("composingUrls")
        } else {
            composingUrls.add(composingUrl!!)
        }
        serialNumber = context.intent.getStringExtra("serialNumber")
        isOn = context.intent.getBooleanExtra("isOn", false)
        backNumber =  context.intent.getIntExtra("backNumber", 0)

        mView.showComposingImage(composingUrls)
        mView.showComposingTitle(specName)
        // Flag 0 loads the picker data without asking the view to open the picker.
        initProvinceData(0)
    }


    /**
     * Opens the fixed delivery-instructions page in WebPageActivity.
     */
    override fun expressDetail() {
        val intent = Intent(context, WebPageActivity::class.java)
        intent.putExtra("url", "http://photo-service.example/delivery_instructions")
        context.startActivity(intent)
    }

    /**
     * The result arrives asynchronously in the success consumer. A non-200 code or a failed
     * request shows a toast and leaves the option lists as they were.
     */
    fun initProvinceData(flag: Int) {
        //选项1省
        //选项2，3市
        //选项3地区

        compositeDisposable.add(RequestApi.instance.fetchDivisionCodes(Consumer { bean ->
            if (bean.code == 200) {
                // Cleared when a reply arrives, so a load started before an earlier one returned
                // does not list each province twice.
                provinceData.clear()
                options1Items!!.clear()
                options2Items!!.clear()
                options3Items!!.clear()
                // Each level yields code-to-name pairs. For example, province 110000 has prefix
                // 11, which matches city 110100, and that city's prefix 1101 matches area 110101.
                // Every city code is scanned for each province, and every area code for each
                // matching city.
                val thirdLevel = bean.description!!.thirdLevel!!
                val secondLevel = bean.description!!.secondLevel!!
                val firstLevel = bean.description!!.firstLevel!!

                for ((level1, level1Name) in firstLevel) {
                    val cityList = ArrayList<ProvinceBean.CityBean>()
                    // Codes shorter than two characters (four for cities) make substring throw.
                    val prefix1 = level1.substring(0, 2)
                    val provinceBean = ProvinceBean()
                    provinceBean.key = level1
                    provinceBean.name = level1Name

                    // Cities belong to a province when their code starts with its first two digits
                    for ((level2, level2Name) in secondLevel) {
                        if (level2.startsWith(prefix1)) {
                            val areaList = ArrayList<PickViewBean>()
                            val prefix2 = level2.substring(0, 4)
                            val cityBean = ProvinceBean.CityBean()
                            cityBean.key = level2
                            cityBean.name = level2Name

                            // Areas belong to a city when their code starts with its first four digits
                            for ((level3, level3Name) in thirdLevel) {
                                if (level3.startsWith(prefix2)) {
                                    val area = PickViewBean()
                                    area.key = level3
                                    area.name = level3Name
                                    areaList.add(area)
                                }
                            }
                            cityBean.area = areaList
                            cityList.add(cityBean)
                        }
                    }
                    provinceBean.city = cityList
                    provinceData.add(provinceBean)
                }

                // Flattening appends to all three lists once per province, which keeps their
                // indices in step.
                for (i in provinceData.indices) { // 遍历省份

                    val provinceBean = PickViewBean()
                    provinceBean.key = provinceData[i].key
                    provinceBean.name = provinceData[i].name
                    options1Items!!.add(provinceBean)

                    val cityItems = ArrayList<PickViewBean>()
                    val cityAreaItems = ArrayList<MutableList<PickViewBean>>()


                    // A province with no cities gets a single blank city, and that same list
                    // doubles as its only area list, so the picker never meets an empty column.
                    if (provinceData[i].city == null || provinceData[i].city!!.isEmpty()) { // 该省份的所有城市列表(第一，二级)
                        val cityBean = PickViewBean()
                        cityBean.key = ""
                        cityBean.name = ""
                        cityItems.add(cityBean)
                        cityAreaItems.add(cityItems)
                    } else {
                        for (j in provinceData[i].city!!.indices) {
                            val cityBean = PickViewBean()
                            cityBean.key = provinceData[i].city!![j].key
                            cityBean.name = provinceData[i].city!![j].name
                            cityItems.add(cityBean)

                            val areaItems = ArrayList<PickViewBean>()
                            // A city with no areas gets one blank area for the same reason.
                            if (provinceData[i].city!![j].area == null || provinceData[i].city!![j].area!!.isEmpty()) {
                                val blankArea = PickViewBean()
                                blankArea.key = ""
                                blankArea.name = ""
                                areaItems.add(blankArea)
                            } else {
                                // Adds the area beans already built for the tree rather than
                                // copies.
                                areaItems.addAll(provinceData[i].city!![j].area!!)
                            }
                            cityAreaItems.add(areaItems)
                        }
                    }

                    options2Items!!.add(cityItems)
                    options3Items!!.add(cityAreaItems)
                }
                // Only callers that pass 1 ask the view to open the picker after the reload; init
                // passes 0.
                if (flag == 1) {
                    mView.initOptionPicker()
                }

            } else {
                AppLogger.showToast("获取行政区域码错误,请点击收货地址重试")
            }
        }, Consumer {
            AppLogger.showToast("获取行政区域码错误,请检查网络")
        }))
    }

    /**
     * Passes the order ids, page count, delivery type and fee to the payment screen, and marks the
     * launch as coming from Composing.
     */
    private fun openPaymentPage(orderIdPrint: String, showOrderId: String, printNumber: Int, printType: String, price: Int) {
        val intent = Intent(context, ComposingPaymentActivity::class.java)
        intent.run {
            putExtra("orderIdPrint", orderIdPrint)
            putExtra("showOrderId", showOrderId)
            putExtra("printNumber", printNumber)
            putExtra("printType", printType)
            putExtra("price", price)
            putExtra("fromWhere", "Composing")
        }
        context.startActivity(intent)
    }

    /**
     * The progress dialog shown here is dismissed on both the success path and the error path.
     * addressDetail is sent as the division field and address as the street address.
     */
    override fun confirmOrder(name: String, phone: String, addressDetail: String, address: String, finalPageNumber: Int, normalOrUrgent: String) {
        mView.showProgressDialog()
        val jsonObject = JSONObject()
        jsonObject["serial_number"] = serialNumber
        jsonObject["consignee_address_division"] = addressDetail
        jsonObject["consignee_name"] = name
        jsonObject["consignee_phone"] = phone
        jsonObject["consignee_addr"] = address
        jsonObject["print_number"] = finalPageNumber
        jsonObject["delivery"] = normalOrUrgent
        jsonObject["is_fair"] = isOn
        jsonObject["back_number"] = backNumber

        // The JSON text is sent as a UTF-8 application/json body.
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        compositeDisposable.add(RequestApi.instance.confirmPrintOrder(body, Consumer { responseData ->
            mView.dismissProgressDialog()
            if (responseData.code == 200) {
                // The response's id, order_id and total_fee become orderIdPrint, showOrderId and
                // price on the payment screen.
                openPaymentPage(responseData.id, responseData.order_id, finalPageNumber, normalOrUrgent, responseData.total_fee)
            } else if (responseData.code != 200) {
                AppLogger.showToast(responseData.error.toString())
            }
        }, Consumer {
            mView.dismissProgressDialog()
            AppLogger.showToast("服务器异常！~~ 请稍后重试")
        }))
    }

    /**
     * Does nothing here, because loading already starts in init.
     */
    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear() disposes the pending requests so their callbacks no longer reach the view, and
        // the container stays usable for later requests.
        compositeDisposable.clear()
    }
}
