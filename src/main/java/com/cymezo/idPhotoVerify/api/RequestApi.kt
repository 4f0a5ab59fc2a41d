/*
 * Turns each server call the app makes (photo processing, orders, payments, spec lookup, app
 * settings) into a method that takes a success consumer and an error consumer and returns a
 * Disposable. Each method builds one Observable, usually from apiService and from fileService only
 * for raw downloads and uploads, then passes it with an executor to a private helper that forwards
 * to the Schedule.kt extension of the same name. The server reply reaches consumer as the bean
 * type the service method declares, and failures go to error. Six methods pick singleExecutor and
 * the rest pick cacheExecutor. The object holds no state of its own, so each call wraps a fresh
 * Observable and nothing here caches replies or merges repeated calls.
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

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import java.util.concurrent.Executor

/**
 * Both services below are taken from HttpProvider at each use, so they follow ApiAddress.base.
 * Every method wraps one Observable and hands it to a subscribe helper with an executor. The
 * returned Disposable is the only handle for stopping consumer and error from being called later,
 * so callers should keep it and dispose it.
 */
object RequestApi {

    /** Callers reach the object also as RequestApi.instance. */
    val instance get() = this

    // Thin wrappers over the Schedule.kt executors and subscribe helpers.
    private fun getCacheExecutor() = cacheExecutor

    /**
     * Used by fetchDivisionCodes, fetchHotSpecs, searchSpecByKeyword, replaceBackground,
     * fetchSpecById and fetchAdver; every other method uses getCacheExecutor. Moving a call
     * between the two changes only the executor handed to the helper, not the request itself.
     */
    private fun getSingleExecutor() = singleExecutor

    /**
     * Forwards to the Observable extension of the same name; the consumer shares the Observable's
     * type parameter, so whatever bean type the service method declares is exactly what the
     * caller's consumer receives.
     */
    private fun <T> subscribeOnNextConsumerAndErrorConsumer(observable: Observable<T>, executor: Executor,
            consumer: Consumer<T>, error: Consumer<Throwable>) = observable.subscribeOnNextConsumerAndErrorConsumer(executor, consumer, error)

    /**
     * Unlike the helper above, consumer is typed Consumer<String> whatever T is; observeValue, its
     * only caller here, passes an Observable<String>, so the types agree there.
     */
    private fun <T> subscribeOnNextConsumerWithUmeng(observable: Observable<T>, executor: Executor,
            consumer: Consumer<String>, error: Consumer<Throwable>) = observable.subscribeOnNextConsumerWithUmeng(executor, consumer, error)

    /**
     * A custom getter, so HttpProvider.instance.create runs on every read; each method below reads
     * it once, while building its Observable.
     */
    val apiService: ApiService get() = HttpProvider.instance.create(ApiService::class.java)
    /**
     * Same ApiService interface as apiService but obtained through ossCreate; only downloadUrl and
     * uploadFile go through it, all other methods use apiService.
     */
    val fileService: ApiService get() = HttpProvider.instance.ossCreate(ApiService::class.java)

    fun fetchPhoneNumber(consumer: Consumer<PhoneNumberNBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPhoneNumber()

        // The helper's Disposable is returned as is and not kept here, so a second call starts a
        // second subscription alongside the first.
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun fetchDivisionCodes(consumer: Consumer<DivisionCode>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getDivisions()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

    fun fetchHotSpecs(consumer: Consumer<HotSpecsBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getHotSpecs()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

    /**
     * url goes to downloadStreamRx unchanged, and consumer gets the raw ResponseBody rather than a
     * parsed bean; as with any OkHttp body, the consumer has to read and close it.
     */
    fun downloadUrl(url: String, consumer: Consumer<ResponseBody>, error: Consumer<Throwable>): Disposable {
        val observable = fileService.downloadStreamRx(url)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Replies with the same SearchSpecKeyBean as searchSpecByKeyword, but through getSpecsByUrl
     * and on cacheExecutor instead of singleExecutor.
     */
    fun fetchSpecByUrl(url: String, consumer: Consumer<SearchSpecKeyBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getSpecsByUrl(url)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Parameters named order_id go to service methods without Print in their name (getEleOrder,
     * getEleOrderState, getWechatPay, getAlipay, deleteEleOrder, sendEmail), while those named id
     * go to the Print ones; following the same pairing keeps new calls readable.
     */
    fun fetchEleOrderInfo(order_id: String, consumer: Consumer<OrderInfoEleBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getEleOrder(order_id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Only the upload address and key, from getOriginalOssUrl; the bytes are sent separately, with
     * uploadFile through fileService.
     */
    fun fetchOriginalOssUrl(consumer: Consumer<UpOriginalBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getOriginalOssUrl()
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * The service method is getUserKey while the reply type is UserIDBean; the wrapper's name
     * follows the bean.
     */
    fun fetchUserId(consumer: Consumer<UserIDBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getUserKey()

        return subscribeOnNextConsumerAndErrorConsumer(observable, getCacheExecutor(),consumer,error)
    }

    /**
     * Print counterpart of fetchEleOrderState, keyed by id instead of order_id.
     */
    fun fetchPrintOrderState(id: String, consumer: Consumer<OrderStatePrintBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPrintOrderState(id)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * keyword goes to searchSpecsByKeyword unchanged; any trimming or empty-string check has to
     * happen in the caller.
     */
    fun searchSpecByKeyword(keyword: String, consumer: Consumer<SearchSpecKeyBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.searchSpecsByKeyword(keyword)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

    fun fetchSpecsActivity(specId: String, consumer: Consumer<SpecsActivityResponseBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getSpecsActivity(specId)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * No request is made: Observable.just emits value once and completes, and
     * subscribeOnNextConsumerWithUmeng delivers it on cacheExecutor. Passing "abc" makes consumer
     * receive "abc".
     */
    fun observeValue(value: String, consumer: Consumer<String>, error: Consumer<Throwable>): Disposable {
        val observable = Observable.just(value)
        return subscribeOnNextConsumerWithUmeng(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Asks getWechatPay with an order_id; payWechat below asks getWechatPayPrint with an id, and
     * both reply with WechatPayBean.
     */
    fun payWechatOrder(order_id: String, consumer: Consumer<WechatPayBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getWechatPay(order_id)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun payWechat(id: String, consumer: Consumer<WechatPayBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getWechatPayPrint(id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Takes no argument and replies with an AppSwitchBean; fetchVersion below has the same shape
     * with checkVersion.
     */
    fun fetchAppSwitch(consumer: Consumer<AppSwitchBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getAppSwitch()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun fetchVersion(consumer: Consumer<VersionBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.checkVersion()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * requestBody is built by the caller and sent as is to confirmPrintAddress; none of the
     * RequestBody methods here check or change the body they forward.
     */
    fun confirmPrintOrder(requestBody: RequestBody, consumer: Consumer<ConfirmPrintOrderBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.confirmPrintAddress(requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun cropPhoto(requestBody: RequestBody, consumer: Consumer<CropBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.createCropOrder(requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Deletes a print order by its id and reports the BaseCode reply.
     */
    fun deletePrintOrder(id: String, consumer: Consumer<BaseCode>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.deletePrintOrder(id)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }


    fun makePhoto(requestBody: RequestBody, consumer: Consumer<MakeBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.makeIdPhoto(requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * getEleOrders takes no paging argument, so the whole list the server returns comes in one
     * OrderListInfoEleBean; fetchPrintOrderList does the same for print orders.
     */
    fun fetchEleOrderList(consumer: Consumer<OrderListInfoEleBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getEleOrders()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun fetchPrintOrderList(consumer: Consumer<OrderListInfoPrintBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPrintOrders()
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * The one RequestBody call on singleExecutor; cropPhoto, makePhoto, checkPhoto, cutMask,
     * smudgeImage and the other body-carrying calls use cacheExecutor.
     */
    fun replaceBackground(requestBody: RequestBody, consumer: Consumer<ReplaceBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.changeBackground(requestBody)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

    /**
     * Order state, as opposed to the full order from fetchEleOrderInfo; both take the same
     * order_id.
     */
    fun fetchEleOrderState(order_id: String, consumer: Consumer<OrderStateEleBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getEleOrderState(order_id)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun checkPhoto(requestBody: RequestBody, consumer: Consumer<CheckBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.checkSpecification(requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Posts requestBody to createEleOrder and replies with ConfirmElectronicOrderBean, while
     * confirmPrintOrder uses confirmPrintAddress and ConfirmPrintOrderBean.
     */
    fun confirmEleOrder(requestBody: RequestBody, consumer: Consumer<ConfirmElectronicOrderBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.createEleOrder(requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Print-side request by id through getAlipayPrint; payAliPayOrder further down uses getAlipay
     * with an order_id, and both reply with AliPayBean.
     */
    fun payAliPay(id: String, consumer: Consumer<AliPayBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getAlipayPrint(id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }


    /**
     * Deletes an electronic order by its order_id.
     */
    fun deleteEleOrder(order_id: String, consumer: Consumer<BaseCode>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.deleteEleOrder(order_id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun cutMask(requestBody: RequestBody, consumer: Consumer<MaskCutBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.maskCutPhoto(requestBody)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun fetchPhotography(consumer: Consumer<PhotographyBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPhotographyCourse()

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }


    fun smudgeImage(requestBody: RequestBody, consumer: Consumer<SmudgeResponseBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.smudgeIdPhoto(requestBody)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * Gets a PlatformBean through getPrintPlatformPictureKey with a request body, whereas
     * fetchPlatformBySerial gets the same bean type from getPrintPhotoPlatform with plain
     * arguments.
     */
    fun fetchPlatform(requestBody: RequestBody, consumer: Consumer<PlatformBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPrintPlatformPictureKey(requestBody)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }


    fun fetchPrintOrderInfo(id: String, consumer: Consumer<OrderInfoPrintBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getPrintOrder(id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * id is an Int here, unlike the String ids of the order methods, and the lookup runs on
     * singleExecutor like the other spec searches.
     */
    fun fetchSpecById(id: Int, consumer: Consumer<SearchSpecIdBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.searchSpecById(id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

    fun payAliPayOrder(order_id: String, consumer: Consumer<AliPayBean>, error: Consumer<Throwable>): Disposable {
        val observable = apiService.getAlipay(order_id)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * order_id and requestBody both go to sendEmail; the reply is only a BaseCode, as for the two
     * delete calls.
     */
    fun sendOrderEmail(order_id: String, requestBody: RequestBody, consumer: Consumer<BaseCode>, error: Consumer<Throwable>): Disposable {

        val observable = apiService.sendEmail(order_id, requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * consumer receives the whole Response<ResponseBody>, not only the body, so status and headers
     * reach the caller; url is the target address passed straight to uploadToUrl on fileService.
     */
    fun uploadFile(url: String, requestBody: RequestBody,
                   consumer: Consumer<Response<ResponseBody>>,
                   error: Consumer<Throwable>): Disposable {

        val observable = fileService.uploadToUrl(url, requestBody)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    /**
     * The middle argument to getPrintPhotoPlatform is fixed at 0. Only serial_number and isFair vary
     * between calls.
     */
    fun fetchPlatformBySerial(serial_number: String, isFair: Int,
                              consumer: Consumer<PlatformBean>,
                              error: Consumer<Throwable>): Disposable {
        // For example, serial_number "A1" with isFair 1 becomes getPrintPhotoPlatform("A1", 0, 1).
        val observable = apiService.getPrintPhotoPlatform(serial_number, 0, isFair)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }


    /**
     * urlCount upload addresses at once, as MuktiUpOriginalBean; fetchOriginalOssUrl gives one, as
     * UpOriginalBean.
     */
    fun fetchMuktiUpOriginal(urlCount: Int,
                             consumer: Consumer<MuktiUpOriginalBean>,
                             error: Consumer<Throwable>): Disposable {
        // urlCount goes to getMultiOssUrl unchanged, so 3 asks for three addresses; nothing here
        // checks for zero or negative counts.
        val observable = apiService.getMultiOssUrl(urlCount)

        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getCacheExecutor(),
                consumer,
                error)
    }

    fun fetchAdver(type: String,
                             consumer: Consumer<AdverBean>,
                             error: Consumer<Throwable>): Disposable {
        // type is passed as is to getAdver, and the call runs on singleExecutor.
        val observable = apiService.getAdver(type)
        return subscribeOnNextConsumerAndErrorConsumer(observable,
                getSingleExecutor(),
                consumer,
                error)
    }

}
