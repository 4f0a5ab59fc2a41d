/*
 * Reply wrapping a single InfoOrderPrint, null when the reply carries no result.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class OrderInfoPrintBean : BaseCode() {
    var result: InfoOrderPrint? = null
}
