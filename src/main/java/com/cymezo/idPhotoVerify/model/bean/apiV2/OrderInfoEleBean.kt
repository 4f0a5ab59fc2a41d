/*
 * Reply wrapping a single InfoOrderEle, null when the reply carries no result.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class OrderInfoEleBean : BaseCode() {
    var result: InfoOrderEle? = null
}
