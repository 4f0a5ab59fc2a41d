/*
 * Reply with a list of InfoOrderPrint, null rather than empty when absent.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class OrderListInfoPrintBean : BaseCode() {
    var result: ArrayList<InfoOrderPrint>? = null
}
