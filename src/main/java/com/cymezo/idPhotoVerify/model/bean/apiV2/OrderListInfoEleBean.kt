/*
 * Reply with a list of InfoOrderEle, null rather than empty when absent.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class OrderListInfoEleBean : BaseCode() {
    var result: ArrayList<InfoOrderEle>? = null
}
