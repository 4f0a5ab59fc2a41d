/*
 * Declares the app's HTTP endpoints as a Retrofit interface; an implementation comes from
 * HttpProvider.create or ossCreate, and relative paths resolve against ApiAddress.base. Most
 * methods return an RxJava2 Observable that sends the request on subscription and emits the body
 * parsed by Gson into the named bean. Placeholders such as {order_id} are filled from @Path
 * arguments, and @Query arguments are appended to the query string. Methods marked @Url take a
 * full address that replaces the base, so they can reach hosts other than the API.
 */
package com.cymezo.idPhotoVerify.api

import com.cymezo.idPhotoVerify.model.bean.apiV2.AdverBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.AliPayBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.AppSwitchBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.BaseCode
import com.cymezo.idPhotoVerify.model.bean.apiV2.CheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.ConfirmPrintOrderBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.CropBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.DivisionCode
import com.cymezo.idPhotoVerify.model.bean.apiV2.HotSpecsBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MaskCutBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MuktiUpOriginalBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderInfoPrintBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderListInfoEleBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderListInfoPrintBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderStateEleBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderStatePrintBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhoneNumberNBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhotographyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PlatformBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.ReplaceBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SmudgeResponseBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecsActivityResponseBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.UpOriginalBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.UserIDBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.VersionBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.WechatPayBean
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET("version_check")
    fun checkVersion(): Observable<VersionBean>

    /**
     * url_number is written into the path, so getMultiOssUrl(3) requests multi_make_oss_url/3.
     */
    @GET("multi_make_oss_url/{url_number}")
    fun getMultiOssUrl(@Path("url_number") url_number: Int): Observable<MuktiUpOriginalBean>

    /**
     * With serial_number "A1", back_number 2 and is_fair 0, the request is
     * print_photo/A1?back_number=2&is_fair=0.
     */
    @GET("print_photo/{serial_number}")
    fun getPrintPhotoPlatform(
        @Path("serial_number") serial_number: String,
        @Query("back_number") back_number: Int,
        @Query("is_fair") is_fair: Int
    ): Observable<PlatformBean>

    /**
     * Wrapping the body in Response lets the caller read the status code and headers, and a
     * non-2xx reply is emitted as a value rather than as an Observable error.
     */
    @PUT
    fun uploadToUrl(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    /**
     * The caller builds the RequestBody, so its content and media type are set outside this
     * interface.
     */
    @POST("mask_cut_photo")
    fun maskCutPhoto(@Body body: RequestBody): Observable<MaskCutBean>

    @Streaming
    @GET
    fun downloadStream(@Url url: String): Call<ResponseBody>

    @GET("divisions")
    fun getDivisions(): Observable<DivisionCode>

    @GET("specs_by_id/{spec_id}")
    fun searchSpecById(@Path("spec_id") spec_id: Int): Observable<SearchSpecIdBean>

    /**
     * Parses into the same bean as searchSpecsByKeyword, so the caller can pass a ready-made
     * search address instead of a keyword.
     */
    @GET
    fun getSpecsByUrl(@Url url: String): Observable<SearchSpecKeyBean>

    /**
     * order_id goes into the path and the body carries the rest of the request.
     */
    @POST("email/{order_id}")
    fun sendEmail(@Path("order_id") order_id: String, @Body body: RequestBody): Observable<BaseCode>

    @POST("improve_the_delivery_address")
    fun confirmPrintAddress(@Body body: RequestBody): Observable<ConfirmPrintOrderBean>

    @GET("multi_back_ele_order")
    fun getEleOrders(): Observable<OrderListInfoEleBean>

    @GET("alipay_print/{id}")
    fun getAlipayPrint(@Path("id") id: String): Observable<AliPayBean>

    @POST("multi_smudge_idphoto")
    fun smudgeIdPhoto(@Body body: RequestBody): Observable<SmudgeResponseBean>

    @GET("print_order")
    fun getPrintOrders(): Observable<OrderListInfoPrintBean>

    /**
     * Does the same as downloadStream but starts on subscription; the subscriber must read and
     * close the emitted body.
     */
    @Streaming
    @GET
    fun downloadStreamRx(@Url url: String): Observable<ResponseBody>

    @POST("ele_order")
    fun createEleOrder(@Body body: RequestBody): Observable<ConfirmElectronicOrderBean>

    @GET("link_resources/photography_course")
    fun getPhotographyCourse(): Observable<PhotographyBean>

    /**
     * The deletion is requested with GET, so no body is sent and only the id in the path
     * identifies the order.
     */
    @GET("delete_print_order/{id}")
    fun deletePrintOrder(@Path("id") id: String): Observable<BaseCode>

    @POST("check_specification")
    fun checkSpecification(@Body body: RequestBody): Observable<CheckBean>

    @GET("hot_specs")
    fun getHotSpecs(): Observable<HotSpecsBean>

    @GET("specs_activity/{spec_id}")
    fun getSpecsActivity(@Path("spec_id") specId: String): Observable<SpecsActivityResponseBean>

    @POST("crop_creation_order")
    fun createCropOrder(@Body body: RequestBody): Observable<CropBean>

    @GET("original_oss_url")
    fun getOriginalOssUrl(): Observable<UpOriginalBean>

    /**
     * Shares its path prefix with getEleOrders; adding the order id changes the reply from the
     * list bean to the single-order bean.
     */
    @GET("multi_back_ele_order/{order_id}")
    fun getEleOrder(@Path("order_id") orderId: String): Observable<OrderInfoEleBean>

    @POST("print_platform_picture_key")
    fun getPrintPlatformPictureKey(@Body body: RequestBody): Observable<PlatformBean>

    @GET("user_key")
    fun getUserKey(): Observable<UserIDBean>

    @GET("wechat_pay/{order_id}")
    fun getWechatPay(@Path("order_id") orderId: String): Observable<WechatPayBean>

    @POST("id_photo")
    fun makeIdPhoto(@Body body: RequestBody): Observable<MakeBean>

    @GET("phonenumber")
    fun getPhoneNumber(): Observable<PhoneNumberNBean>

    @GET("order_state/{order_id}")
    fun getEleOrderState(@Path("order_id") orderId: String): Observable<OrderStateEleBean>

    @POST("change_background")
    fun changeBackground(@Body body: RequestBody): Observable<ReplaceBean>

    @GET("app_switch")
    fun getAppSwitch(): Observable<AppSwitchBean>

    /**
     * The keyword is URL-encoded into a single path segment, so a keyword containing "/" does not
     * add segments.
     */
    @GET("specs/{keyword}")
    fun searchSpecsByKeyword(@Path("keyword") keyword: String): Observable<SearchSpecKeyBean>

    @GET("print_order/{id}")
    fun getPrintOrder(@Path("id") id: String): Observable<OrderInfoPrintBean>

    @GET("wechat_pay_print/{id}")
    fun getWechatPayPrint(@Path("id") id: String): Observable<WechatPayBean>

    @GET("print_order_state/{id}")
    fun getPrintOrderState(@Path("id") id: String): Observable<OrderStatePrintBean>

    @GET("alipay/{order_id}")
    fun getAlipay(@Path("order_id") orderId: String): Observable<AliPayBean>

    /**
     * type is sent as ?type=value.
     */
    @GET("adver")
    fun getAdver(@Query("type") type: String): Observable<AdverBean>

    /**
     * Like deletePrintOrder, this deletion is a GET that carries the id only in the path.
     */
    @GET("delete_ele_order/{order_id}")
    fun deleteEleOrder(@Path("order_id") orderId: String): Observable<BaseCode>
}
